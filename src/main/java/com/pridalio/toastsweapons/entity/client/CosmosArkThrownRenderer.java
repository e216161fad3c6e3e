package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.CosmosArkThrownEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders {@link CosmosArkThrownEntity}: a thrown blade that tumbles and spins with fading
 * afterimages, the blade while merging or riding its partner, and the returning Ark. Every
 * state leaves a galaxy-star trail.
 */
public class CosmosArkThrownRenderer extends EntityRenderer<CosmosArkThrownEntity> {

    /** Soft circle used as the galaxy-star trail sprite. */
    private static final ResourceLocation CIRCLE_TEX =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/vfx/circle.png");

    /** Tumble about the flight axis while flying (degrees/second). */
    private static final float TUMBLE_DEGREES_PER_SECOND = 240f;
    /** Spin in the blade's own plane while flying (degrees/second). */
    private static final float SPIN_DEGREES_PER_SECOND = 1440f;
    /** Per-entity angle accumulator (visual only), keyed by entity id: {tumble, spin, last time in ticks}. */
    private static final Map<Integer, float[]> SPIN_ANGLE = new HashMap<>();

    /** Number of trailing afterimages behind the live blade. */
    private static final int SPIN_GHOSTS = 4;
    /** Spin offset between successive afterimages, in degrees. */
    private static final float SPIN_GHOST_STEP = 16f;
    /** Per-ghost opacity. */
    private static final float SPIN_GHOST_ALPHA = 0.22f;

    /** Afterimage textures for the right and left blades. */
    private static final ResourceLocation TEX_RIGHT =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/entity/cosmosright.png");
    private static final ResourceLocation TEX_LEFT =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/entity/cosmosleft.png");

    private static final float PIVOT_Y = 0.5f;

    /** Extra depth multiplier for the thrown blades. */
    private static final float BLADE_THICKNESS_MULTIPLIER = 1.0f;

    /** Texel sizes of the right and left blade textures. */
    private static final float RIGHT_TEX_W = 112f;
    private static final float RIGHT_TEX_H = 134f;
    private static final float LEFT_TEX_W = 30f;
    private static final float LEFT_TEX_H = 172f;

    /** World size of one blade texel, in blocks. */
    private static final float BLADE_BLOCKS_PER_PIXEL = 2.0f / 67f;

    /** Local z offset applied to the partner pose. */
    private static final float MERGE_LAYER_OFFSET = 0.02f;

    /** Extra rotation of a merging blade: 45 degrees less its 43.9-degree tip angle foreshortened by the
     *  right texture's width/height ratio. */
    private static final float RIGHT_MERGE_EXTRA_DEGREES =
            45f - (float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(43.9)) * (112.0 / 134.0)));

    /** How many recent trail samples to keep for the star trail. */
    private static final int TRAIL_MAX = 120;
    /** Minimum spacing between trail samples (ms). */
    private static final long TRAIL_INTERVAL_MS = 12L;
    /** How long a star stays alive before it fully fades (ms). */
    private static final long TRAIL_LIFE_MS = 1500L;
    /** A new star point is laid only after the blade has moved this far (blocks). */
    private static final double TRAIL_MIN_STEP = 0.15;
    /** Trail star tint — purple-blue cosmos starlight. */
    private static final float STAR_R = 0.75f, STAR_G = 0.55f, STAR_B = 1.0f;

    private static final class TrailPoint {
        final double x, y, z;
        final long time;

        TrailPoint(double x, double y, double z, long time) {
            this.x = x; this.y = y; this.z = z; this.time = time;
        }
    }

    /** Live trail history, keyed by entity id, oldest first. Client-side only. */
    private static final Map<Integer, ArrayDeque<TrailPoint>> TRAILS = new HashMap<>();

    private final ItemRenderer itemRenderer;

    public CosmosArkThrownRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    /**
     * Order matters: the star trail is drawn first, then the afterimages, then the live blade.
     * Each pose is pushed and popped so none leaks into the next or into the base renderer call.
     */
    @Override
    public void m_7392_(CosmosArkThrownEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        pruneStale();
        Vec3 head = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        // The trail is centred at the middle of the hitbox.
        drawGalaxyTrail(entity, head.m_82520_(0.0, entity.m_20206_() * 0.5f, 0.0), poseStack, buffer);

        // Angles advance once per frame here and are shared by the afterimages and the live blade,
        // so all of them turn in step.
        float[] ang = spinAnglesFor(entity, partialTick);
        float tumbleDeg = ang[0], spinDeg = ang[1];

        if (!entity.getItem().m_41619_()) {
            // Modes: 4 returning, 7 riding the partner, 6 merging.
            boolean returning = entity.getMode() == CosmosArkThrownEntity.MODE_RETURN;
            // A returning entity holding a right or left blade rather than the Ark is not asArk,
            // so it keeps the flying tumble, spin and afterimages.
            boolean asArk = returning && entity.getItem().m_150930_(toastsweapons.COSMOS_ARK.get());
            boolean asPartner = entity.getMode() == CosmosArkThrownEntity.MODE_MERGE_PARTNER;
            boolean merging = entity.getMode() == CosmosArkThrownEntity.MODE_MERGE;
            if (!asArk && !asPartner && !merging) {
                // Flying only: fading afterimages trailing behind the blade's spin, drawn before the
                // live blade.
                ResourceLocation ghostTex = entity.getItem().m_150930_(toastsweapons.COSMOS_LEFT_ITEM.get())
                        ? TEX_LEFT : TEX_RIGHT;
                for (int k = SPIN_GHOSTS; k >= 1; k--) { // far first so nearer ghosts draw on top
                    // The spin offset is -16 degrees times k: -64, -48, -32 and -16 for k = 4 down
                    // to 1, each card at alpha 0.22.
                    poseStack.m_85836_();
                    // Identical pose to the live blade, held k steps further back in the spin.
                    applyPose(poseStack, entity, partialTick, false, false, -SPIN_GHOST_STEP * k, tumbleDeg, spinDeg);
                    drawSpinGhost(poseStack, buffer, ghostTex);
                    poseStack.m_85849_();
                }
            }
            poseStack.m_85836_();
            applyPose(poseStack, entity, partialTick, asArk, asPartner, 0f, tumbleDeg, spinDeg);
            renderBlade(entity, poseStack, buffer, packedLight);
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Draws the held item's baked model with a cutout render type, centred on the pose origin. */
    private void renderBlade(CosmosArkThrownEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack stack = entity.getItem();
        BakedModel model = itemRenderer.m_174264_(stack, entity.m_9236_(), null, entity.m_19879_());
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110452_(InventoryMenu.f_39692_));

        poseStack.m_85836_();
        // Baked item models span 0..1 on each axis; shifting by half centres the model on the
        // pivot, so applyPose's scale stretches it evenly about the hitbox centre.
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        // Every render pass goes into the same cutout consumer on the block atlas.
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            itemRenderer.m_115189_(pass, stack, packedLight, OverlayTexture.f_118083_, poseStack, vc);
        }
        poseStack.m_85849_();
    }

    /** Squared distance from an already-laid trail point to a query point. */
    private static double distanceSq(TrailPoint p, Vec3 v) {
        double dx = p.x - v.f_82479_, dy = p.y - v.f_82480_, dz = p.z - v.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Drops spin and trail state for ids that no longer belong to a thrown blade in the client level. */
    private static void pruneStale() {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        SPIN_ANGLE.keySet().removeIf(id -> !(level.m_6815_(id) instanceof CosmosArkThrownEntity));
        TRAILS.keySet().removeIf(id -> !(level.m_6815_(id) instanceof CosmosArkThrownEntity));
    }

    /**
     * Moves to the hitbox centre, then rotates and scales for one of three poses: partner, Ark or
     * merging blade, or flying. extraSpinDeg only has an effect in the flying pose, which is how
     * the afterimages lag the live blade. Each basis handed to CosmosNeedleRenderer.basis is
     * orthonormal and right-handed.
     */
    private static void applyPose(PoseStack poseStack, CosmosArkThrownEntity entity, float partialTick,
                                  boolean asArk, boolean asPartner, float extraSpinDeg, float tumbleDeg, float spinDeg) {
        // Pivot about the centre of the hitbox.
        poseStack.m_85837_(0.0, entity.m_20206_() * 0.5f, 0.0);

        boolean merging = entity.getMode() == CosmosArkThrownEntity.MODE_MERGE;
        if (asPartner) {
            // Riding the partner: local y along the merge axis, local z horizontal and perpendicular to it.
            Vec3 d = mergeAxis(entity);
            // normal = d x up is horizontal, and right = d x normal, so (right, d, normal) is
            // right-handed.
            Vec3 normal = d.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (normal.m_82556_() < 1.0e-6) normal = new Vec3(1.0, 0.0, 0.0); // safety net for near-vertical axes
            normal = normal.m_82541_();
            Vec3 right = d.m_82537_(normal).m_82541_(); // completes the basis
            poseStack.m_252781_(CosmosNeedleRenderer.basis(right, d, normal));
            // Shifts the partner 0.02 blocks along its own z so it sits on a separate layer from
            // the blade it rides.
            poseStack.m_252880_(0.0f, 0.0f, MERGE_LAYER_OFFSET);
        } else if (!asArk && !merging) {
            // Flying: local x along the waist-to-blade direction, tumbling about it, then spinning in
            // the blade's own plane.
            Vec3 d = waistToBlade(entity);
            // t = up x d is horizontal and n = d x t, so (d, t, n) is right-handed; turning t and
            // n together about d by the tumble angle keeps it so.
            Vec3 t = new Vec3(0.0, 1.0, 0.0).m_82537_(d);
            // A squared length under 1e-6 only occurs when d is within about 0.06 degrees of
            // vertical.
            if (t.m_82556_() < 1.0e-6) t = new Vec3(1.0, 0.0, 0.0);
            t = t.m_82541_();
            Vec3 n = d.m_82537_(t).m_82541_();
            double phi = Math.toRadians(tumbleDeg);
            double c = Math.cos(phi), s = Math.sin(phi);
            Vec3 m = t.m_82490_(c).m_82549_(n.m_82490_(s)); // (t, n) rotated about d by the tumble angle
            Vec3 normal = n.m_82490_(c).m_82546_(t.m_82490_(s));
            poseStack.m_252781_(CosmosNeedleRenderer.basis(d, m, normal));
            // The tumble is applied first, so the spin turns the blade within its already tumbled
            // plane.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(spinDeg + extraSpinDeg)); // spin about local z
        } else {
            // Returning Ark or merging blade: local x and y at 45 degrees either side of the
            // waist-to-blade direction, local z horizontal.
            Vec3 d = waistToBlade(entity);
            Vec3 normal = d.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (normal.m_82556_() < 1.0e-6) normal = new Vec3(1.0, 0.0, 0.0);
            normal = normal.m_82541_();
            // perp is a unit vector perpendicular to d, so d + perp and d - perp are perpendicular
            // to each other and each lies 45 degrees from d.
            Vec3 perp = normal.m_82537_(d).m_82541_();
            Vec3 xAxis = d.m_82549_(perp).m_82541_();
            Vec3 yAxis = d.m_82546_(perp).m_82541_();
            // Taking z from x cross y keeps the basis right-handed; it comes out as the negated
            // horizontal normal.
            Vec3 zAxis = xAxis.m_82537_(yAxis).m_82541_();
            poseStack.m_252781_(CosmosNeedleRenderer.basis(xAxis, yAxis, zAxis));
            // About 6.2 degrees: tan 43.9 is about 0.962, times 112/134 gives about 0.804, atan of
            // that is about 38.8, and 45 - 38.8 is about 6.2.
            if (!asArk) poseStack.m_252781_(Axis.f_252403_.m_252977_(RIGHT_MERGE_EXTRA_DEGREES)); // merging blade only
        }
        // Face width on local x, face height on local y, depth on local z.
        float thickness = 4 * (isThrownBlade(entity) ? BLADE_THICKNESS_MULTIPLIER : 1f);
        // Stretches the unit afterimage card and the centred item model to the blade's world size.
        // Depth is always 4 here; the afterimage card lies at z = 0, so only the item model takes
        // it.
        poseStack.m_85841_(faceWidth(entity), faceHeight(entity), thickness);
        poseStack.m_252880_(0.0f, 0.0f, 0.0f);
    }

    /** True for the thrown right/left blades. */
    private static boolean isThrownBlade(CosmosArkThrownEntity entity) {
        ItemStack stack = entity.getItem();
        return !stack.m_41619_()
                && (stack.m_150930_(toastsweapons.COSMOS_RIGHT_ITEM.get()) || stack.m_150930_(toastsweapons.COSMOS_LEFT_ITEM.get()));
    }

    /** Face width (local x): texel width times the world size of one texel. */
    private static float faceWidth(CosmosArkThrownEntity entity) {
        ItemStack stack = entity.getItem();
        // The Ark is a fixed 4 by 4 block face, whatever its texture.
        if (stack.m_150930_(toastsweapons.COSMOS_ARK.get())) return 4f;
        // 2/67 blocks per texel, the same value as BLADE_BLOCKS_PER_PIXEL. Left: 30 x 2/67, about
        // 0.90 blocks wide; right: 112 x 2/67, about 3.34.
        if (stack.m_150930_(toastsweapons.COSMOS_LEFT_ITEM.get())) return 2.0f / 67f * LEFT_TEX_W;
        return 2.0f / 67f * RIGHT_TEX_W;
    }

    /** Face height (local y): texel height times the world size of one texel. */
    private static float faceHeight(CosmosArkThrownEntity entity) {
        ItemStack stack = entity.getItem();
        if (stack.m_150930_(toastsweapons.COSMOS_ARK.get())) return 4f;
        // Left: 172 x 2/67, about 5.13 blocks tall; right: 134 x 2/67 = 4.0. Any item that is
        // neither the Ark nor the left blade gets the right blade's size.
        if (stack.m_150930_(toastsweapons.COSMOS_LEFT_ITEM.get())) return 2.0f / 67f * LEFT_TEX_H;
        return 2.0f / 67f * RIGHT_TEX_H;
    }

    /** Direction from the owner's waist to this entity's centre, or the flight direction when the owner
     *  is missing or within 0.6 blocks. */
    private static Vec3 mergeAxis(CosmosArkThrownEntity entity) {
        var mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        // A null level or a null owner both fall through to the flight direction.
        Entity owner = level == null ? null : level.m_6815_(entity.getOwnerId());
        if (owner != null) {
            Vec3 waist = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0);
            Vec3 boxCenter = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
            Vec3 toBlade = boxCenter.m_82546_(waist);
            // 0.36 is 0.6 blocks squared.
            if (toBlade.m_82556_() > 0.36) return toBlade.m_82541_();
        }
        return CosmosNeedleRenderer.flightDirection(entity);
    }

    /** Advances this entity's tumble and spin angles by the ticks elapsed since the last frame. */
    private static float[] spinAnglesFor(CosmosArkThrownEntity entity, float partialTick) {
        int id = entity.m_19879_();
        float t = entity.f_19797_ + partialTick;
        // A new entry starts with its last time set to now, so the first frame adds no rotation.
        float[] s = SPIN_ANGLE.computeIfAbsent(id, k -> new float[]{0f, 0f, t});
        float dt = t - s[2];
        // Negative elapsed time is clamped so the angles never run backwards.
        if (dt < 0f) dt = 0f;
        // At 20 ticks per second, one tick adds 240/20 = 12 degrees of tumble and 1440/20 = 72
        // degrees of spin.
        s[0] += TUMBLE_DEGREES_PER_SECOND * dt / 20f;
        s[1] += SPIN_DEGREES_PER_SECOND * dt / 20f;
        s[2] = t;
        // The array is still returned for this last frame after its map entry is dropped.
        if (entity.m_213877_()) SPIN_ANGLE.remove(id); // free the spin state once the blade is gone
        return s;
    }

    /** Draw ONE fading spin afterimage: a unit card about the pivot, emissive, drawn with the live
     *  blade's pose plus a spin offset. Tinted by {@link #SPIN_GHOST_ALPHA}. */
    private static void drawSpinGhost(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture) {
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(texture, true));
        // A half-extent of 0.5 makes a unit card; applyPose's scale then sizes it to the blade
        // face.
        float h = 0.5f;
        // v runs down the texture, so the bottom edge (y = -0.5) takes v = 1 and the image stays
        // upright.
        corner(vc, m, -h, -h, 0f, 0f, 1f, SPIN_GHOST_ALPHA);
        corner(vc, m, -h, h, 0f, 0f, 0f, SPIN_GHOST_ALPHA);
        corner(vc, m, h, h, 0f, 1f, 0f, SPIN_GHOST_ALPHA);
        corner(vc, m, h, -h, 0f, 1f, 1f, SPIN_GHOST_ALPHA);
    }

    private static void corner(VertexConsumer vc, Matrix4f m, float x, float y, float z, float u, float v, float alpha) {
        Vector4f p = m.transform(new Vector4f(x, y, z, 1.0f));
        // 15728880 is packed full-bright light (0xF000F0), so the afterimages ignore world
        // lighting.
        vc.m_5483_(p.x(), p.y(), p.z()).m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0f, 0f, 1f).m_5752_();
    }

    /** Direction from the owner's waist to this entity's centre, or the flight direction without an owner. */
    private static Vec3 waistToBlade(CosmosArkThrownEntity entity) {
        var mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        Entity owner = level == null ? null : level.m_6815_(entity.getOwnerId());
        if (owner != null) {
            Vec3 waist = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0);
            Vec3 boxCenter = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
            Vec3 toBlade = boxCenter.m_82546_(waist);
            if (toBlade.m_82556_() > 1.0e-8) return toBlade.m_82541_();
        }
        return CosmosNeedleRenderer.flightDirection(entity);
    }

    /**
     * Galaxy-star trail: samples {@code center} into a per-entity history and draws each sample as a
     * camera-facing, slowly rotating star that shrinks and fades with age. Client-side only.
     */
    private void drawGalaxyTrail(CosmosArkThrownEntity entity, Vec3 center, PoseStack poseStack, MultiBufferSource buffer) {
        // Wall-clock milliseconds, not game ticks, so samples keep ageing and fading even when
        // ticks stop.
        long now = System.currentTimeMillis();
        ArrayDeque<TrailPoint> trail = TRAILS.computeIfAbsent(entity.m_19879_(), k -> new ArrayDeque<>());
        TrailPoint last = trail.peekLast();
        boolean moved = last == null || distanceSq(last, center) >= TRAIL_MIN_STEP * TRAIL_MIN_STEP;
        // A sample is added only when it is at least 0.15 blocks and at least 12 ms from the last
        // one; the very first sample is always added. Past 120 samples the oldest are dropped.
        if (moved && (last == null || now - last.time >= TRAIL_INTERVAL_MS)) {
            trail.addLast(new TrailPoint(center.f_82479_, center.f_82480_, center.f_82481_, now));
            while (trail.size() > TRAIL_MAX) trail.removeFirst();
        }
        while (!trail.isEmpty() && now - trail.peekFirst().time > TRAIL_LIFE_MS) trail.removeFirst();
        // Samples older than 1500 ms were just removed, so a trail that stops getting new points
        // empties and nothing is drawn.
        if (trail.isEmpty()) return;

        // The pose stack sits at the entity's interpolated feet; trail points are in world space.
        double originX = center.f_82479_;
        double originY = center.f_82480_ - entity.m_20206_() * 0.5f;
        double originZ = center.f_82481_;

        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(CIRCLE_TEX, true));
        List<TrailPoint> points = new ArrayList<>(trail);
        for (int i = 0; i < points.size(); i++) {
            TrailPoint p = points.get(i);
            float age = (now - p.time) / (float) TRAIL_LIFE_MS;
            float fade = 1f - Mth.m_14036_(age, 0f, 1f);
            // A fade of 0.02 or less means an age of 0.98 or more, so samples older than about
            // 1470 ms are skipped.
            if (fade <= 0.02f) continue;
            Vec3 toCam = camPos.m_82492_(p.x, p.y, p.z);
            // A sample at the camera position has no view direction to build a billboard from.
            if (toCam.m_82556_() < 1.0e-6) continue;
            // Camera-facing billboard, rotated by an angle derived from the sample time.
            Vec3 look = toCam.m_82541_();
            // When the view is almost straight up or down, world x stands in for world y as the
            // helper up vector so the cross product does not vanish.
            Vec3 up = Math.abs(look.f_82480_) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            Vec3 right = up.m_82537_(look).m_82541_();
            Vec3 realUp = look.m_82537_(right).m_82541_();
            // The half-size shrinks from 0.67 blocks for a fresh sample to 0.12 at the end of its
            // life.
            float size = 0.55f * fade + 0.12f;
            // The angle depends only on the sample's own time, one full turn per 4000 ms. Each
            // star keeps a fixed angle, and neighbours laid 12 ms apart differ by about 1.1
            // degrees.
            float rot = (float) (p.time % 4000L / 4000.0 * Math.PI * 2.0);
            Vector3f r = new Vector3f((float) right.f_82479_, (float) right.f_82480_, (float) right.f_82481_);
            Vector3f u = new Vector3f((float) realUp.f_82479_, (float) realUp.f_82480_, (float) realUp.f_82481_);
            Vector3f ru = new Vector3f(r).mul((float) Math.cos(rot)).add(new Vector3f(u).mul((float) Math.sin(rot)));
            Vector3f uu = new Vector3f(u).mul((float) Math.cos(rot)).sub(new Vector3f(r).mul((float) Math.sin(rot)));
            // Squared fade dims stars faster than they shrink: at half life alpha is 0.25 x 0.85,
            // about 0.21.
            float alpha = fade * fade * 0.85f;
            // Subtracting the feet origin moves each world-space sample into the pose stack's
            // frame.
            quad(vc, matrix, p.x - originX, p.y - originY, p.z - originZ, ru, uu, size, STAR_R, STAR_G, STAR_B, alpha);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, double cx, double cy, double cz, Vector3f right,
                             Vector3f up, float size, float r, float g, float b, float a) {
        corner(vc, m, cx, cy, cz, right, up, -size, -size, r, g, b, a);
        corner(vc, m, cx, cy, cz, right, up, size, -size, r, g, b, a);
        corner(vc, m, cx, cy, cz, right, up, size, size, r, g, b, a);
        corner(vc, m, cx, cy, cz, right, up, -size, size, r, g, b, a);
    }

    /**
     * Places one billboard corner at centre + right x along + up x across, then transforms it by
     * the pose matrix.
     */
    private static void corner(VertexConsumer vc, Matrix4f m, double cx, double cy, double cz, Vector3f right,
                               Vector3f up, float along, float across, float r, float g, float b, float a) {
        float x = (float) cx + right.x * along + up.x * across;
        float y = (float) cy + right.y * along + up.y * across;
        float z = (float) cz + right.z * along + up.z * across;
        Vector4f p = m.transform(new Vector4f(x, y, z, 1.0f));
        vc.m_5483_(p.x(), p.y(), p.z()).m_85950_(r, g, b, a).m_7421_(along > 0f ? 1f : 0f, across > 0f ? 0f : 1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
    }

    @Override
    public boolean m_5523_(CosmosArkThrownEntity entity, Frustum frustum, double x, double y, double z) {
        // The trail and blades up to about 5 blocks tall reach far past the hitbox, so frustum
        // culling is skipped and the entity always renders.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(CosmosArkThrownEntity entity) {
        // The blade comes from a baked item model, which samples the block atlas.
        return InventoryMenu.f_39692_;
    }
}
