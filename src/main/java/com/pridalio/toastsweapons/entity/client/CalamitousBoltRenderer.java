package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.BoltVfx;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.CalamitousBoltEntity;

import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the calamitous bolt as additive ribbon-tube lightning rather than a
 * camera-facing quad. In normal mode a fan of jagged bolts spreads over a cone
 * around the bolt direction, each with a few tapered sub-forks; in coalesced
 * mode a single thick spine with side chains and scattered filler bolts is
 * drawn instead. Bolts alternate between a magenta and a violet/cyan palette
 * with a brighter, whiter core, and shrink and fade over the entity's life.
 */
public class CalamitousBoltRenderer extends EntityRenderer<CalamitousBoltEntity> {

    private static final ResourceLocation TRAIL_TEX =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/vfx/normal_trail.png");

    // Tube thickness multiplier.
    private static final float BOLT_THICKNESS_SCALE = 1.6F;

    // Normal mode: BOLT_COUNT bolts fanned around the travel axis, spread over a
    // cone so the cluster covers the space in front rather than forming one lance.
    private static final int BOLT_COUNT = 22;
    private static final float START_RADIUS = 0.18F;    // distance from the origin where bolts begin
    private static final float CONE_HALF_DEGREES = 60.0F;
    // Coalesced mode: thicker, fixed-length and in a tighter cone.
    private static final float COALESCED_THICK_MULTIPLIER = 5.0F;
    private static final float COALESCED_LENGTH = 5.0F;     // reach ahead along the axis
    private static final float COALESCED_CONE_HALF_DEGREES = 30.0F;
    // Extra bolts scattered around the coalesced spine.
    private static final int COALESCED_FILLER_COUNT = 7;
    // Deflection and relative length of the side chains off the coalesced spine.
    private static final float COALESCED_BRANCH_DEGREES = 22.0F;
    private static final float COALESCED_BRANCH_LEN_RATIO = 0.62F;

    // Exponent of the tube taper falloff.
    private static final float TUBE_TAPER_POWER = 2.2F;
    // Floor a fork's root taper so it doesn't pinch to nothing at the split.
    private static final float BRANCH_ROOT_MIN = 0.12F;

    public CalamitousBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(CalamitousBoltEntity entity, Frustum frustum, double x, double y, double z) {
        return true; // always render; bolts reach well outside the entity's bounds
    }

    @Override
    public void m_7392_(CalamitousBoltEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Normalized phase: 0 at spawn → 1 at death (LIFE_TICKS), used as a linear fade.
        float life = CalamitousBoltEntity.LIFE_TICKS;
        // Adding partialTick lets the fade and growth advance smoothly between ticks.
        float age = entity.f_19797_ + partialTick;
        float t = Mth.m_14036_(age, 0.0F, life) / life;
        // This stops drawing just before death to avoid a zero-width, zero-alpha frame. The super
        // render call is skipped here too.
        if (t >= 0.999F) return;
        float fade = (1.0F - t);

        VertexConsumer vc = buffer.m_6299_(
                ModRenderTypes.entityAdditiveEmissive(TRAIL_TEX));
        Matrix4f m = poseStack.m_85850_().m_252922_();

        long seed = entity.getBoltSeed();
        boolean coalesced = entity.isCoalesced();
        // Length grows from 0.85x at spawn to 1.15x once t reaches 1/1.6 = 0.625, then holds. For
        // example, at t = 0.3 the lerp factor is 0.48, giving 0.994x.
        float fullLength = entity.getBoltLength() * Mth.m_14179_(Mth.m_14036_(t * 1.6F, 0.0F, 1.0F), 0.85F, 1.15F);
        // Thickness shrinks with fade, so bolts thin out as well as dim. Coalesced tubes are 5x
        // wider.
        float tubeThickness = fade * BOLT_THICKNESS_SCALE * (coalesced ? COALESCED_THICK_MULTIPLIER : 1.0F);

        Vec3 dir = entity.getBoltDir();
        if (dir.m_82556_() < 1e-6) dir = new Vec3(0, 1, 0);
        dir = dir.m_82541_();
        // Orthonormal frame around the travel axis, for placing the cone fan.
        Vec3 ref = Math.abs(dir.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 fanU = dir.m_82537_(ref).m_82541_();
        // dir and fanU are unit length and perpendicular, so together with fanV they form an
        // orthonormal frame around the axis.
        Vec3 fanV = dir.m_82537_(fanU).m_82541_();

        if (coalesced) {
            // Coalesced mode ignores fullLength and always reaches COALESCED_LENGTH.
            renderCoalescedBolt(vc, m, dir, fanU, fanV, tubeThickness, fade, seed);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        renderBoltCluster(vc, m, dir, fanU, fanV, fullLength, tubeThickness, fade, seed);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void renderBoltCluster(VertexConsumer vc, Matrix4f m, Vec3 dir, Vec3 fanU, Vec3 fanV,
                                          float fullLength, float tubeThickness, float fade, long seed) {
        float coneCos = (float) Math.cos(Math.toRadians(CONE_HALF_DEGREES));
        for (int b = 0; b < BOLT_COUNT; b++) {
            // Each bolt is reseeded from the entity's seed every frame, so its shape stays the
            // same from frame to frame. Changing how many values are drawn from r, or in what
            // order, reshapes every bolt.
            Random r = new Random(seed + b * 7919L); // big prime → distinct shapes/angles
            // Spread bolts evenly over the cone's surface (golden angle around the
            // axis, cosine stratified across the cap) from the axis out to the rim.
            float cosT = 1.0F - ((b + 0.5F) / BOLT_COUNT) * (1.0F - coneCos);
            // cosT runs from about 0.989 for the first bolt to about 0.511 for the last, just
            // inside cos 60° = 0.5. The max(0, ...) guards against a negative value from float
            // rounding.
            float sinT = (float) Math.sqrt(Math.max(0.0, 1.0F - cosT * cosT));
            // The golden angle is about 137.5°, so neighbouring bolts never line up in azimuth.
            double az = b * 2.399963229728653; // golden-angle spiral
            Vec3 tipDir = dir.m_82490_(cosT)
                    .m_82549_(fanU.m_82490_(Math.cos(az) * sinT))
                    .m_82549_(fanV.m_82490_(Math.sin(az) * sinT))
                    .m_82541_();
            // Each bolt reaches 0.7 to 1.3 times fullLength past its start.
            Vec3 start = tipDir.m_82490_(START_RADIUS);
            // slight per-bolt length variance so the wavefront isn't ruler-straight.
            Vec3 end = start.m_82549_(tipDir.m_82490_(fullLength * (0.7 + 0.6 * r.nextDouble())));

            int segments = 2;
            List<Vec3> spine = BoltVfx.generateBranch(start, end, r, segments, 0.35F);

            // Alternate the two palette hues per bolt so the cluster reads as a
            // mix of magenta and violet/cyan, not one flat color.
            boolean magenta = (b % 2 == 0);
            float cr = magenta ? 1.00F : 0.72F;
            float cg = magenta ? 0.12F : 0.25F;
            float cb = magenta ? 0.55F : 1.0F;
            // The tip color sits 55% of the way from the base color to white. For magenta, green
            // goes from 0.12 to 0.604.
            float tipR = Mth.m_14179_(0.55F, cr, 1.0F);
            float tipG = Mth.m_14179_(0.55F, cg, 1.0F);
            float tipB = Mth.m_14179_(0.55F, cb, 1.0F);
            // Ribbon-tube spine: tapers to a fine tip.
            drawBolt(vc, m, spine, tubeThickness, fade, magenta, cr, cg, cb, tipR, tipG, tipB, 1.0F, 0.0F);

            // Sub-forks off the spine, each tapering from its own fork point.
            int subForks = 1 + r.nextInt(3);
            for (int f = 0; f < subForks; f++) {
                // The fork point is picked from 1 to size-2, so it is never the spine's first or
                // last point. The max(1, ...) keeps the nextInt bound positive on short spines.
                int idx = 1 + r.nextInt(Math.max(1, spine.size() - 2));
                // A spine with fewer than three points has no interior point, so the fork is
                // skipped. The random draws above have already been consumed either way.
                if (idx >= spine.size() - 1) continue;
                Vec3 p0 = spine.get(idx);
                Vec3 seg = spine.get(idx + 1).m_82546_(p0);
                if (seg.m_82556_() < 1e-8) continue;
                Vec3 subTipDir = BoltVfx.spreadDir(seg.m_82541_(), r, 0.7F);
                Vec3 subEnd = p0.m_82549_(subTipDir.m_82490_(fullLength * (0.35 + 0.35 * r.nextDouble())));
                List<Vec3> sub = BoltVfx.generateBranch(p0, subEnd, r, 2, 0.35F);
                // The fork starts at the spine's taper where it splits off, floored at
                // BRANCH_ROOT_MIN. For example, a split halfway along gives 0.5^2.2 ≈ 0.218, while
                // a split three quarters along gives 0.047, which is floored to 0.12.
                float subRoot = branchRoot(1.0F, (float) idx / (spine.size() - 1));
                drawBolt(vc, m, sub, tubeThickness, fade * 0.95F, magenta, cr, cg, cb, tipR, tipG, tipB, subRoot, 0.0F);
            }
        }
    }

    private void renderCoalescedBolt(VertexConsumer vc, Matrix4f m, Vec3 dir, Vec3 fanU, Vec3 fanV,
                                     float tubeThickness, float fade, long seed) {
        // This seed mixing is kept separate from the per-bolt seeds used by the cluster.
        Random r = new Random(seed * 131L + 17L);
        Vec3 start = dir.m_82490_(START_RADIUS);
        float length = COALESCED_LENGTH;
        Vec3 end = start.m_82549_(dir.m_82490_(length));
        List<Vec3> spine = BoltVfx.generateBranch(start, end, r, 2, 0.35F);
        drawBolt(vc, m, spine, tubeThickness, fade, true);

        // Side chains off the spine (one with its own nested chain), each with
        // its root taper taken from the point where it splits off.
        float fracA = 0.25F, fracB = 0.5F, fracC = 0.75F;
        // With TUBE_TAPER_POWER at 2.2 these roots come to 0.531, 0.218 and 0.12 (floored). The
        // nested chain on chainA gets 0.531 * 0.047 ≈ 0.025, which is also floored to 0.12.
        float rootA = branchRoot(1.0F, fracA);
        List<Vec3> chainA = branchOff(spine, fracA, dir, fanU, fanV, r, length * COALESCED_BRANCH_LEN_RATIO);
        drawBolt(vc, m, chainA, tubeThickness, fade * 0.95F, false, rootA, 0.0F);
        drawBolt(vc, m, branchOff(chainA, fracC, dir, fanU, fanV, r, length * COALESCED_BRANCH_LEN_RATIO * 0.6F), tubeThickness, fade * 0.9F, true, branchRoot(rootA, fracC), 0.0F);
        drawBolt(vc, m, branchOff(spine, fracB, dir, fanU, fanV, r, length * COALESCED_BRANCH_LEN_RATIO), tubeThickness, fade * 0.95F, false, branchRoot(1.0F, fracB), 0.0F);
        drawBolt(vc, m, branchOff(spine, fracC, dir, fanU, fanV, r, length * COALESCED_BRANCH_LEN_RATIO), tubeThickness, fade * 0.9F, true, branchRoot(1.0F, fracC), 0.0F);

        // Filler bolts scattered through the coalesced cone from the start point.
        for (int i = 0; i < COALESCED_FILLER_COUNT; i++) {
            Vec3 fanDir = coneDir(dir, fanU, fanV, r);
            // Filler bolts reach 2.75 to 4.75 along their own direction.
            Vec3 fe = start.m_82549_(fanDir.m_82490_(length * (0.55F + 0.4F * r.nextFloat())));
            List<Vec3> bolt = BoltVfx.generateBranch(start, fe, r, 2, 0.33F);
            drawBolt(vc, m, bolt, tubeThickness, fade * 0.85F, i % 2 == 0);
        }
    }

    /** Uniform direction inside a cone of half-angle COALESCED_CONE_HALF_DEGREES around dir. */
    private static Vec3 coneDir(Vec3 dir, Vec3 fanU, Vec3 fanV, Random r) {
        float cosMax = (float) Math.cos(Math.toRadians(COALESCED_CONE_HALF_DEGREES));
        // Sampling cos uniformly spreads the directions evenly over the area of the cone's cap.
        float cosT = cosMax + (1.0F - cosMax) * r.nextFloat(); // [cosMax .. 1] → [maxAngle .. 0]
        float sinT = (float) Math.sqrt(Math.max(0.0F, 1.0F - cosT * cosT));
        double az = r.nextDouble() * Math.PI * 2.0;
        return dir.m_82490_(cosT)
                .m_82549_(fanU.m_82490_(Math.cos(az) * sinT))
                .m_82549_(fanV.m_82490_(Math.sin(az) * sinT))
                .m_82541_();
    }

    /** A new bolt forking off a polyline at a given fraction, deflected by roughly COALESCED_BRANCH_DEGREES. */
    private static List<Vec3> branchOff(List<Vec3> bolt, float frac, Vec3 dir, Vec3 fanU, Vec3 fanV, Random r, float branchLength) {
        if (bolt == null || bolt.isEmpty()) return List.of();
        // The fork index is rounded to the nearest point and clamped into range. For example, frac
        // 0.75 on a 5-point polyline picks index 3.
        int idx = Math.max(0, Math.min(bolt.size() - 1, Math.round(frac * (bolt.size() - 1))));
        Vec3 root = bolt.get(idx);
        // The sideways direction is random within the plane perpendicular to dir. If it comes out
        // near zero, fanV is used instead.
        Vec3 fan = fanU.m_82490_(r.nextDouble() * 2 - 1).m_82549_(fanV.m_82490_(r.nextDouble() * 2 - 1));
        if (fan.m_82556_() < 1e-6) fan = fanV;
        fan = fan.m_82541_();
        // The deflection from the axis is 15.4° to 28.6°.
        float axAng = (float) Math.toRadians(COALESCED_BRANCH_DEGREES * (0.7 + 0.6 * r.nextDouble()));
        Vec3 tipDir = dir.m_82490_(Math.cos(axAng)).m_82549_(fan.m_82490_(Math.sin(axAng)));
        if (tipDir.m_82526_(dir) <= 0.2F) tipDir = dir;
        tipDir = tipDir.m_82541_();
        // Spine side chains span 0.5 to 0.8 times 3.1, which is 1.55 to 2.48 blocks.
        Vec3 end = root.m_82549_(tipDir.m_82490_(branchLength * (0.5F + 0.3F * r.nextFloat())));
        return BoltVfx.generateBranch(root, end, r, 2, 0.32F);
    }

    /** Exponential taper factor at a fraction along the spine. 1 at the root, 0 at the tip. */
    private static float taperAt(float frac) {
        // Fractions past 1 clamp to a taper of 0 instead of producing a NaN from a negative base.
        return (float) Math.pow(Math.max(0.0F, 1.0F - frac), TUBE_TAPER_POWER);
    }

    /** Root taper for a fork: its taper at the split, floored so it never collapses, scaled by the parent's own root taper. */
    private static float branchRoot(float parentRoot, float frac) {
        return Math.max(BRANCH_ROOT_MIN, parentRoot * taperAt(frac));
    }

    // Bolt color palette — alternates magenta and violet/cyan, with a whiter tip color.
    private static void drawBolt(VertexConsumer vc, Matrix4f m, List<Vec3> bolt, float tubeThickness, float fade, boolean magenta) {
        drawBolt(vc, m, bolt, tubeThickness, fade, magenta, 1.0F, 0.0F);
    }
    // rootTaper is the parent's taper at the split, so a fork can't start thicker than where it forks.
    private static void drawBolt(VertexConsumer vc, Matrix4f m, List<Vec3> bolt, float tubeThickness, float fade, boolean magenta, float rootTaper, float tipTaper) {
        float cr = magenta ? 1.00F : 0.72F, cg = magenta ? 0.12F : 0.25F, cb = magenta ? 0.55F : 1.0F;
        drawBolt(vc, m, bolt, tubeThickness, fade, magenta, cr, cg, cb,
                Mth.m_14179_(0.55F, cr, 1.0F), Mth.m_14179_(0.55F, cg, 1.0F), Mth.m_14179_(0.55F, cb, 1.0F),
                rootTaper, tipTaper);
    }
    /**
     * At full fade the layer widths are 0.168, 0.112 and 0.051 for a normal bolt. The core's tip
     * pushes the tip color a further 75% toward white.
     */
    private static void drawBolt(VertexConsumer vc, Matrix4f m, List<Vec3> bolt, float tubeThickness, float fade, boolean magenta,
                                 float cr, float cg, float cb, float tipR, float tipG, float tipB, float rootTaper, float tipTaper) {
        // Three nested tubes: a wide dimmed outer layer, a mid layer, then a thin
        // core whose tip color is pushed further towards white.
        BoltVfx.renderTubeGrad(vc, m, Vec3.f_82478_, bolt, tubeThickness * 0.105F,
                cr * 0.85F, cg * 0.85F, cb * 0.85F, tipR * 0.85F, tipG * 0.85F, tipB * 0.85F, fade * 0.55F, true, TUBE_TAPER_POWER, rootTaper, tipTaper);
        BoltVfx.renderTubeGrad(vc, m, Vec3.f_82478_, bolt, tubeThickness * 0.070F, cr, cg, cb, tipR, tipG, tipB, fade * 0.95F, true, TUBE_TAPER_POWER, rootTaper, tipTaper);
        BoltVfx.renderTubeGrad(vc, m, Vec3.f_82478_, bolt, tubeThickness * 0.032F,
                cr, cg, cb, Mth.m_14179_(0.75F, tipR, 1.0F), Mth.m_14179_(0.75F, tipG, 1.0F), Mth.m_14179_(0.75F, tipB, 1.0F), fade * 0.85F, true, TUBE_TAPER_POWER, rootTaper, tipTaper);
    }

    @Override
    public ResourceLocation m_5478_(CalamitousBoltEntity entity) {
        return TRAIL_TEX;
    }
}
