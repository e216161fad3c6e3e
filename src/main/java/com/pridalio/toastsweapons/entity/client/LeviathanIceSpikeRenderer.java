package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.entity.LeviathanIceSpikeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Warden-style coral spike rendered as rippling cone-slices (rings of vertices, top
 * tapering to a pinch). Textured with the ice atlas sprite, tinted deep blue at the
 * root, light blue in the body and white toward the tip.
 *
 * Variation is seeded ONLY by the spike's identity (entity id) — colours, size,
 * segment count, spacing and stagger. The shape itself never varies with time; only
 * growth and fading do. Each spike's scale and start delay are smoothly tied to its
 * distance along the cast (further = bigger, later).
 */
@SuppressWarnings("removal")
public class LeviathanIceSpikeRenderer extends EntityRenderer<LeviathanIceSpikeEntity> {

    /** Ice block texture from the block atlas. */
    private static final ResourceLocation ICE_SPRITE =
            ResourceLocation.withDefaultNamespace("block/ice");

    private static final float BODY_ALPHA = 0.95F;
    // Light blue -> pale body tint range (colour only, never time-varied).
    private static final float BLUE_R = 0.40F, BLUE_G = 0.62F, BLUE_B = 1.00F;
    private static final float PALE_R = 0.82F, PALE_G = 0.93F, PALE_B = 1.00F;
    // Darker lower part.
    private static final float DEEP_R = 0.20F, DEEP_G = 0.42F, DEEP_B = 0.90F;
    // Fraction of the height over which the root darkening fades out.
    private static final float ROOT_DEEP_END = 0.30F;
    // How much of "deep" the root gets (blended toward the light blue at the middle).
    private static final float DEEP_STRENGTH = 0.72F;
    private static final float WHITEN_START = 0.15F;   // whitening starts at this fraction of the height
    private static final float TIP_WHITENESS = 0.95F;

    // Per-spike body tint range and bias.
    private static final float TINT_MIN = 0.08F;
    private static final float TINT_MAX = 0.92F;
    private static final float TINT_BIAS = 1.6F;        // >1 = more blue

    private static final float FINAL_FADE_TICKS = 6.0F;   // all spikes fade to 0 over these last ticks
    private static final float IN_DELAY_TICKS   = 12.0F;
    private static final float FADE_IN_TICKS    = 3.0F;
    private static final float FADE_OUT_TICKS   = 5.0F;
    private static final float SPIKE_LIFE_TICKS = 23.0F;

    // Identity-seeded shape variation: each spike leans toward the cast target, and
    // rings swell/pinch independently so it reads as a grown form.
    private static final double PITCH_NEAR_DEGREES = 30.0;
    private static final double PITCH_FAR_DEGREES  = 60.0;
    private static final double PITCH_JITTER       = 8.0;
    private static final double YAW_JITTER         = 14.0;
    private static final double RAD_JITTER         = 0.10;
    private static final double ANGLE_JITTER       = 0.60;
    private static final int RING_SIDES = 5;
    private static final float VERTEX_SCALE_MIN    = 0.80F;
    private static final float VERTEX_SCALE_SPAN   = 0.40F;
    private static final double RING_TWIST         = 0.50;

    // Deterministic "S" lean: a tiny seeded tilt that grows to a
    // gentle, even bend by the tip. Constant per spike — no time-driven animation.
    private static final double BEND_MIN = 0.04;
    private static final double BEND_SPAN = 0.14;
    private static final double MIN_SIZE_SCALE = 0.30;
    private static final double MAX_SIZE_SCALE = 1.40;
    private static final double TAPER_POWER = 0.55;

    private static final double TWO_PI = Math.PI * 2.0;

    public LeviathanIceSpikeRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(LeviathanIceSpikeEntity entity) {
        // The sprite UVs below are atlas coordinates, so the atlas is the texture.
        return InventoryMenu.f_39692_;   // block atlas (ice sprite)
    }

    @Override
    public void m_7392_(LeviathanIceSpikeEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float ageTicks = entity.f_19797_ + partialTick;

        // After the last spike finishes its fade-out, render nothing.
        if (ageTicks > 46.0F) {
            return;
        }
        Vec3 forward = entity.forward();
        // This is horizontal and perpendicular to forward, and is used to fan spikes sideways.
        Vec3 lateral = new Vec3(0, 1, 0).m_82537_(forward).m_82541_();
        // Positions are built relative to the entity's origin, and the pose matrix places them.
        Vec3 origin = Vec3.f_82478_;

        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(ICE_SPRITE);
        // These bound the ice sprite's sub-rectangle within the atlas.
        float u0 = sprite.m_118367_(0), u1 = sprite.m_118367_(1);
        float v0 = sprite.m_118393_(0), v1 = sprite.m_118393_(1);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(InventoryMenu.f_39692_));
        // The matrix is taken once. Nothing below changes the pose, so every vertex uses this
        // matrix.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Identity-seeded RNG — same value every frame & on every client for this spike.
        RandomSource seed = RandomSource.m_216335_(entity.m_19879_());
        // Separate stream for the body colour.
        RandomSource tone = RandomSource.m_216335_(entity.m_19879_() * -7046029254386353131L);
        // All lingering spikes fade to 0 together over the last FINAL_FADE_TICKS before
        // the renderer cutoff, so a cast never pops.
        float finalFade = Mth.m_14036_((46.0F - ageTicks) / FINAL_FADE_TICKS, 0.0F, 1.0F);
        // Radial extent of the spike field.
        double range = entity.iceRange();

        // Two ring buffers, rebuilt each segment, avoid per-quad allocation.
        Vec3[] lower = new Vec3[RING_SIDES], upper = new Vec3[RING_SIDES];
        // Reused colour scratch (avoids per-quad allocation).
        float[] colorLow = new float[3], colorHigh = new float[3];

        for (int shell = 0; shell < 6; shell++) {
            int count = LeviathanIceSpikeEntity.ringSamples(shell);
            // Shells sit at 1/6 through 6/6 of the range.
            double shellRadial = (shell + 1) / 6.0;
            for (int j = 0; j < count; j++) {
                // There is one tone draw per spike, taken before any skip, so a spike's colour
                // never depends on which others are visible. The 1.6 power pulls values low: a
                // draw of 0.5 becomes 0.33, a tint of about 0.36.
                float bodyTint = TINT_MIN + (TINT_MAX - TINT_MIN) * (float) Math.pow(tone.m_188500_(), TINT_BIAS);
                // Tip-whitening tied to the body tint: lighter bodies go fully white,
                // darker ones stay partly blue right down to the tip.
                float bodyWhite = Mth.m_14179_(bodyTint, 0.8075F, 1.045F);
                float tipWhiten = Math.min(1.0F, bodyWhite);
                // Radial jitter is up to ±0.1 of the range.
                double pointRadial = Mth.m_14008_(shellRadial
                        + (seed.m_188500_() - 0.5) * 2.0 * RAD_JITTER, 0.0, 1.0);
                double radialSize = range * pointRadial;
                // This centres spike j in its slice of 0..1, with jitter of up to ±0.3 of a slice.
                // Mapped to -1..1 and multiplied by 30, it fans spikes across ±30 degrees about
                // forward. With count 4, j 0 sits at 0.125, which is -22.5 degrees.
                double angleUnit = ((j + 0.5) / count)
                        + (seed.m_188500_() - 0.5) * ANGLE_JITTER / count;
                double angle = Math.toRadians(Mth.m_14008_(angleUnit * 2.0 - 1.0, -1.0, 1.0)
                        * 30.0);

                double spin = seed.m_188500_() * TWO_PI;
                int segmentCount = 3 + seed.m_188503_(2);
                double maxLen = 1.2 + seed.m_188500_() * 1.4;
                double maxRad = 0.20 + seed.m_188500_() * 0.14;
                double lean = BEND_MIN + seed.m_188500_() * BEND_SPAN;
                double launchDegrees = PITCH_NEAR_DEGREES
                        + (PITCH_FAR_DEGREES - PITCH_NEAR_DEGREES) * pointRadial;
                double pitch = Math.toRadians(Mth.m_14008_(
                        launchDegrees + (seed.m_188500_() - 0.5) * 2.0 * PITCH_JITTER,
                        PITCH_NEAR_DEGREES, PITCH_FAR_DEGREES));
                double lateralTilt = Math.toRadians((seed.m_188500_() - 0.5) * 2.0 * YAW_JITTER);
                // There is one ring per segment boundary, 0 through segmentCount inclusive, hence
                // the +1.
                float[] scales = new float[(segmentCount + 1) * RING_SIDES];
                double[] twists = new double[segmentCount + 1];
                for (int seg = 0; seg <= segmentCount; seg++) {
                    for (int v = 0; v < RING_SIDES; v++) {
                        scales[seg * RING_SIDES + v] =
                                VERTEX_SCALE_MIN + seed.m_188501_() * VERTEX_SCALE_SPAN;
                    }
                    twists[seg] = (seed.m_188500_() - 0.5) * RING_TWIST;
                }

                // Grow along the ray: near spikes burst first, far spikes wind up behind.
                float start = (float) pointRadial * IN_DELAY_TICKS;
                float age = ageTicks - start;
                // Each spike lives 28 ticks from its start. It fades in over the first 3 and out
                // over the last 5.
                if (age < 0 || age > 28.0F) {
                    continue;
                }

                float fadeIn  = Mth.m_14036_(age / FADE_IN_TICKS, 0, 1);
                float fadeOut = Mth.m_14036_((28.0F - age) / FADE_OUT_TICKS, 0, 1);
                float alpha = Math.min(fadeIn, fadeOut) * finalFade * BODY_ALPHA;
                if (alpha <= 0.01F) {
                    continue;
                }

                // Launch phase: spike pokes out of the ground over 6 ticks.
                float launch = Mth.m_14036_(age / LeviathanIceSpikeEntity.GROW_TICKS, 0, 1);
                // This is an ease-out, so three ticks in, launch is 0.75.
                launch = 1.0F - (1.0F - launch) * (1.0F - launch);
                // The size scale runs from 0.3 at the centre to 1.4 at radial 1. Radius gets the
                // same scale but does not grow with launch.
                double height = maxLen * (MIN_SIZE_SCALE + (MAX_SIZE_SCALE - MIN_SIZE_SCALE) * pointRadial) * launch;
                double radius = maxRad * (MIN_SIZE_SCALE + (MAX_SIZE_SCALE - MIN_SIZE_SCALE) * pointRadial);

                Vec3 horizontal = forward.m_82490_(Math.cos(angle))
                        .m_82549_(lateral.m_82490_(Math.sin(angle)));
                Vec3 base = origin.m_82549_(horizontal.m_82490_(radialSize));
                // Each spike's fixed lean: pitched up by radial position,
                // then a small deterministic side tilt. Permanent shape — no time-driven animation.
                Vec3 axis = forward.m_82524_((float) lateralTilt)
                        .m_82490_(Math.cos(pitch)).m_82520_(0, Math.sin(pitch), 0).m_82541_();
                // Orthonormal basis for the cone ring.
                Vec3 worldUp = new Vec3(0, 1, 0);
                Vec3 bix = axis.m_82537_(worldUp);
                // These are fallbacks for an axis parallel to up, then to forward, so bix never
                // ends up as a zero vector.
                if (bix.m_82556_() < 1.0e-6) bix = axis.m_82537_(forward);
                if (bix.m_82556_() < 1.0e-6) bix = new Vec3(1, 0, 0);
                bix = bix.m_82541_();
                // Axis, bix and biy are mutually perpendicular, so each ring lies in a plane
                // square to the axis.
                Vec3 biy = axis.m_82537_(bix).m_82541_();
                buildRing(lower, base, axis, bix, biy, horizontal, lean, radius, height,
                        0, segmentCount, spin, twists, scales);

                for (int seg = 1; seg <= segmentCount; seg++) {
                    buildRing(upper, base, axis, bix, biy, horizontal, lean, radius, height,
                            seg, segmentCount, spin, twists, scales);
                    float segmentLow = (float) (seg - 1) / segmentCount;
                    float segmentHigh = (float) seg / segmentCount;
                    // V runs from v1 at the ground to v0 at the tip.
                    float vLow = Mth.m_14179_(segmentLow, v1, v0);
                    float vHigh = Mth.m_14179_(segmentHigh, v1, v0);

                    colorAt(segmentLow, bodyTint, tipWhiten, colorLow);
                    colorAt(segmentHigh, bodyTint, tipWhiten, colorHigh);
                    for (int i = 0; i < RING_SIDES; i++) {
                        // This wraps the last side back to vertex 0 to close the ring.
                        int next = (i + 1) % RING_SIDES;
                        quad(vc, matrix, lower[i], lower[next], upper[next], upper[i],
                                u0, u1, vLow, vHigh, colorLow, colorHigh, alpha, packedLight);
                    }
                    // This segment's top ring becomes the next segment's bottom, so each ring is
                    // built once.
                    Vec3[] swap = lower; lower = upper; upper = swap;
                }
            }
        }
    }

    /**
     * Write the gradient colour at normalised height {@code f} (0 = ground, 1 = tip):
     * the body tint, darkened smoothly toward the root, then whitened smoothly toward
     * the tip by up to {@code tipWhiten}.
     */
    private static void colorAt(float f, float bodyTint, float tipWhiten, float[] out) {
        float baseR = Mth.m_14179_(bodyTint, BLUE_R, PALE_R);
        float baseG = Mth.m_14179_(bodyTint, BLUE_G, PALE_G);
        float baseB = Mth.m_14179_(bodyTint, BLUE_B, PALE_B);

        // Root darkening is full at f 0 and gone from f 0.3. After smoothing and scaling by 0.72,
        // it is 0.36 at f 0.15.
        float deep = Mth.m_14036_(1.0F - f / ROOT_DEEP_END, 0.0F, 1.0F);
        deep = deep * deep * (3.0F - 2.0F * deep) * DEEP_STRENGTH;
        baseR = Mth.m_14179_(deep, baseR, DEEP_R);
        baseG = Mth.m_14179_(deep, baseG, DEEP_G);
        baseB = Mth.m_14179_(deep, baseB, DEEP_B);

        // Whitening starts at f 0.15 and reaches its full amount at the tip, f 1.
        float w = Mth.m_14036_((f - WHITEN_START) / (1.0F - WHITEN_START), 0.0F, 1.0F);
        w = w * w * (3.0F - 2.0F * w);
        w *= tipWhiten;   // darker body = less tip whitening (stays blue longer)

        out[0] = Mth.m_14179_(w, baseR, 1.0F);
        out[1] = Mth.m_14179_(w, baseG, 1.0F);
        out[2] = Mth.m_14179_(w, baseB, 1.0F);
    }

    /** Fill {@code out} with {@link #RING_SIDES} vertices on the cone ring at {@code seg}. */
    private static void buildRing(Vec3[] out, Vec3 base, Vec3 dir, Vec3 bix, Vec3 biy,
                                  Vec3 lateralDir, double lean, double maxRad, double maxLen,
                                  int seg, int segCount, double spin, double[] twists,
                                  float[] scales) {
        double fromCenter = (double) seg / segCount;
        // A taper power below 1 keeps rings wide longer, then pinches to zero at the top ring. At
        // seg 1 of 3, the radius is about 0.80 of maxRad.
        double ringRadius = maxRad * Math.pow(1.0 - fromCenter, TAPER_POWER);
        Vec3 ringCenter = base.m_82549_(dir.m_82490_(maxLen * fromCenter))
                .m_82549_(lateralDir.m_82490_(lean * maxLen * fromCenter * fromCenter));
        for (int sample = 0; sample < RING_SIDES; sample++) {
            double angle = spin + twists[seg] + sample * TWO_PI / RING_SIDES;
            double radius = ringRadius * scales[seg * RING_SIDES + sample];
            out[sample] = ringCenter
                    .m_82549_(bix.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(biy.m_82490_(Math.sin(angle) * radius));
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                             float u0, float u1, float vLow, float vHigh,
                             float[] cLow, float[] cHigh, float alpha, int light) {
        // The bottom edge uses the low ring's colour and v, and the top edge uses the high ring's,
        // so colour blends along each segment.
        vertex(vc, m, p0, u0, vLow,  cLow,  alpha, light);
        vertex(vc, m, p1, u1, vLow,  cLow,  alpha, light);
        vertex(vc, m, p2, u1, vHigh, cHigh, alpha, light);
        vertex(vc, m, p3, u0, vHigh, cHigh, alpha, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v,
                               float[] color, float alpha, int light) {
        Vector4f q = m.transform(new Vector4f((float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, 1.0F));
        vc.m_5483_(q.x(), q.y(), q.z())
                .m_85950_(color[0], color[1], color[2], alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_5601_(0, 1, 0).m_5752_();
    }
}
