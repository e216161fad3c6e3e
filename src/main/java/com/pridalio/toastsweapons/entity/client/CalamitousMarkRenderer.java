package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.BoltVfx;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.CalamitousMarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renderer for CalamitousMarkEntity.
 *
 * Two phases:
 *   1. Idle: two crossed, camera-facing ellipse tubes that grow in and spin faster and faster.
 *   2. Detonating: 24 jagged forked-lightning bolts (normal_trail), alternating magenta and cyan.
 *
 * Everything here is additive emissive over the scene.
 */
public class CalamitousMarkRenderer extends EntityRenderer<CalamitousMarkEntity> {

    private static final ResourceLocation TRAIL_TEX = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/vfx/normal_trail.png");
    private static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/vfx/circle.png");

    private static final float ORB_R = 1f;
    private static final float ORB_G = 0.20f;
    private static final float ORB_B = 0.62f;

    // Idle cross: two ellipse tubes, length and thickness before the grow scale is applied.
    private static final float CROSS_LENGTH = 12f;
    private static final float CROSS_THICKNESS = 1.8f;

    private static final float LIGHTNING_LIFETIME = 12f;

    private static final int   BOLT_COUNT       = 24;
    private static final float BOLT_LENGTH_SCALE    = 2.4f;
    private static final float BOLT_THICKNESS_SCALE = 2.0f;

    public CalamitousMarkRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(CalamitousMarkEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        if (!entity.isDetonating()) {
            // === Phase 1, idle: crossed ellipses that grow in. ===
            //   * shape  : two ellipse tubes crossed at right angles in the camera's view plane.
            //   * rotate : the whole cross spins around the view axis, accelerating over time.
            //   * grow   : the cross starts short + dim and ramps up to full size and brightness.
            float age = entity.f_19797_ + partialTick;
            // Clamping to at least 1 keeps the grow division defined when the mark lifetime is
            // zero or negative.
            int lifeTicks = Math.max(1, entity.getMarkLifetimeTicks());
            float grow = Mth.m_14036_(age / (float) lifeTicks, 0f, 1f); // 0 fresh -> 1 at end of lifetime
            // The cross scales from 0.25x to 1.6x: with length 12 and thickness 1.8, it runs from
            // 3 x 0.45 when fresh to 19.2 x 2.88 at end of lifetime.
            float lenScale = Mth.m_14179_(grow, 0.25f, 1.6f);
            // Brightness ramps from half to full over the same lifetime.
            float alpha = Mth.m_14179_(grow, 0.5f, 1.0f);

            VertexConsumer vc = buffer.m_6299_(
                    ModRenderTypes.entityAdditiveEmissive(CIRCLE_TEX));
            // The position is interpolated the same way as the entity's drawn position, so the
            // cross keeps facing the camera between ticks.
            Vec3 entityWorld = new Vec3(
                    Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                    Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                    Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
            Vec3[] cam = cameraBasis(entityWorld);

            float len = CROSS_LENGTH * lenScale;
            float thick = CROSS_THICKNESS * lenScale;

            // Spin the whole cross around the camera view axis: view-right and view-up are
            // rotated together by the growing twist angle.
            double spinAngle = crossSpinAngle(entity, partialTick, grow);
            double cs = Math.cos(spinAngle);
            double sn = Math.sin(spinAngle);
            // Both axes turn by the same angle, so the rotated pair stays perpendicular and still
            // lies in the view plane.
            Vec3 rRot = cam[0].m_82490_(cs).m_82549_(cam[1].m_82490_(sn)).m_82541_(); // rotated view-right
            Vec3 uRot = cam[1].m_82490_(cs).m_82549_(cam[0].m_82490_(-sn)).m_82541_(); // rotated view-up

            // One strip along each rotated axis; together they form a "+".
            ellipseStrip(vc, matrix, rRot, uRot, len, thick, alpha);
            // With the axes swapped, the second strip lies at right angles to the first.
            ellipseStrip(vc, matrix, uRot, rRot, len, thick, alpha);
            return;
        }

        // === Phase 2, detonating: 24 jagged fractal bolts, additive. ===
        // Each bolt runs outward along an evenly spread sphere direction, is drawn as a
        // three-layer tube (outer body, mid, bright core) and gets a few sub-branches.
        // All bolts thin out and fade together, vanishing after LIGHTNING_LIFETIME ticks.
        float t = Mth.m_14036_(entity.getFlashTicks() + partialTick, 0f, LIGHTNING_LIFETIME) / LIGHTNING_LIFETIME;
        // Past the flash lifetime nothing is drawn. The 0.999 cut also skips bolts that would have
        // near-zero thickness and alpha.
        if (t >= 0.999f) return;
        float radiusScale = 1.0f - t;
        float alphaScale  = 1.0f - t;

        VertexConsumer vc = buffer.m_6299_(
                ModRenderTypes.entityAdditiveEmissive(TRAIL_TEX));
        // Every bolt's Random is derived from this seed, so a given mark gets the same bolt shapes
        // every frame instead of flickering.
        long seed = entity.getSeed();
        Vec3 spine = Vec3.f_82478_; // bolts are built relative to the entity origin
        // Bolts lengthen over the first part of the flash.
        float boltLen = Mth.m_14179_(Mth.m_14036_(t * 1.6f, 0f, 1f), 1.2f, 3.2f) * BOLT_LENGTH_SCALE;
        float thickScale = radiusScale * BOLT_THICKNESS_SCALE;

        // Orb diameter drives the spawn distance — a big mark starts its bolts further out.
        float spawnDistance = Math.max(0.2f, entity.getOrbDiameter()) * 0.5f * 0.6f;

        for (int i = 0; i < BOLT_COUNT; i++) {
            // The shapes depend on the order of draws from r: the reach, generateBranch, the fork
            // count and each fork's values. Reordering any of these changes every bolt.
            Random r = new Random(seed + i * 7919L);

            // Fibonacci-lattice sphere (golden angle): evenly spread directions.
            double yFrac = 1.0 - 2.0 * (i + 0.5) / BOLT_COUNT; // (-1, 1), evenly spaced
            // Clamping at zero guards the square root against a tiny negative from rounding.
            double radiusAtY = Math.sqrt(Math.max(0.0, 1.0 - yFrac * yFrac));
            // The golden angle is in radians, about 137.5 degrees.
            double phi = i * 2.399963229728653; // golden-angle increment
            Vec3 dir = new Vec3(radiusAtY * Math.cos(phi), yFrac, radiusAtY * Math.sin(phi)).m_82541_();

            Vec3 start = dir.m_82490_(spawnDistance);
            // Per-bolt reach: same direction, varied length (0.7x..1.3x).
            Vec3 end = start.m_82549_(dir.m_82490_(boltLen * (0.7 + 0.6 * r.nextDouble())));
            List<Vec3> points = BoltVfx.generateBranch(start, end, r, 2, 0.35f);

            // Mark colors — even index magenta, odd index cyan.
            boolean magenta = (i % 2 == 0);
            float bcR = magenta ? 1.0f : 0.72f;
            float bcG = magenta ? 0.12f : 0.25f;
            float bcB = magenta ? 0.55f : 1.0f;
            // Mid colors sit 55% of the way toward white. For example, magenta green goes from
            // 0.12 to 0.604.
            float midR = Mth.m_14179_(0.55f, bcR, 1.0f);
            float midG = Mth.m_14179_(0.55f, bcG, 1.0f);
            float midB = Mth.m_14179_(0.55f, bcB, 1.0f);

            // Three layers: dimmer outer body, mid, and a thin core blended further toward white.
            BoltVfx.renderTubeGrad(vc, matrix, spine, points, thickScale * 0.105f,
                    bcR * 0.85f, bcG * 0.85f, bcB * 0.85f,
                    midR * 0.85f, midG * 0.85f, midB * 0.85f, alphaScale * 0.55f, true, 2.2f);
            // Layer radii are 0.105, 0.07 and 0.032 times thickScale. At t = 0, thickScale is 2.0,
            // so the outer body starts at 0.21.
            BoltVfx.renderTubeGrad(vc, matrix, spine, points, thickScale * 0.07f, bcR, bcG, bcB,
                    midR, midG, midB, alphaScale * 0.95f, true, 2.2f);
            // The core's end color is blended a further 75% toward white than the mid color.
            BoltVfx.renderTubeGrad(vc, matrix, spine, points, thickScale * 0.032f, bcR, bcG, bcB,
                    Mth.m_14179_(0.75f, midR, 1.0f), Mth.m_14179_(0.75f, midG, 1.0f), Mth.m_14179_(0.75f, midB, 1.0f),
                    alphaScale * 0.85f, true, 2.2f);

            // This draw comes after generateBranch has used r, so the fork count depends on what
            // the trunk consumed.
            int subBranches = 1 + r.nextInt(3); // 1-3 forks per trunk
            for (int k = 0; k < subBranches; k++) {
                // Fork from a random inner point of the trunk.
                int idx = 1 + r.nextInt(Math.max(1, points.size() - 2));
                // This skips forking when the trunk has fewer than three points.
                if (idx >= points.size() - 1) continue;
                Vec3 root = points.get(idx);
                Vec3 segDir = points.get(idx + 1).m_82546_(root);
                // A zero-length segment cannot be normalized into a fork direction.
                if (segDir.m_82556_() < 1e-8) continue;
                // Wide spread from the trunk segment so forks spray out.
                Vec3 subDir = BoltVfx.spreadDir(segDir.m_82541_(), r, 0.70f);
                // Forks reach 0.35x to 0.7x of the current bolt length.
                Vec3 subEnd = root.m_82549_(subDir.m_82490_(boltLen * (0.35 + 0.35 * r.nextDouble())));
                List<Vec3> subPoints = BoltVfx.generateBranch(root, subEnd, r, 1, 0.35f);
                BoltVfx.renderTubeGrad(vc, matrix, spine, subPoints, thickScale * 0.075f, bcR * 0.85f, bcG * 0.85f, bcB * 0.85f,
                        midR * 0.85f, midG * 0.85f, midB * 0.85f, alphaScale * 0.45f, true, 2.2f);
                BoltVfx.renderTubeGrad(vc, matrix, spine, subPoints, thickScale * 0.05f, bcR, bcG, bcB,
                        midR, midG, midB, alphaScale * 0.80f, true, 2.2f);
                BoltVfx.renderTubeGrad(vc, matrix, spine, subPoints, thickScale * 0.024f, bcR, bcG, bcB,
                        Mth.m_14179_(0.75f, midR, 1.0f), Mth.m_14179_(0.75f, midG, 1.0f), Mth.m_14179_(0.75f, midB, 1.0f),
                        alphaScale * 0.70f, true, 2.2f);
            }
        }
    }

    /**
     * Total twist angle of the idle cross (radians). The angle grows with the square of the
     * elapsed time, so the spin accelerates.
     *   * {@code perTickMax}: the angular velocity (rad/tick) reached when age equals the
     *     mark lifetime.
     *   * Total swept angle at that point ≈ perTickMax × markLifetimeTicks / 2.
     */
    private static double crossSpinAngle(CalamitousMarkEntity entity, float partialTick, float grow) {
        int lifeTicks = Math.max(1, entity.getMarkLifetimeTicks());
        final double perTickMax = 0.6283185307179586; // rad/tick at end of lifetime
        double t = entity.f_19797_ + partialTick;
        // The angle is the integral of a velocity that grows linearly to perTickMax at end of
        // lifetime. With 100 ticks that is 0.628 x 100^2 / 200 = 31.4 rad, or 5 turns. Age is not
        // clamped, so the spin keeps accelerating past the lifetime.
        return perTickMax * t * t / (2.0 * lifeTicks);
    }

    /**
     * Build a camera-facing basis from the camera's point of view.
     * Look = entity - cameraPos. Returns {right, up}:
     *   right = (worldUp × look) normalized
     *   up    = (look × right) normalized
     */
    private static Vec3[] cameraBasis(Vec3 entityWorldPos) {
        // This reads the client camera, so it only works on the render thread.
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();
        Vec3 look = entityWorldPos.m_82546_(camPos);
        // If the entity sits exactly at the camera, a fixed look direction avoids normalizing a
        // zero vector.
        if (look.m_82556_() < 1e-8) look = new Vec3(0, 0, 1);
        look = look.m_82541_();

        Vec3 worldUp = new Vec3(0, 1, 0);
        // Looking almost straight up or down makes the cross product with world up degenerate, so
        // world X is used as the reference instead.
        if (Math.abs(look.f_82480_) > 0.99) worldUp = new Vec3(1, 0, 0);
        Vec3 right = worldUp.m_82537_(look);
        if (right.m_82556_() < 1e-8) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        // look and right are unit length and perpendicular, so this product is already close to
        // unit length.
        Vec3 realUp = look.m_82537_(right).m_82541_();
        return new Vec3[]{right, realUp};
    }

    /**
     * One ellipse tube: {@code main} runs its length ({@code len}), {@code side} its thickness
     * ({@code thick}). Drawn as a single pink layer scaled by {@code alpha}.
     */
    private void ellipseStrip(VertexConsumer vc, Matrix4f matrix, Vec3 mainAxis, Vec3 sideAxis,
                              float len, float thick, float alpha) {
        Vec3 main = mainAxis.m_82541_();
        Vec3 side = sideAxis.m_82541_();
        Vec3 depth = main.m_82537_(side);
        // If the two axes are parallel their cross product is zero, so a fixed depth axis keeps
        // the tube drawable.
        if (depth.m_82556_() < 1e-8) depth = new Vec3(0, 0, 1);
        depth = depth.m_82541_();

        // The pink 1 / 0.2 / 0.62 is multiplied by alpha in the color channels too, so the strip
        // dims in color as well as alpha.
        stripLayer(vc, matrix, main, side, depth, len, thick, ORB_R * alpha, ORB_G * alpha, ORB_B * alpha, alpha, 1.0f);
    }

    /**
     * Ellipse tube builder: round cross-section whose radius follows a sine profile along the
     * length, tapering to a point at both ends. Color is uniform.
     *   main      = long axis, side/depth = cross-section axes.
     *   len       = full length (endpoints at ±len/2 along main), thick = maximum diameter.
     *   sizeScale = overall layer thickness multiplier.
     *   r,g,b,a   = the layer's solid color/alpha (same for every vertex).
     */
    private void stripLayer(VertexConsumer vc, Matrix4f matrix, Vec3 main, Vec3 side, Vec3 depth,
                            float len, float thick,
                            float r, float g, float b, float alpha, float sizeScale) {
        // Each strip emits up to 20 x 12 quads, or 960 vertices.
        int seg = 20;         // length subdivisions
        int ring = 12;        // quads around the cross-section
        float halfLen = len * 0.5f;
        float shortAxis = thick * sizeScale;
        List<Vec3> pos = new ArrayList<>(seg + 1);
        List<float[]> semi = new ArrayList<>(seg + 1);      // cross-section semi-axes per point
        for (int i = 0; i <= seg; i++) {
            float t = i / (float) seg;
            pos.add(main.m_82490_(Mth.m_14179_(t, -halfLen, halfLen)));
            // Sine taper to a point at both ends.
            float profile = Mth.m_14031_((float) Math.PI * t);
            // Equal semi-axes give a round cross-section. Its radius peaks at thick/2 mid-length
            // and is zero at both tips.
            semi.add(new float[]{shortAxis * 0.5f * profile, shortAxis * 0.5f * profile});
        }

        for (int i = 0; i < seg; i++) {
            Vec3 pA = pos.get(i), pB = pos.get(i + 1);
            float wA = semi.get(i)[0], hA = semi.get(i)[1];
            float wB = semi.get(i + 1)[0], hB = semi.get(i + 1)[1];
            // The end segments still draw as cones because their inner ring is non-zero. Only
            // segments whose two rings have both collapsed are skipped.
            if (wA <= 0.001f && wB <= 0.001f) continue; // tapered to point: skip degenerate quads
            for (int s = 0; s < ring; s++) {
                float a0 = (float) (2.0 * Math.PI * s / ring);
                float a1 = (float) (2.0 * Math.PI * (s + 1) / ring);
                Vec3 dA0 = side.m_82490_(wA * Math.cos(a0)).m_82549_(depth.m_82490_(hA * Math.sin(a0)));
                Vec3 dA1 = side.m_82490_(wA * Math.cos(a1)).m_82549_(depth.m_82490_(hA * Math.sin(a1)));
                Vec3 dB0 = side.m_82490_(wB * Math.cos(a0)).m_82549_(depth.m_82490_(hB * Math.sin(a0)));
                Vec3 dB1 = side.m_82490_(wB * Math.cos(a1)).m_82549_(depth.m_82490_(hB * Math.sin(a1)));
                // q0..q3 go around the quad in one direction, so all quads share the same winding.
                Vec3 q0 = pA.m_82549_(dA0), q1 = pB.m_82549_(dB0), q2 = pB.m_82549_(dB1), q3 = pA.m_82549_(dA1);
                // A fixed UV at the texture center gives every vertex the same texel, so the color
                // stays uniform.
                vert(vc, matrix, q0, r, g, b, alpha, 0.5f, 0.5f);
                vert(vc, matrix, q1, r, g, b, alpha, 0.5f, 0.5f);
                vert(vc, matrix, q2, r, g, b, alpha, 0.5f, 0.5f);
                vert(vc, matrix, q3, r, g, b, alpha, 0.5f, 0.5f);
            }
        }
    }

    private static void vert(VertexConsumer vc, Matrix4f matrix, Vec3 p, float r, float g, float b, float a,
                             float u, float v) {
        // The call order has to follow the render type's vertex format: position, color, UV,
        // overlay, light, normal.
        vc.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880) // full bright — additive emissive self-glow
                .m_5601_(0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    @Override
    public boolean m_5523_(CalamitousMarkEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Returning true for every frustum keeps the effect drawn when the entity's own box is
        // off-screen, since the cross and bolts reach well beyond it.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(CalamitousMarkEntity entity) {
        return CIRCLE_TEX; // contract-satisfying default; no textured model is rendered.
    }
}
