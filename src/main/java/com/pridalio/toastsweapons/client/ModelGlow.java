package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Pure-colour glow for a baked JSON model from a minimal FIXED palette, so a
 * texture strip never bleeds in as a tint. Modes:
 *  - {@link #render}  — a per-face rose/lilac shimmer,
 *  - {@link #renderFlow} — the same shimmer with a flowing alpha wave,
 *  - {@link #renderSolid} — one solid colour,
 *  - {@link #renderRising} — a solid colour up to a rising line, faint beyond it.
 *
 * The model is scaled about its bounding-box centre, and each quad is emitted
 * with its uv inset towards the quad's own uv centre, so each quad stays within
 * its own texture patch and the glow does not smear across neighbouring quads.
 */
@OnlyIn(Dist.CLIENT)
public final class ModelGlow {

    // Rose — one end of the shimmer.
    private static final float ROSE_R = 1.0F;
    private static final float ROSE_G = 0.243F;
    private static final float ROSE_B = 0.549F;
    // Lilac — the other end of the shimmer.
    private static final float LILAC_R = 0.851F;
    private static final float LILAC_G = 0.710F;
    private static final float LILAC_B = 1.000F;

    // The animation clock wraps every 2π seconds. The pulse/colour frequencies below are
    // whole multiples of (1 rad/s), so they all return to their phase at THE SAME
    // instant — the colour loop is seamless with no visible snap.
    private static final float LOOP_SECONDS = (float) (Math.PI * 2.0);
    private static final float PULSE_OMEGA = 3.0F;  // 3 x 1 rad/s
    private static final float COLOR_OMEGA = 2.0F;  // 2 x 1 rad/s
    /**
     * Lowest fraction of the pulsed alpha that the flow wave leaves. A vertex at a wave trough
     * draws at 0.65 of it and a vertex at a crest at 1.0.
     */
    private static final float FLOW_ALPHA_FLOOR = 0.65F;

    /**
     * UV shrink: each quad's UVs are scaled by this factor about the quad's own uv
     * centre, so emitted samples stay away from the edges of the quad's texture patch.
     */
    private static final float UV_INSET = 0.93F;

    private ModelGlow() {}

    /** The current loop time, wrapped to {@code [0, LOOP_SECONDS)} so it never grows unbounded. */
    private static float loopTime() {
        // Computed in double before the modulo so the large millisecond count keeps its fractional
        // seconds, and cast to float only once below 2π. Every sine here uses a whole multiple of
        // t, so the jump from just under 2π back to 0 is invisible: sin(3·2π) = sin(0).
        return (float) ((System.currentTimeMillis() / 1000.0) % (double) LOOP_SECONDS);
    }

    /** Rounds a per-use omega to a whole multiple of the loop base so it still meets {@code t=0}. */
    private static float snapOmega(float omega) {
        // Math.round gives the nearest integer and the floor is 1. So 2.4 becomes 2 and 2.6
        // becomes 3, while 0.3, 0 or any negative speed becomes 1: the wave never stands still or
        // runs backwards.
        return Math.max(1.0F, Math.round(omega));
    }

    /** Draws a model as a per-face rose/lilac shimmer, pulsing in alpha. */
    public static void render(PoseStack poseStack, MultiBufferSource buffer, BakedModel model,
                              float scale, float baseAlpha, int overlay, RenderType glowType) {
        float t = loopTime();
        // Alpha stays between 60% and 100% of baseAlpha, completing three cycles per loop. For
        // example, baseAlpha 0.5 swings between 0.3 and 0.5.
        float pulseAlpha = baseAlpha * (0.6F + 0.4F * (0.5F + 0.5F * (float) Math.sin(t * PULSE_OMEGA)));

        // Fixed seed so every call emits the same quads.
        RandomSource random = RandomSource.m_216335_(42L);
        float[] c = centerOf(model);
        poseStack.m_85836_();
        // Offset by c, scale, then offset by -c, so the box centre is the fixed point. A vertex at
        // c stays put, and a vertex 1 unit from c ends up scale units from it.
        poseStack.m_252880_(c[0], c[1], c[2]);
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(-c[0], -c[1], -c[2]);

        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer vc = buffer.m_6299_(glowType);
        for (Direction side : Direction.values()) {
            // Reseeded before each face query so every face, and centerOf, starts from the same
            // random state. A model that picks quads at random then makes the same choice for the
            // bounds and for emission.
            random.m_188584_(42L);
            emitGlowQuads(vc, pose, model.m_213637_(null, side, random), side.m_122411_(), t, pulseAlpha, overlay);
        }
        random.m_188584_(42L);
        // The unculled list has no side of its own, so it takes the fixed phase index 2, an offset
        // of 2.6 rad.
        emitGlowQuads(vc, pose, model.m_213637_(null, null, random), 2, t, pulseAlpha, overlay);
        poseStack.m_85849_();
    }

    /**
     * Draws a model as a FLOWING wave: each quad carries the rose/lilac shimmer, and each
     * vertex's brightness ripples along the model's x+y diagonal and loops.
     *
     * @param flowOmega angular speed of the wave in radians/second (snapped to a whole multiple, so it loops cleanly)
     * @param flowWave  how tightly the ripples bunch (higher = more and tighter crests)
     */
    public static void renderFlow(PoseStack poseStack, MultiBufferSource buffer, BakedModel model,
                                  float scale, float baseAlpha, int overlay, RenderType glowType,
                                  float flowOmega, float flowWave) {
        float t = loopTime();
        // Snapped so that t * omega completes whole turns when t wraps, like the pulse and colour.
        float omega = snapOmega(flowOmega);
        float pulseAlpha = baseAlpha * (0.6F + 0.4F * (0.5F + 0.5F * (float) Math.sin(t * PULSE_OMEGA)));
        float[] c = centerOf(model);
        poseStack.m_85836_();
        poseStack.m_252880_(c[0], c[1], c[2]);
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(-c[0], -c[1], -c[2]);

        PoseStack.Pose pose = poseStack.m_85850_();
        RandomSource random = RandomSource.m_216335_(42L);
        VertexConsumer vc = buffer.m_6299_(glowType);
        for (Direction side : Direction.values()) {
            random.m_188584_(42L);
            emitFlowQuads(vc, pose, model.m_213637_(null, side, random), side.m_122411_(), t, pulseAlpha,
                overlay, omega, flowWave);
        }
        random.m_188584_(42L);
        emitFlowQuads(vc, pose, model.m_213637_(null, null, random), 2, t, pulseAlpha, overlay, omega, flowWave);
        poseStack.m_85849_();
    }

    /**
     * Draws a model as a plain,
     * pulsing solid colour — no tint map, no flow.
     */
    public static void renderSolid(PoseStack poseStack, MultiBufferSource buffer, BakedModel model,
                                   float scale, float baseAlpha, int overlay, RenderType glowType,
                                   float r, float g, float b) {
        float t = loopTime();
        // The colour stays exactly r, g, b; only the alpha pulses.
        float pulseAlpha = baseAlpha * (0.6F + 0.4F * (0.5F + 0.5F * (float) Math.sin(t * PULSE_OMEGA)));
        float[] c = centerOf(model);
        poseStack.m_85836_();
        poseStack.m_252880_(c[0], c[1], c[2]);
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(-c[0], -c[1], -c[2]);

        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer vc = buffer.m_6299_(glowType);
        RandomSource random = RandomSource.m_216335_(42L);
        for (Direction side : Direction.values()) {
            random.m_188584_(42L);
            emitSolidQuads(vc, pose, model.m_213637_(null, side, random), pulseAlpha, overlay, r, g, b);
        }
        random.m_188584_(42L);
        emitSolidQuads(vc, pose, model.m_213637_(null, null, random), pulseAlpha, overlay, r, g, b);
        poseStack.m_85849_();
    }

    private static void emitSolidQuads(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads,
                                       float alpha, int overlay, float r, float g, float b) {
        for (BakedQuad quad : quads) {
            // 15728880 = full-bright light
            emitGlowQuad(vc, pose, quad, r, g, b, alpha, 15728880, overlay);
        }
    }

    /**
     * Draws a model as a rising fill: everything up to a "line" rising bottom-to-tip draws at
     * full strength, everything beyond it barely whispers. The line is per-VERTEX, so the outer
     * LAYERS stand up at different heights and the mesh rises as a whole. {@code line = yMin
     * + (yMax - yMin) * risen}. {@code grow} scales the mesh about its own centre, so passing
     * slightly more than 1 makes it peek OUT past a layer drawn at normal size.
     */
    public static void renderRising(PoseStack poseStack, MultiBufferSource buffer, BakedModel model,
                                    float risen, float grow, float baseAlpha, int overlay, RenderType glowType,
                                    float r, float g, float b) {
        // The blade's vertical (model) and horizontal centre, so the mesh can be scaled about
        // it and rise as a whole. Gathered across every face so culled side quads are included.
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE, cx = 0, cz = 0;
        RandomSource random = RandomSource.m_216335_(42L);
        List<BakedQuad> all = new ArrayList<>();
        // Quads are collected into all and later drawn from that same list, so the emitted quads
        // are exactly the ones measured here.
        for (Direction side : Direction.values()) {
            random.m_188584_(42L);
            List<BakedQuad> face = model.m_213637_(null, side, random);
            all.addAll(face);
            for (BakedQuad quad : face) {
                int[] v = quad.m_111303_();
                // Each vertex spans 8 ints, with x, y, z first. The i + 7 bound skips any trailing
                // partial vertex.
                for (int i = 0; i + 7 < v.length; i += 8) {
                    float x = Float.intBitsToFloat(v[i]);
                    float y = Float.intBitsToFloat(v[i + 1]);
                    float z = Float.intBitsToFloat(v[i + 2]);
                    if (y < yMin) yMin = y;
                    if (y > yMax) yMax = y;
                    // cx and cz are running sums over every vertex, so the horizontal pivot is the
                    // mean vertex position, not the box midpoint that centerOf uses.
                    cx += x;
                    cz += z;
                }
            }
        }
        random.m_188584_(42L);
        List<BakedQuad> unculled = model.m_213637_(null, null, random);
        all.addAll(unculled);
        for (BakedQuad quad : unculled) {
            int[] v = quad.m_111303_();
            for (int i = 0; i + 7 < v.length; i += 8) {
                float x = Float.intBitsToFloat(v[i]);
                float y = Float.intBitsToFloat(v[i + 1]);
                float z = Float.intBitsToFloat(v[i + 2]);
                if (y < yMin) yMin = y;
                if (y > yMax) yMax = y;
                cx += x;
                cz += z;
            }
        }
        // A flat model gets a span of 1. Its vertices all sit at yMin, which is at or below the
        // line for any risen, so a flat model always draws at full strength.
        if (yMax <= yMin) yMax = yMin + 1.0F;
        // Assumes 4 vertices per quad, matching a 32-int quad read with the 8-int stride. An empty
        // model gives n = 0, but then no quads are emitted.
        int n = all.size() * 4; // 4 verts per quad
        cx /= n;
        cz /= n;
        // risen is clamped to [0, 1]. With yMin 0 and yMax 2, risen 0.25 puts the line at 0.5, and
        // risen 1.5 puts it at 2, the top.
        float line = yMin + (yMax - yMin) * Mth.m_14036_(risen, 0.0F, 1.0F);

        // Only a grow other than 1 changes the pose, and the call after the loop is guarded by the
        // same test, so the two conditions must stay identical.
        if (grow != 1.0F) {
            // Scale about the blade's centre (x, z, and height) so the mesh grows wider AND taller.
            float cy = (yMin + yMax) * 0.5F;
            poseStack.m_85836_();
            poseStack.m_252880_(cx, cy, cz);
            poseStack.m_85841_(grow, grow, grow);
            poseStack.m_252880_(-cx, -cy, -cz);
        }
        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer vc = buffer.m_6299_(glowType);
        // baseAlpha is used as given, because this mode has no time-based pulse.
        for (BakedQuad quad : all) {
            emitRisingQuad(vc, pose, quad, line, baseAlpha, overlay, r, g, b);
        }
        if (grow != 1.0F) {
            poseStack.m_85849_();
        }
    }

    private static void emitRisingQuad(VertexConsumer vc, PoseStack.Pose pose, BakedQuad quad,
                                       float line, float baseAlpha, int overlay, float r, float g, float b) {
        int[] v = quad.m_111303_();
        Direction side = quad.m_111306_();
        // A quad with no direction gets the up normal (0, 1, 0) before the pose transform.
        Vector3f normal = pose.m_252943_().transform(new Vector3f(
            side == null ? 0.0F : side.m_122429_(),
            side == null ? 1.0F : side.m_122430_(),
            side == null ? 0.0F : side.m_122431_()));
        // uv centre for the shrink towards the quad's own patch
        float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE, minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
        for (int i = 0; i + 7 < v.length; i += 8) {
            float au = Float.intBitsToFloat(v[i + 4]);
            float av = Float.intBitsToFloat(v[i + 5]);
            if (au < minU) minU = au; if (au > maxU) maxU = au;
            if (av < minV) minV = av; if (av > maxV) maxV = av;
        }
        float cU = (minU + maxU) * 0.5F, cV = (minV + maxV) * 0.5F;
        for (int i = 0; i + 7 < v.length; i += 8) {
            Vector4f pos = pose.m_252922_().transform(new Vector4f(
                Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2]), 1.0F));
            // below the line = full strength; above = faint
            float localY = Float.intBitsToFloat(v[i + 1]);
            // The test uses model-space y, the same space as line, so grow and the pose never move
            // the threshold. Above the line alpha is 12%: baseAlpha 0.8 gives 0.096. Because alpha
            // is set per vertex, a quad crossing the line fades across its face.
            float alpha = localY <= line ? baseAlpha : baseAlpha * 0.12F;
            // Example: a quad with u from 0.2 to 0.3 has centre 0.25, so 0.2 becomes 0.2035 and
            // 0.3 becomes 0.2965. Each edge moves in by 3.5% of the span.
            float u = cU + (Float.intBitsToFloat(v[i + 4]) - cU) * UV_INSET;
            float vv = cV + (Float.intBitsToFloat(v[i + 5]) - cV) * UV_INSET;
            vc.m_5483_(pos.x(), pos.y(), pos.z())
                .m_85950_(r, g, b, alpha)
                .m_7421_(u, vv)
                .m_86008_(overlay)
                .m_85969_(15728880)
                .m_5601_(normal.x(), normal.y(), normal.z())
                .m_5752_();
        }
    }

    /** Bounding-box centre of every face, used as the pivot for scaling. */
    private static float[] centerOf(BakedModel model) {
        // Bounds start inverted so the first vertex sets both. An empty model leaves them
        // untouched, and the centre comes out as (0, 0, 0) because MAX_VALUE and -MAX_VALUE
        // cancel.
        float[] mn = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] mx = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        // Uses the same seed and reseeding as the render paths, so the bounds come from the quads
        // that are actually drawn.
        RandomSource random = RandomSource.m_216335_(42L);
        for (Direction side : Direction.values()) {
            random.m_188584_(42L);
            accumulateBounds(model.m_213637_(null, side, random), mn, mx);
        }
        random.m_188584_(42L);
        accumulateBounds(model.m_213637_(null, null, random), mn, mx);
        return new float[] {(mn[0] + mx[0]) * 0.5F, (mn[1] + mx[1]) * 0.5F, (mn[2] + mx[2]) * 0.5F};
    }

    private static void accumulateBounds(List<BakedQuad> quads, float[] mn, float[] mx) {
        for (BakedQuad quad : quads) {
            int[] v = quad.m_111303_();
            for (int i = 0; i + 7 < v.length; i += 8) {
                float x = Float.intBitsToFloat(v[i]);
                float y = Float.intBitsToFloat(v[i + 1]);
                float z = Float.intBitsToFloat(v[i + 2]);
                if (x < mn[0]) mn[0] = x; if (y < mn[1]) mn[1] = y; if (z < mn[2]) mn[2] = z;
                if (x > mx[0]) mx[0] = x; if (y > mx[1]) mx[1] = y; if (z > mx[2]) mx[2] = z;
            }
        }
    }

    // ---------- per-face, time-varying shimmer ------------------------

    private static void emitGlowQuads(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads,
                                      int side, float t, float pulseAlpha, int overlay) {
        for (BakedQuad quad : quads) {
            // a slow per-face shimmer between Rose and Lilac
            float s = 0.5F + 0.5F * (float) Math.sin(t * COLOR_OMEGA + side * 1.3F);
            // s = 0 gives pure rose (1, 0.243, 0.549), s = 1 pure lilac (0.851, 0.710, 1.0), and s
            // = 0.5 their midpoint. Only blends of these two are ever produced.
            float r = ROSE_R + (LILAC_R - ROSE_R) * s;
            float g = ROSE_G + (LILAC_G - ROSE_G) * s;
            float b = ROSE_B + (LILAC_B - ROSE_B) * s;
            emitGlowQuad(vc, pose, quad, r, g, b, pulseAlpha, 15728880, overlay);
        }
    }

    private static void emitGlowQuad(VertexConsumer vc, PoseStack.Pose pose, BakedQuad quad,
                                     float r, float g, float b, float alpha, int light, int overlay) {
        int[] v = quad.m_111303_();
        Direction side = quad.m_111306_();
        Vector3f normal = pose.m_252943_().transform(new Vector3f(
            side == null ? 0.0F : side.m_122429_(),
            side == null ? 1.0F : side.m_122430_(),
            side == null ? 0.0F : side.m_122431_()));

        // Quad's own uv centre for the shrink towards its own patch.
        float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE, minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
        for (int i = 0; i + 7 < v.length; i += 8) {
            float u = Float.intBitsToFloat(v[i + 4]);
            float vv = Float.intBitsToFloat(v[i + 5]);
            if (u < minU) minU = u; if (u > maxU) maxU = u;
            if (vv < minV) minV = vv; if (vv > maxV) maxV = vv;
        }
        float cU = (minU + maxU) * 0.5F, cV = (minV + maxV) * 0.5F;

        for (int i = 0; i + 7 < v.length; i += 8) {
            Vector4f pos = pose.m_252922_().transform(new Vector4f(
                Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2]), 1.0F));
            // Each uv moves to 93% of its distance from the quad's uv centre, the same shrink as
            // in emitRisingQuad.
            float u = cU + (Float.intBitsToFloat(v[i + 4]) - cU) * UV_INSET;
            float vv = cV + (Float.intBitsToFloat(v[i + 5]) - cV) * UV_INSET;
            vc.m_5483_(pos.x(), pos.y(), pos.z())
                .m_85950_(r, g, b, alpha)
                .m_7421_(u, vv)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_5601_(normal.x(), normal.y(), normal.z())
                .m_5752_();
        }
    }

    // ---------- flowing per-vertex wave -------------------------------

    private static void emitFlowQuads(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads,
                                      int side, float t, float pulseAlpha, int overlay, float omega, float wave) {
        for (BakedQuad quad : quads) {
            // the quad's base colour is a slow rose->lilac shimmer; the flow varies alpha per vertex
            float s = 0.5F + 0.5F * (float) Math.sin(t * COLOR_OMEGA + side * 1.3F);
            float r = ROSE_R + (LILAC_R - ROSE_R) * s;
            float g = ROSE_G + (LILAC_G - ROSE_G) * s;
            float b = ROSE_B + (LILAC_B - ROSE_B) * s;
            emitFlowQuad(vc, pose, quad, r, g, b, pulseAlpha, 15728880, overlay, t, omega, wave);
        }
    }

    private static void emitFlowQuad(VertexConsumer vc, PoseStack.Pose pose, BakedQuad quad,
                                     float r, float g, float b, float baseAlpha, int light, int overlay,
                                     float t, float omega, float wave) {
        int[] v = quad.m_111303_();
        Direction side = quad.m_111306_();
        Vector3f normal = pose.m_252943_().transform(new Vector3f(
            side == null ? 0.0F : side.m_122429_(),
            side == null ? 1.0F : side.m_122430_(),
            side == null ? 0.0F : side.m_122431_()));

        for (int i = 0; i + 7 < v.length; i += 8) {
            // sample the wave at the MODEL-space vertex position, so the ripple is anchored to
            // the mesh — independent of the scale and of where the item sits on screen
            float mx = Float.intBitsToFloat(v[i]);
            float my = Float.intBitsToFloat(v[i + 1]);
            float mz = Float.intBitsToFloat(v[i + 2]);
            Vector4f pos = pose.m_252922_().transform(new Vector4f(mx, my, mz, 1.0F));
            // UVs are passed through unchanged here, without the UV_INSET shrink.
            float u = Float.intBitsToFloat(v[i + 4]);
            float vv = Float.intBitsToFloat(v[i + 5]);
            // ripples travel along the x+y diagonal, advanced by the angular speed
            float w = 0.5F + 0.5F * (float) Math.sin(t * omega - (mx + my) * wave);
            // This spans 65% to 100% of the pulsed alpha; combined with the pulse, that is 39% to
            // 100% of the caller's baseAlpha.
            float alpha = baseAlpha * (FLOW_ALPHA_FLOOR + (1.0F - FLOW_ALPHA_FLOOR) * w);
            vc.m_5483_(pos.x(), pos.y(), pos.z())
                .m_85950_(r, g, b, alpha)
                .m_7421_(u, vv)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_5601_(normal.x(), normal.y(), normal.z())
                .m_5752_();
        }
    }
}
