/*
 * Draws a sweeping slash whose pose is driven by a progress value from 0 to 1. Each frame,
 * updateTrail smooths that progress and records per-entity history in the static TRAILS map, keyed
 * by entity id: timed trail samples and burst sites. While the slash is active, drawSlash stacks
 * several passes in a fixed order: additive glow cards, a noise-distorted energy blade, firework
 * needles at recent burst sites, fading trail copies, and finally the translucent textured card.
 * Once the entity is idle, only the trail is drawn, fading out with the transition value. Every
 * geometry pass gets its matrix from setupCardPose and pairs each call with one m_85849_ call. LEN
 * and WID are static and rewritten at the start of m_7392_, and all helpers read them.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.client.BoltVfx;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.client.ProjectileTrail;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.CalamitousSlashEntity;
import com.pridalio.toastsweapons.util.AnimSpeed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CalamitousSlashRenderer extends EntityRenderer<CalamitousSlashEntity> {

    /**
     * Sword texture used by the solid card, the additive glow cards and the trail's card and edge
     * copies; m_5478_ also returns it.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/entity/calamity.png");

    /**
     * Card length and half-width shared by every helper. m_7392_ sets LEN from config and WID to
     * 10 before any drawing, so they always hold the values of the latest render call.
     */
    private static float LEN = 20.0F;
    private static float WID = 10.0F;

    private static final float BASE_HALF_WIDTH = 10.0F;
    private static final float PHANTOM_SWORD_LENGTH = 2.6F;
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Texture for the energy blade. Every blade vertex uses UV 0.5,0.5, so the blade takes its
     * colour from that single spot of the texture.
     */
    private static final ResourceLocation PLUME_TEX = ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/vfx/normal_trail.png");

    /**
     * Blade mesh: 64 segments from root to tip in three depth layers. The middle layer (layerZ 0)
     * is the bright core and the outer two are coloured shells.
     */
    private static final int BLADE_SEG = 64;
    private static final int BLADE_LAYERS = 3;
    private static final float BLADE_THICK_SCALE = 0.60f;
    /**
     * Root half-width as a fraction of the blade diagonal. With LEN 20 and WID 10 the diagonal is
     * sqrt(20² + 20²) ≈ 28.28, so the root half-width is about 0.88. It narrows linearly to zero
     * at the tip.
     */
    private static final float BLADE_ROOT_WIDTH_RATIO = 1.0f / 32.0f;

    private static final float BLADE_CORE_SCALE = 0.60f;
    /**
     * The core is narrowed to 60% of the outline width and is skipped from 90% of the length on,
     * so the last tenth shows only the shells.
     */
    private static final float BLADE_CORE_LENGTH = 0.9f;

    /**
     * Blade alpha along the length is (1 - t) to this power. At t = 0.5 that is 0.5^1.15 ≈ 0.45 of
     * the layer alpha.
     */
    private static final float BLADE_EXTINCTION_FALLOFF = 1.15f;

    /**
     * Noise frequencies: 7 cells along the blade and 2.6 across. The flow factor scales the
     * seconds-based phase that drifts the pattern.
     */
    private static final float BLADE_NOISE_CELLS = 7.0f;
    private static final float BLADE_NOISE_SPAN_CELLS = 2.6f;
    private static final float BLADE_NOISE_FLOW = 0.9f;
    /**
     * Divisor applied to the level value read in drawEnergyBlade. With 1, the noise offsets are
     * re-drawn at every step of that value.
     */
    private static final int BLADE_NOISE_RESEED_TICKS = 1;
    /**
     * Outward outline pushes reach 0.55 of the local half-width before flare gain, and inward
     * pulls reach 0.20. Face depth offsets reach half of the half-thickness.
     */
    private static final float BLADE_OUTLINE_OUTWARD = 0.55f;
    private static final float BLADE_OUTLINE_INWARD = 0.20f;
    private static final float BLADE_FACE_AMPLITUDE = 0.50f;
    /**
     * Length fraction over which distortion fades in from zero, so the root edge stays at its base
     * width.
     */
    private static final float BLADE_ROOT_MASK = 0.025f;
    /**
     * Four flare stations raise outline noise by up to 55%, each with a Gaussian of width 0.16 in
     * length fraction.
     */
    private static final int BLADE_FLARES = 4;
    private static final float BLADE_FLARE_SIGMA = 0.16f;
    private static final float BLADE_FLARE_GAIN = 0.55f;
    /**
     * Static scratch shared by every slash entity. drawEnergyBlade rewrites these at its start,
     * before flareGain and bladeNoise read them, so those two helpers give meaningful results only
     * inside that pass.
     */
    private static final float[] bladeFlareT = new float[BLADE_FLARES];
    private static float bladeNoiseSeedY, bladeNoiseSeedZ;

    /**
     * Three aura rings outside each blade edge, at 1.3, 1.6 and 1.9 times the edge width.
     */
    private static final int BLADE_AURA_LAYERS = 3;
    private static final float BLADE_AURA_GROW_STEP = 0.30f;
    private static final float BLADE_AURA_ALPHA = 0.40f;
    private static final float BLADE_AURA_FALLOFF = 1.00f;

    private static final ResourceLocation FIREWORK_STREAK_TEX = ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/vfx/firework_streak.png");

    /**
     * A burst site is recorded each time smoothed progress moves 0.018 from the last site. A full
     * 0-to-1 sweep therefore records about 56 sites, far below the 320 cap.
     */
    private static final float BURST_PROGRESS_STEP = 0.018f;
    private static final int BURST_MAX_SITES = 320;
    /**
     * Needle roots are placed at a random fraction between 0.06 and 1.0 along the blade diagonal.
     */
    private static final float BURST_RADIUS_MIN = 0.06f;
    private static final float BURST_RADIUS_MAX = 1.00f;
    private static final int BURST_NEEDLES_PER_SITE = 4;
    /**
     * Needle length is drawn from 1.6 to 3.2 and then scaled by 0.65 or 1.45, chosen by coin flip.
     */
    private static final float FIREWORK_LEN_MIN = 1.6f;
    private static final float FIREWORK_LEN_MAX = 3.2f;
    private static final float FIREWORK_DETAIL_OCTAVE = 0.65f;
    private static final float FIREWORK_COARSE_OCTAVE = 1.45f;
    /**
     * Needles aim between 3 and 9 degrees away from the blade diagonal.
     */
    private static final float NEEDLE_AIM_MIN_DEGREES = 3.0f;
    private static final float NEEDLE_AIM_MAX_DEGREES = 9.0f;
    private static final float FIREWORK_BOW_SCALE = 0.12f;

    /**
     * Each needle blends from the magenta root colour toward a tip colour. That tip colour is
     * mixed 50–100% of the way toward purple.
     */
    private static final float NEEDLE_MAGENTA_R = 1.0f, NEEDLE_MAGENTA_G = 0.25f, NEEDLE_MAGENTA_B = 0.62f;
    private static final float NEEDLE_PURPLE_R = 0.65f, NEEDLE_PURPLE_G = 0.15f, NEEDLE_PURPLE_B = 0.95f;

    /**
     * Slab depth. Card faces sit at ±0.2, trail bands at ±0.1, and blade layers at ±0.24, which is
     * 0.4 × 0.6.
     */
    private static final float THICKNESS = 0.4F;
    /**
     * Tilt used by setupCardPose, both to build the sweep plane and to counter-rotate the card
     * within it.
     */
    private static final float SLASH_TILT_DEGREES = 30.0F;
    private static final float SLASH_TEXTURE_SPIN = 30.0F;
    /**
     * Alpha ramps from 0 to 1 over the first 10% of progress.
     */
    private static final float SLASH_FADE_IN = 0.1F;

    /**
     * Alpha of the solid textured card drawn last in drawSlash.
     */
    private static final float BODY_ALPHA = 0.42F;

    private static final float TRAIL_DURATION_SCALE = 0.6f;
    /**
     * Lifetime of a trail sample, in milliseconds, obtained through AnimSpeed. Trail copies fade
     * quadratically over it.
     */
    private static final long TRAIL_DURATION_MS = AnimSpeed.slashMillis(300L);

    /**
     * Burst sites outlive trail samples by half again.
     */
    private static final long BURST_LIFE_MS = (long) (TRAIL_DURATION_MS * 1.5f);

    /**
     * Peak trail alpha before division among the interpolated copies. On tip-weighted cards,
     * handle-side vertices get 55% of the alpha.
     */
    private static final float TRAIL_MAX_ALPHA = 0.50F;
    private static final float TRAIL_HANDLE_ALPHA_FACTOR = 0.55F;
    /**
     * Trail sampling: at most one sample per interval, only after progress moves 0.002, and no
     * more than 72 samples kept.
     */
    private static final long TRAIL_SAMPLE_INTERVAL_MS = AnimSpeed.slashMillis(16L);
    private static final float TRAIL_MIN_STEP = 0.002F;
    private static final int TRAIL_MAX_SAMPLES = 72;
    /**
     * Each sample gap is drawn as four copies: the sample plus three in-between. Alpha is divided
     * by four so the stacked copies stay near TRAIL_MAX_ALPHA.
     */
    private static final int TRAIL_SAMPLE_MULTIPLIER = 4;
    private static final int TRAIL_THICK_LAYERS = 6;

    /**
     * Five colour stops for the trail band, from the root (index 0) to the tip (index 4),
     * interpolated by bandColor.
     */
    private static final float[] BAND_R = {1.00f, 1.00f, 1.00f, 0.65f, 0.28f};
    private static final float[] BAND_G = {0.55f, 0.96f, 0.25f, 0.15f, 0.10f};
    private static final float[] BAND_B = {0.25f, 0.95f, 0.65f, 0.95f, 0.70f};
    /**
     * The band is drawn in five radial steps covering the whole diagonal, from fraction 0 to 1.
     */
    private static final int BAND_RADIAL_STEPS = 5;
    private static final float BAND_OUTER_FRAC = 1.0f;
    private static final float BAND_INNER_FRAC = 0.0f;
    /**
     * Band wedges are widened to 1.8 times the angle actually swept between copies, so
     * neighbouring wedges overlap.
     */
    private static final float BAND_ANGULAR_OVERLAP = 1.8f;
    /**
     * Band half-depth is a quarter of THICKNESS, which is 0.1.
     */
    private static final float BAND_THICK_SCALE = 0.25f;

    /**
     * Trails not updated for this long are dropped from TRAILS.
     */
    private static final long TRAIL_CLEANUP_MS = AnimSpeed.slashMillis(4000L);

    /**
     * Per-entity history keyed by entity id. It is created lazily in updateTrail and read by
     * drawTrail and drawFireworkBurst.
     */
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();

    /**
     * Mutable history for one entity: smoothed progress state, timed trail samples, and burst
     * sites.
     */
    private static final class Trail {

        /**
         * Oldest samples first. New ones are appended and expired ones removed from the front.
         */
        final ArrayDeque<TrailSample> samples = new ArrayDeque<>();
        /**
         * lastUpdateMs drives cleanup of the whole entry. lastSampleMs limits how often samples
         * are added.
         */
        long lastUpdateMs;
        long lastSampleMs;
        /**
         * Last seen mirror flag. A change clears the history.
         */
        boolean mirror;
        boolean initialized;
        /**
         * The two most recent distinct raw progress values. updateTrail blends between them by
         * partialTick.
         */
        float prevProgress;
        float lastProgress;
        final ArrayDeque<BurstSite> bursts = new ArrayDeque<>();
        /**
         * -1 means no site yet, so the next updateTrail records one immediately.
         */
        float burstLastProgress = -1f;
    }

    /**
     * One recorded sword position: its smoothed progress and its wall-clock time in milliseconds.
     */
    private static final class TrailSample {

        final float progress;
        final long timeMs;

        TrailSample(float progress, long timeMs) {
            this.progress = progress;
            this.timeMs = timeMs;
        }
    }

    /**
     * One burst spawn point. The seed fixes its needle layout, so the needles look the same on
     * every frame of their life.
     */
    private static final class BurstSite {

        final float progress;
        final long timeMs;
        final long seed;

        BurstSite(float progress, long timeMs, long seed) {
            this.progress = progress;
            this.timeMs = timeMs;
            this.seed = seed;
        }
    }

    /**
     * Three edge colour stops. edgeColor interpolates them linearly; sectionEdgeColor uses
     * smoothed steps.
     */
    private static final float[] EDGE_R = {0.725f, 0.847f, 0.882f};
    private static final float[] EDGE_G = {0.345f, 0.247f, 0.345f};
    private static final float[] EDGE_B = {1.000f, 0.745f, 0.247f};

    /**
     * Per-copy alpha multipliers applied to perCard in drawTrailAt.
     */
    private static final float TRAIL_SWORD_ALPHA_FACTOR = 2.5f;

    /**
     * Trail edge copies grow the card by 0.06, 0.13 and 0.20 of its body size.
     */
    private static final int TRAIL_EDGE_LAYERS = 3;
    private static final float TRAIL_EDGE_GROW_INNER = 0.06f;
    private static final float TRAIL_EDGE_GROW_STEP = 0.07f;
    private static final float TRAIL_EDGE_ALPHA_FACTOR = 2.6f;
    private static final float TRAIL_BAND_ALPHA_FACTOR = 0.7f;

    /**
     * Seven glow shells with growth from 0.018 to 0.126.
     */
    private static final int GLOW_LAYERS = 7;
    private static final float GLOW_STEP = 0.018F;

    private static final float EDGE_FLOW_BANDS = 2.0f;
    private static final float EDGE_FLOW_SPEED = 0.85f;
    private static final float EDGE_FLOW_SHARPNESS = 5.0f;
    private static final float EDGE_FLOW_ALPHA = 0.75f;
    private static final float EDGE_FLOW_OUTER_FACTOR = 0.55f;
    private static final float EDGE_FLOW_GROW_INNER = 0.022f;
    private static final float EDGE_FLOW_GROW_OUTER = 0.055f;
    private static final float FLOW_R = 1.00f, FLOW_G = 0.55f, FLOW_B = 1.00f;
    private static final int EDGE_FLOW_SEGMENTS = 32;
    private static final int EDGE_FLOW_THICK_LAYERS = 3;

    public CalamitousSlashRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    /**
     * Sets the shared card sizes, smooths progress, then chooses between the trail-only idle path
     * and the full slash.
     */
    @Override
    public void m_7392_(CalamitousSlashEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // LEN follows the configured radius on every frame. WID is reset because the helpers
        // assume it.
        float radius = ToastsWeaponsConfig.CALAMITOUS_SLASH_RADIUS.get().floatValue();
        LEN = radius;
        WID = 10.0F;

        float rawProgress = Mth.m_14036_(entity.getRenderProgress(), 0.0F, 1.0F);
        boolean mirror = entity.isMirrored();
        int phase = entity.getPhase();
        float transition = Mth.m_14036_(entity.getTransition(), 0.0F, 1.0F);
        // updateTrail runs before the idle check, so samples keep ageing and the TRAILS entry
        // keeps being refreshed while the entity is idle.
        float progress = updateTrail(entity, rawProgress, partialTick, mirror);

        // Idle path: with no animation, no client prediction and the idle phase, only the trail is
        // drawn, and it skips the super call.
        if (!entity.isAnimating() && !entity.isClientPredicting() && phase == CalamitousSlashEntity.PHASE_IDLE) {
            // Trail alpha falls as transition rises. For example, transition 0.75 leaves 0.25, and
            // anything at or below 0.002 draws nothing.
            float trailAlpha = 1.0F - Mth.m_14036_(entity.getTransition(), 0.0F, 1.0F);
            if (trailAlpha > 0.002F) {
                drawTrail(entity, poseStack, buffer, progress, mirror, trailAlpha, packedLight);
            }
            return;
        }

        // Example: progress 0.05 gives 0.05 / 0.1 = 0.5. From progress 0.1 on, alpha is 1.
        float alpha = Mth.m_14036_(progress / SLASH_FADE_IN, 0.0F, 1.0F);
        // In the fade-out phase, transition 0.4 scales alpha by 0.6.
        if (phase == CalamitousSlashEntity.PHASE_FADE_OUT) {
            alpha *= 1.0F - transition;
        }
        drawSlash(entity, poseStack, buffer, mirror, progress, alpha, packedLight, true);

        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Issues every pass in a fixed order. The additive glow, blade and bursts come before the
     * trail and the translucent card.
     */
    private void drawSlash(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            boolean mirror, float progress, float alphaScale, int packedLight, boolean withTrail) {
        // Nearly invisible slashes emit no vertices.
        if (alphaScale <= 0.002F) {
            return;
        }
        drawGlow(entity, poseStack, buffer, packedLight, progress, mirror, alphaScale);
        drawEnergyBlade(entity, poseStack, buffer, progress, mirror, alphaScale);
        drawFireworkBurst(entity, poseStack, buffer, progress, mirror, alphaScale, packedLight);
        if (withTrail) {
            drawTrail(entity, poseStack, buffer, progress, mirror, alphaScale, packedLight);
        }
        // The card's buffer is fetched after the other passes, which switch the shared buffer to their own types.
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityTranslucentNoDepth(TEXTURE, true));
        drawCard(entity, poseStack, vc, progress, BODY_ALPHA * alphaScale, mirror, packedLight);
    }

    /**
     * Builds a tapering, noise-edged blade along the card diagonal from (0, -WID) to (LEN, WID).
     * It uses three depth layers, each with two half-width strips and aura fringes.
     */
    private void drawEnergyBlade(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            float progress, boolean mirror, float alphaScale) {
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(PLUME_TEX, true));
        Matrix4f m = setupCardPose(entity, poseStack, progress, mirror);

        // The blade runs along the diagonal of the card rectangle, whose direction is (LEN,
        // 2·WID).
        float dx = LEN, dy = WID * 2.0F;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length diagonal would divide by zero. The early return still pairs the
        // setupCardPose call with m_85849_.
        if (len < 0.0001F) {
            poseStack.m_85849_();
            return;
        }
        dx /= len;
        dy /= len;
        // (px, py) is the in-plane unit perpendicular to the blade, used to offset the edges.
        final float px = -dy, py = dx;
        final float rootHalf = BLADE_ROOT_WIDTH_RATIO * len;
        final float halfThick = THICKNESS * BLADE_THICK_SCALE;
        // Noise offsets come from the entity id and the level value divided by the reseed period.
        // Every frame within one step sees the same offsets.
        long reseedStep = entity.m_9236_().m_46467_() / BLADE_NOISE_RESEED_TICKS;
        Random seedRnd = new Random(entity.m_19879_() * 341873128712L + reseedStep * 132897987541L);
        bladeNoiseSeedY = seedRnd.nextFloat() * 128.0F;
        bladeNoiseSeedZ = seedRnd.nextFloat() * 128.0F;

        // Seeded only by entity id, so a given entity's flare stations never move. Station s falls
        // in [0.10 + 0.2s, 0.30 + 0.2s); for example, s = 0 lies in [0.10, 0.30).
        Random stationRnd = new Random(entity.m_19879_() * 918273645L);
        for (int s = 0; s < BLADE_FLARES; s++) {
            bladeFlareT[s] = 0.10F + 0.80F * (s + stationRnd.nextFloat()) / BLADE_FLARES;
        }
        // Seconds of wall clock modulo 100, times 0.9. The phase climbs to 90 and restarts every
        // 100 seconds.
        final float phase = ((System.currentTimeMillis() % 100000L) / 1000.0F) * BLADE_NOISE_FLOW;
        // Face normals point along +z or -z in card space depending on mirror. Back faces use the
        // opposite sign.
        final float nz = mirror ? -1.0F : 1.0F;
        final float[] section = new float[3];

        for (int layer = 0; layer < BLADE_LAYERS; layer++) {
            float zf = layer / (float) (BLADE_LAYERS - 1);
            float layerZ = (zf - 0.5F) * 2.0F;
            boolean coreLayer = Math.abs(layerZ) < 0.25F;
            // The core keeps the full alphaScale. Each shell gets 0.5 × 0.65 = 0.325 of it.
            float layerAlpha = alphaScale * (coreLayer ? 1.0F : 0.50F)
                    * Mth.m_14179_(Math.abs(zf - 0.5F) * 2.0F, 1.0F, 0.65F);

            for (int i = 0; i < BLADE_SEG; i++) {
                float t0 = i / (float) BLADE_SEG;
                float t1 = (i + 1) / (float) BLADE_SEG;

                if (coreLayer && t0 >= BLADE_CORE_LENGTH) {
                    continue;
                }
                // Linear taper: at t = 0.5 the half-width is half of rootHalf. Segments thinner
                // than 0.002 at both ends are skipped.
                float hw0 = rootHalf * (1.0f - t0), hw1 = rootHalf * (1.0f - t1);
                if (hw0 <= 0.002f && hw1 <= 0.002f) {
                    continue;
                }
                float a0 = layerAlpha * (float) Math.pow((1.0f - t0), BLADE_EXTINCTION_FALLOFF);
                float a1 = layerAlpha * (float) Math.pow((1.0f - t1), BLADE_EXTINCTION_FALLOFF);

                // Shell colour is taken at the segment midpoint. The core is near white
                // regardless.
                sectionEdgeColor(0.5f * (t0 + t1), section);
                float cr = coreLayer ? 1.00f : section[0];
                float cg = coreLayer ? 0.96f : section[1];
                float cb = coreLayer ? 1.00f : section[2];

                // Points on the blade centreline at t0 and t1. The diagonal starts at y = -WID,
                // the corner that setupCardPose places on the pivot.
                float cx0 = dx * len * t0, cy0 = -WID + dy * len * t0;
                float cx1 = dx * len * t1, cy1 = -WID + dy * len * t1;
                // The centreline gets face noise too, at 40% strength, so the strip is not flat
                // between its edges.
                float zin0 = layerZ * halfThick + faceDisplacement(t0, 0, phase, halfThick) * 0.4F;
                float zin1 = layerZ * halfThick + faceDisplacement(t1, 0, phase, halfThick) * 0.4F;

                // side -1 and +1 build the two halves of the blade, each a strip from the
                // centreline to its displaced edge.
                for (int side = -1; side <= 1; side += 2) {

                    // Outline noise is applied before the core shrink, so the core follows the
                    // same jagged edge at 60% width.
                    float ew0 = hw0 + outlineDisplacement(t0, side, hw0, phase);
                    float ew1 = hw1 + outlineDisplacement(t1, side, hw1, phase);
                    if (coreLayer) {
                        ew0 *= BLADE_CORE_SCALE;
                        ew1 *= BLADE_CORE_SCALE;
                    }
                    float ze0 = layerZ * halfThick + faceDisplacement(t0, side, phase, halfThick);
                    float ze1 = layerZ * halfThick + faceDisplacement(t1, side, phase, halfThick);

                    // Front face quad: centre, edge, next edge, next centre.
                    add(vc, m, cx0, cy0, zin0, 0.5f, 0.5f, a0, FULL_BRIGHT, cr, cg, cb, 0, 0, nz);
                    add(vc, m, cx0 + px * ew0 * side, cy0 + py * ew0 * side, ze0, 0.5f, 0.5f, a0, FULL_BRIGHT, cr, cg,
                            cb, 0, 0, nz);
                    add(vc, m, cx1 + px * ew1 * side, cy1 + py * ew1 * side, ze1, 0.5f, 0.5f, a1, FULL_BRIGHT, cr, cg,
                            cb, 0, 0, nz);
                    add(vc, m, cx1, cy1, zin1, 0.5f, 0.5f, a1, FULL_BRIGHT, cr, cg, cb, 0, 0, nz);

                    // The same quad in reverse order with the flipped normal, so the strip shows
                    // from both sides.
                    add(vc, m, cx1, cy1, zin1, 0.5f, 0.5f, a1, FULL_BRIGHT, cr, cg, cb, 0, 0, -nz);
                    add(vc, m, cx1 + px * ew1 * side, cy1 + py * ew1 * side, ze1, 0.5f, 0.5f, a1, FULL_BRIGHT, cr, cg,
                            cb, 0, 0, -nz);
                    add(vc, m, cx0 + px * ew0 * side, cy0 + py * ew0 * side, ze0, 0.5f, 0.5f, a0, FULL_BRIGHT, cr, cg,
                            cb, 0, 0, -nz);
                    add(vc, m, cx0, cy0, zin0, 0.5f, 0.5f, a0, FULL_BRIGHT, cr, cg, cb, 0, 0, -nz);

                    // Each aura ring is a quad from the edge out to ew × grow. Alpha is aa at the
                    // inner edge and 0.6·aa at the outer edge, in both windings.
                    for (int k = 1; k <= BLADE_AURA_LAYERS; k++) {
                        float grow = 1.0f + BLADE_AURA_GROW_STEP * k;
                        float aw0 = ew0 * grow, aw1 = ew1 * grow;
                        // For k = 1: grow 1.3, exp(-0.3) ≈ 0.741, and the layer factor is about
                        // 0.767, so aa ≈ 0.4 × 0.741 × 0.767 ≈ 0.23 of alphaScale.
                        float aa = alphaScale * BLADE_AURA_ALPHA
                                * (float) Math.exp(-(grow - 1.0f) / BLADE_AURA_FALLOFF)
                                * Mth.m_14179_(k / (float) BLADE_AURA_LAYERS, 1.0F, 0.30F);

                        add(vc, m, cx0 + px * ew0 * side, cy0 + py * ew0 * side, ze0, 0.5f, 0.5f, aa, FULL_BRIGHT, cr,
                                cg, cb, 0, 0, nz);
                        add(vc, m, cx0 + px * aw0 * side, cy0 + py * aw0 * side, ze0, 0.5f, 0.5f, aa * 0.6f, FULL_BRIGHT,
                                cr, cg, cb, 0, 0, nz);
                        add(vc, m, cx1 + px * aw1 * side, cy1 + py * aw1 * side, ze1, 0.5f, 0.5f, aa * 0.6f, FULL_BRIGHT,
                                cr, cg, cb, 0, 0, nz);
                        add(vc, m, cx1 + px * ew1 * side, cy1 + py * ew1 * side, ze1, 0.5f, 0.5f, aa, FULL_BRIGHT, cr,
                                cg, cb, 0, 0, nz);

                        add(vc, m, cx1 + px * ew1 * side, cy1 + py * ew1 * side, ze1, 0.5f, 0.5f, aa, FULL_BRIGHT, cr,
                                cg, cb, 0, 0, -nz);
                        add(vc, m, cx1 + px * aw1 * side, cy1 + py * aw1 * side, ze1, 0.5f, 0.5f, aa * 0.6f, FULL_BRIGHT,
                                cr, cg, cb, 0, 0, -nz);
                        add(vc, m, cx0 + px * aw0 * side, cy0 + py * aw0 * side, ze0, 0.5f, 0.5f, aa * 0.6f, FULL_BRIGHT,
                                cr, cg, cb, 0, 0, -nz);
                        add(vc, m, cx0 + px * ew0 * side, cy0 + py * ew0 * side, ze0, 0.5f, 0.5f, aa, FULL_BRIGHT, cr,
                                cg, cb, 0, 0, -nz);
                    }
                }
            }
        }
        // Closes the pose opened by setupCardPose at the top of this method.
        poseStack.m_85849_();
    }

    /**
     * Splits the blade into three colour sections with soft borders 0.10 wide. Below about 0.283
     * it gives EDGE[0], from 0.383 to 0.617 EDGE[1], and above 0.717 EDGE[2].
     */
    private static void sectionEdgeColor(float t, float[] out) {
        float f = Mth.m_14036_(t, 0.0f, 1.0f);
        float k12 = smoothBand(f, 1.0f / 3.0f);
        float k23 = smoothBand(f, 2.0f / 3.0f);
        out[0] = Mth.m_14179_(k23, Mth.m_14179_(k12, EDGE_R[0], EDGE_R[1]), EDGE_R[2]);
        out[1] = Mth.m_14179_(k23, Mth.m_14179_(k12, EDGE_G[0], EDGE_G[1]), EDGE_G[2]);
        out[2] = Mth.m_14179_(k23, Mth.m_14179_(k12, EDGE_B[0], EDGE_B[1]), EDGE_B[2]);
    }

    /**
     * Returns 0 up to boundary - 0.05 and 1 from boundary + 0.05, with a smooth ramp between.
     */
    private static float smoothBand(float f, float boundary) {
        return smoothstep01((f - (boundary - 0.05f)) / 0.10f);
    }

    /**
     * Mixes a coarse and a detail layer of sine noise that drift with phase. The result is mapped
     * to -1..1 and amplified 2.2×, then limited to ±1, so the output often sits flat at the
     * extremes. across01 receives -1, 0 or 1, so each edge and the centreline read different rows.
     */
    private static float bladeNoise(float along01, float across01, float phase) {
        float ny = along01 * BLADE_NOISE_CELLS + bladeNoiseSeedY;
        float nz = across01 * BLADE_NOISE_SPAN_CELLS + bladeNoiseSeedZ;
        float coarse = smoothNoise2(ny - phase * 1.35f, nz + phase * 0.11f);
        float detail = smoothNoise2(ny * 2.03f - phase * 2.74f + 17.1f, nz * 2.03f + phase * 0.23f + 9.2f);
        float centered = (coarse * 0.72f + detail * 0.28f) * 2.0f - 1.0f;
        return Mth.m_14036_(centered * 2.2f, -1.0f, 1.0f);
    }

    /**
     * Three sines with amplitudes 1, 0.5 and 0.25 sum to a value in ±1.75. Halving and adding 0.5
     * gives -0.375 to 1.375, which is then limited to 0..1.
     */
    private static float smoothNoise2(float x, float y) {
        float v = (float) Math.sin(x + y * 2.7f + 0.70f) + 0.5f * (float) Math.sin(x * 2.3f - y * 1.7f + 2.10f)
                + 0.25f * (float) Math.sin(x * 4.1f + y * 3.3f + 4.40f);
        return Mth.m_14036_(v * 0.5f + 0.5f, 0.0f, 1.0f);
    }

    /**
     * Cubic smoothstep on an input limited to 0..1: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
     */
    private static float smoothstep01(float x) {
        float k = Mth.m_14036_(x, 0.0f, 1.0f);
        return k * k * (3.0f - 2.0f * k);
    }

    /**
     * Edge offset for a blade side, scaled by the local half-width and zero at the root. Positive
     * noise pushes out with a 0.7 power; negative noise pulls in linearly.
     */
    private static float outlineDisplacement(float along01, int side, float localHalf, float phase) {
        float rootMask = smoothstep01(along01 / BLADE_ROOT_MASK);
        if (rootMask <= 0.0f || localHalf <= 0.0f) {
            return 0.0f;
        }
        // Flare gain is at most 1.55, so the worst pull is 1.55 × 0.20 = 0.31 of localHalf and an
        // edge never crosses the centreline. At a flare peak with noise 1, the push is 1.55^0.7 ×
        // 0.55 ≈ 0.75 of localHalf.
        float n = bladeNoise(along01, side, phase) * flareGain(along01);
        float d;
        if (n >= 0.0f) {
            d = (float) Math.pow(n, 0.70f) * BLADE_OUTLINE_OUTWARD * localHalf;
        } else {
            d = n * BLADE_OUTLINE_INWARD * localHalf;
        }
        return d * rootMask;
    }

    /**
     * Depth offset of up to ±0.5 × halfThick, masked at the root like the outline.
     */
    private static float faceDisplacement(float along01, int acrossSign, float phase, float halfThick) {
        float rootMask = smoothstep01(along01 / BLADE_ROOT_MASK);
        if (rootMask <= 0.0f) {
            return 0.0f;
        }
        return bladeNoise(along01, acrossSign, phase) * halfThick * BLADE_FACE_AMPLITUDE * rootMask;
    }

    /**
     * Sums Gaussians around the flare stations and caps the sum at 1. The result runs from 1 far
     * from any station to 1.55 at a station.
     */
    private static float flareGain(float t) {
        float sum = 0.0f;
        for (int s = 0; s < BLADE_FLARES; s++) {
            float d = (t - bladeFlareT[s]) / BLADE_FLARE_SIGMA;
            sum += (float) Math.exp(-(d * d));
        }
        return 1.0f + BLADE_FLARE_GAIN * Math.min(1.0f, sum);
    }

    /**
     * Draws short needles from every live burst site of this entity. Each needle uses the card
     * pose taken at the site's own progress, so needles stay where the sword was when the site was
     * recorded.
     */
    private void drawFireworkBurst(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            float progress, boolean mirror, float alphaScale, int packedLight) {
        Trail trail = TRAILS.get(entity.m_19879_());
        if (trail == null || trail.bursts.isEmpty()) {
            return;
        }
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(FIREWORK_STREAK_TEX, true));

        long now = System.currentTimeMillis();
        // The blade diagonal direction in card space, used as the mean needle aim.
        Vec3 radialOut = new Vec3(LEN, WID * 2.0F, 0.0).m_82541_();

        for (BurstSite site : trail.bursts) {
            // Age as a fraction of BURST_LIFE_MS from the site's wall-clock time. Out-of-range
            // sites are skipped here; updateTrail removes expired ones.
            float age = (float) (now - site.timeMs) / (float) BURST_LIFE_MS;
            if (age < 0.0f || age >= 1.0f) {
                continue;
            }
            // Seeded per site, so each frame redraws identical needles. The order and number of
            // rnd calls below must stay the same or layouts shift between frames.
            Random rnd = new Random(site.seed);
            float fade = 1.0f - age;
            fade = fade * fade;
            // fade is (1 - age)², for example 0.25 at age 0.5. grow rises from 0.45 to 1.0 over
            // the life of the site.
            float grow = 0.45f + 0.55f * age;

            for (int k = 0; k < BURST_NEEDLES_PER_SITE; k++) {
                // The root lies on the blade diagonal at fraction rad, matching the blade's
                // centreline.
                float rad = BURST_RADIUS_MIN + rnd.nextFloat() * (BURST_RADIUS_MAX - BURST_RADIUS_MIN);
                Vec3 rootBase = new Vec3(LEN * rad, -WID + WID * 2.0F * rad, 0.0);
                Vec3 dir = BoltVfx.spreadDirRange(radialOut, rnd, (float) Math.toRadians(NEEDLE_AIM_MIN_DEGREES),
                        (float) Math.toRadians(NEEDLE_AIM_MAX_DEGREES));
                // The needle's width axis is the cross product of dir with a random vector. It
                // falls back to the card z axis, and the needle is dropped if that is also
                // parallel to dir.
                Vec3 side = dir.m_82537_(
                        new Vec3(rnd.nextDouble() - 0.5, rnd.nextDouble() - 0.5, rnd.nextDouble() - 0.5));
                if (side.m_82556_() < 1e-6) {
                    side = dir.m_82537_(new Vec3(0, 0, 1));
                }
                if (side.m_82556_() < 1e-6) {
                    continue;
                }
                side = side.m_82541_();

                float purple = 0.5f + 0.5f * rnd.nextFloat();
                float tr = Mth.m_14179_(purple, NEEDLE_MAGENTA_R, NEEDLE_PURPLE_R);
                float tg = Mth.m_14179_(purple, NEEDLE_MAGENTA_G, NEEDLE_PURPLE_G);
                float tb = Mth.m_14179_(purple, NEEDLE_MAGENTA_B, NEEDLE_PURPLE_B);

                // Needles farther out are longer: at rad 1 the factor is 1.3, at rad 0.06 about
                // 0.6.
                float lenS = FIREWORK_LEN_MIN + rnd.nextFloat() * (FIREWORK_LEN_MAX - FIREWORK_LEN_MIN);
                lenS *= grow * (0.55f + 0.75f * rad)
                        * ((rnd.nextFloat() < 0.5f) ? FIREWORK_DETAIL_OCTAVE : FIREWORK_COARSE_OCTAVE);
                float halfW = BoltVfx.needleHalfWidth(lenS) * (0.85f + 0.30f * rnd.nextFloat());

                // Sideways bend of up to ±12% of the needle length.
                float bow = (rnd.nextFloat() * 2.0f - 1.0f) * lenS * FIREWORK_BOW_SCALE;

                float a = alphaScale * fade * (0.55f + 0.45f * rnd.nextFloat());

                // The root drifts outward along dir by up to 18% of the needle length as the site
                // ages.
                Vec3 root = rootBase.m_82549_(dir.m_82490_(lenS * 0.18f * age));

                // A separate pose per needle, paired right after renderNeedle.
                Matrix4f m = setupCardPose(entity, poseStack, site.progress, mirror);
                BoltVfx.renderNeedle(vc, m, Vec3.f_82478_, root, dir, side, lenS, bow, halfW, NEEDLE_MAGENTA_R,
                        NEEDLE_MAGENTA_G, NEEDLE_MAGENTA_B, tr, tg, tb, a);
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Updates this entity's TRAILS entry and returns progress smoothed by partialTick. It records
     * trail samples and burst sites along the way and removes stale entries for every entity.
     */
    private static float updateTrail(CalamitousSlashEntity entity, float rawProgress, float partialTick,
            boolean mirror) {
        long now = System.currentTimeMillis();
        Trail trail = TRAILS.computeIfAbsent(entity.m_19879_(), k -> new Trail());
        trail.lastUpdateMs = now;

        // A mirror flip or a drop of more than 0.5 in raw progress starts a new swing, so the old
        // history is discarded.
        if (trail.mirror != mirror || rawProgress < trail.lastProgress - 0.5F) {
            trail.mirror = mirror;
            trail.samples.clear();
            trail.bursts.clear();
            trail.burstLastProgress = -1.0F;
            trail.initialized = false;
        }

        // On first use, both stored values equal rawProgress, so smoothing starts without a jump.
        // Afterwards they shift only when raw progress actually changes.
        if (!trail.initialized) {
            trail.initialized = true;
            trail.prevProgress = rawProgress;
            trail.lastProgress = rawProgress;
        } else if (rawProgress != trail.lastProgress) {
            trail.prevProgress = trail.lastProgress;
            trail.lastProgress = rawProgress;
        }
        // Blends the previous and latest raw values by partialTick. For example, prev 0.40, last
        // 0.50 and partialTick 0.3 give 0.43.
        float smooth = Mth.m_14179_(partialTick, trail.prevProgress, trail.lastProgress);

        TrailSample prevLast = trail.samples.peekLast();
        // A jump from above 0.6 to below 0.2 is treated as a restarted swing that the 0.5 test
        // above missed after smoothing.
        if (prevLast != null && prevLast.progress > 0.60F && smooth < 0.20F) {
            trail.samples.clear();
            trail.bursts.clear();
            trail.burstLastProgress = -1f;
        }

        // A sample is added only when the interval has passed and progress moved at least
        // TRAIL_MIN_STEP. A still sword records no new samples.
        if (now - trail.lastSampleMs >= TRAIL_SAMPLE_INTERVAL_MS) {
            if (trail.samples.isEmpty() || Math.abs(smooth - trail.samples.peekLast().progress) >= TRAIL_MIN_STEP) {
                trail.lastSampleMs = now;
                trail.samples.addLast(new TrailSample(smooth, now));
            }
        }

        // Expired samples are removed first, then the count is capped at 72, both from the oldest
        // end.
        while (!trail.samples.isEmpty() && now - trail.samples.peekFirst().timeMs > TRAIL_DURATION_MS) {
            trail.samples.removeFirst();
        }
        while (trail.samples.size() > TRAIL_MAX_SAMPLES) {
            trail.samples.removeFirst();
        }

        // Sites are spaced by progress distance, not by time. Each site's seed mixes the entity id
        // with the current milliseconds.
        if (trail.burstLastProgress < 0f || Math.abs(smooth - trail.burstLastProgress) >= BURST_PROGRESS_STEP) {
            trail.burstLastProgress = smooth;
            trail.bursts.addLast(new BurstSite(smooth, now, entity.m_19879_() * 7919L + now));
            while (trail.bursts.size() > BURST_MAX_SITES) {
                trail.bursts.removeFirst();
            }
        }
        while (!trail.bursts.isEmpty() && now - trail.bursts.peekFirst().timeMs > BURST_LIFE_MS) {
            trail.bursts.removeFirst();
        }

        // Runs on every call and scans all entries. An entity not rendered for TRAIL_CLEANUP_MS
        // loses its history.
        TRAILS.entrySet().removeIf(e -> now - e.getValue().lastUpdateMs > TRAIL_CLEANUP_MS);
        return smooth;
    }

    /**
     * Draws fading copies of the sword along the recorded sample path, adding three interpolated
     * copies inside each gap.
     */
    private void drawTrail(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            float currentProgress, boolean mirror, float alphaScale, int packedLight) {
        Trail trail = TRAILS.get(entity.m_19879_());
        if (trail == null || trail.samples.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Copied to a list for indexed access to the following sample.
        ArrayList<TrailSample> list = new ArrayList<>(trail.samples);

        for (int i = 0; i < list.size(); i++) {
            TrailSample sample = list.get(i);
            TrailSample next = (i + 1) < list.size() ? list.get(i + 1) : null;

            // Quarter of the gap to the next sample. The last sample assumes a gap of 0.03, giving
            // 0.0075.
            float dProgress = (next != null ? Math.abs(next.progress - sample.progress) : 0.03f)
                    / TRAIL_SAMPLE_MULTIPLIER;

            drawTrailAt(entity, poseStack, buffer, sample.progress, dProgress, sample.timeMs, now, currentProgress,
                    mirror, alphaScale, packedLight);

            if (next != null) {
                // With a multiplier of 4, the copies sit at 1/4, 2/4 and 3/4 of the gap, with
                // times interpolated at the same fractions.
                for (int k = 1; k < TRAIL_SAMPLE_MULTIPLIER; k++) {
                    float f = k / (float) TRAIL_SAMPLE_MULTIPLIER;
                    float p = Mth.m_14179_(f, sample.progress, next.progress);
                    long t = sample.timeMs + (long) ((next.timeMs - sample.timeMs) * f);
                    drawTrailAt(entity, poseStack, buffer, p, dProgress, t, now, currentProgress, mirror, alphaScale,
                            packedLight);
                }
            }
        }
    }

    /**
     * Draws one trail copy: a coloured band wedge, a faint sword card, and three additive edge
     * shells.
     */
    private void drawTrailAt(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            float progress, float dProgress, long timeMs, long now, float currentProgress, boolean mirror,
            float alphaScale, int packedLight) {
        // Copies within 0.004 of the live progress are skipped so they do not overlap the current
        // sword.
        if (Math.abs(progress - currentProgress) < 0.004F) {
            return;
        }
        // Copies fade quadratically with age. At age 0.5, perCard = 0.5 × 0.25 × alphaScale / 4 ≈
        // 0.031 × alphaScale.
        float age = (float) (now - timeMs) / (float) TRAIL_DURATION_MS;
        float fade = 1.0f - Mth.m_14036_(age, 0.0F, 1.0F);
        if (fade <= 0.0F) {
            return;
        }
        fade = fade * fade;
        float perCard = TRAIL_MAX_ALPHA * fade * alphaScale / TRAIL_SAMPLE_MULTIPLIER;

        // Band alpha is 0.7 of perCard, the card 2.5 times, and each edge shell 2.6 times.
        drawTrailBand(entity, poseStack,
                buffer.m_6299_(ModRenderTypes.entityTranslucentNoDepth(ProjectileTrail.CIRCLE_TEX, true)),
                progress, dProgress, perCard * TRAIL_BAND_ALPHA_FACTOR, mirror, packedLight);

        drawCardInternal(entity, poseStack, buffer.m_6299_(ModRenderTypes.entityTranslucentNoDepth(TEXTURE, true)),
                progress, perCard * TRAIL_SWORD_ALPHA_FACTOR, packedLight, 0.0F, false, 1.0F, 1.0F, 1.0F, true, mirror);

        VertexConsumer edgeVc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEXTURE, true));
        float[] edge = new float[3];
        for (int i = 0; i < TRAIL_EDGE_LAYERS; i++) {
            // Shell i takes edgeColor at 0, 0.5 and 1 and grows by 0.06, 0.13 and 0.20.
            edgeColor(i / (float) Math.max(1, TRAIL_EDGE_LAYERS - 1), edge);
            float grow = TRAIL_EDGE_GROW_INNER + i * TRAIL_EDGE_GROW_STEP;
            drawCardInternal(entity, poseStack, edgeVc, progress, perCard * TRAIL_EDGE_ALPHA_FACTOR, packedLight, grow,
                    true, edge[0], edge[1], edge[2], true, mirror);
        }
    }

    /**
     * Stacks seven additive, enlarged, tinted copies of the card around the sword.
     */
    private void drawGlow(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, float progress, boolean mirror, float alphaScale) {
        VertexConsumer glowVc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEXTURE, true));
        float[] c = new float[3];
        // Drawn from the largest and faintest shell inward.
        for (int layer = GLOW_LAYERS; layer >= 1; layer--) {
            float grow = layer * GLOW_STEP;
            float f = layer / (float) GLOW_LAYERS;
            edgeColor(f, c);
            // Outermost layer (f = 1): 0.10. Innermost (f = 1/7): 0.10 + (6/7)^1.6 × 1.15 ≈ 1.0.
            // Both are scaled by alphaScale.
            float alpha = (0.10F + (float) Math.pow(1.0F - f, 1.6F) * 1.15F) * alphaScale;
            drawColoredCard(entity, poseStack, glowVc, progress, alpha, grow, c[0], c[1], c[2], mirror, packedLight);
        }
    }

    private void drawEdgeFlow(CalamitousSlashEntity entity, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, float progress, boolean mirror, float alphaScale) {
        VertexConsumer flowVc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEXTURE, true));
        float time = (System.currentTimeMillis() % 100000L) / 1000.0F;
        Matrix4f m = setupCardPose(entity, poseStack, progress, mirror);
        emitFlowBand(flowVc, m, EDGE_FLOW_GROW_INNER, EDGE_FLOW_ALPHA * alphaScale, time, packedLight, mirror);
        emitFlowBand(flowVc, m, EDGE_FLOW_GROW_OUTER, EDGE_FLOW_ALPHA * EDGE_FLOW_OUTER_FACTOR * alphaScale, time,
                packedLight, mirror);
        poseStack.m_85849_();
    }

    private static void emitFlowBand(VertexConsumer vc, Matrix4f m, float grow, float alpha, float time,
            int packedLight, boolean mirror) {
        float wPad = WID * grow;
        float lPad = LEN * grow;
        float x0 = -lPad;
        float x1 = LEN + lPad;
        float y0 = -WID - wPad;
        float y1 = WID + wPad;
        float layerAlpha = alpha / EDGE_FLOW_THICK_LAYERS;
        float nz = mirror ? -1.0F : 1.0F;
        for (int layer = 0; layer < EDGE_FLOW_THICK_LAYERS; layer++) {
            float z = ((layer / (float) (EDGE_FLOW_THICK_LAYERS - 1)) - 0.5F) * THICKNESS;
            for (int i = 0; i < EDGE_FLOW_SEGMENTS; i++) {
                float t0 = i / (float) EDGE_FLOW_SEGMENTS;
                float t1 = (i + 1) / (float) EDGE_FLOW_SEGMENTS;
                float a0 = layerAlpha * flowStrength(t0, time);
                float a1 = layerAlpha * flowStrength(t1, time);
                if (a0 <= 0.002F && a1 <= 0.002F) {
                    continue;
                }
                float xa = x0 + (x1 - x0) * t0;
                float xb = x0 + (x1 - x0) * t1;

                add(vc, m, xa, y0, z, t0, 1.0F, a0, packedLight, FLOW_R, FLOW_G, FLOW_B, 0, 0, nz);
                add(vc, m, xa, y1, z, t0, 0.0F, a0, packedLight, FLOW_R, FLOW_G, FLOW_B, 0, 0, nz);
                add(vc, m, xb, y1, z, t1, 0.0F, a1, packedLight, FLOW_R, FLOW_G, FLOW_B, 0, 0, nz);
                add(vc, m, xb, y0, z, t1, 1.0F, a1, packedLight, FLOW_R, FLOW_G, FLOW_B, 0, 0, nz);
            }
        }
    }

    private static float flowStrength(float t, float time) {
        float phase = (t * EDGE_FLOW_BANDS - time * EDGE_FLOW_SPEED) * 6.2831855F;
        float s = 0.5F + 0.5F * (float) Math.sin(phase);
        return (float) Math.pow(s, EDGE_FLOW_SHARPNESS);
    }

    /**
     * Plain white, untinted card with uniform alpha.
     */
    private void drawCard(CalamitousSlashEntity entity, PoseStack poseStack, VertexConsumer vc, float progress,
            float alpha, boolean mirror, int packedLight) {
        drawCardInternal(entity, poseStack, vc, progress, alpha, packedLight, 0.0F, false, 1.0F, 1.0F, 1.0F, false,
                mirror);
    }

    /**
     * Draws a fan wedge along the blade diagonal whose width grows with distance from the root. It
     * covers the angle swept between trail copies.
     */
    private void drawTrailBand(CalamitousSlashEntity entity, PoseStack poseStack, VertexConsumer vc, float progress,
            float dProgress, float alpha, boolean mirror, int packedLight) {
        Matrix4f m = setupCardPose(entity, poseStack, progress, mirror);

        float dx = LEN, dy = WID * 2.0F;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.0001F) {
            poseStack.m_85849_();
            return;
        }
        dx /= len;
        dy /= len;
        final float px = -dy, py = dx;
        final float nz = mirror ? -1.0F : 1.0F;
        final float hz = THICKNESS * BAND_THICK_SCALE;

        // progress maps to 180°, so dProgress × π is the angle swept. For dProgress 0.0075: ang ≈
        // 0.0236 × 1.8 ≈ 0.042 rad, and at the tip, with length 28.28, the half-width w ≈ 0.6.
        float ang = Math.max(0.004F, Math.abs(dProgress) * 3.1415927f) * BAND_ANGULAR_OVERLAP;
        float[] c = new float[3];

        for (int i = 0; i < BAND_RADIAL_STEPS; i++) {
            float f0 = i / (float) BAND_RADIAL_STEPS;
            float f1 = (i + 1) / (float) BAND_RADIAL_STEPS;
            float r0 = Mth.m_14179_(f0, BAND_INNER_FRAC, BAND_OUTER_FRAC);
            float r1 = Mth.m_14179_(f1, BAND_INNER_FRAC, BAND_OUTER_FRAC);

            bandColor(f0, c);
            float cr0 = c[0], cg0 = c[1], cb0 = c[2];
            bandColor(f1, c);
            float cr1 = c[0], cg1 = c[1], cb1 = c[2];

            // Alpha rises toward the tip: at the root it is 0.35 × 0.55 ≈ 0.19 of alpha, at the
            // tip the full alpha.
            float a0 = alpha * Mth.m_14179_(f0, 0.35F, 1.0F) * Mth.m_14179_(f0, 0.55F, 1.0F);
            float a1 = alpha * Mth.m_14179_(f1, 0.35F, 1.0F) * Mth.m_14179_(f1, 0.55F, 1.0F);

            float ax0 = dx * len * r0, ay0 = -WID + dy * len * r0;
            float ax1 = dx * len * r1, ay1 = -WID + dy * len * r1;
            float w0 = 0.5f * (len * r0) * ang;
            float w1 = 0.5f * (len * r1) * ang;

            float x0a = ax0 - px * w0, y0a = ay0 - py * w0;
            float x0b = ax0 + px * w0, y0b = ay0 + py * w0;
            float x1a = ax1 - px * w1, y1a = ay1 - py * w1;
            float x1b = ax1 + px * w1, y1b = ay1 + py * w1;

            float v0 = f0, v1 = f1;
            // Front quad at +hz and back quad at -hz in reverse order with the opposite normal. v
            // follows the radial fraction.
            add(vc, m, x0a, y0a, hz, 0.5f, v0, a0, packedLight, cr0, cg0, cb0, 0, 0, nz);
            add(vc, m, x0b, y0b, hz, 0.5f, v0, a0, packedLight, cr0, cg0, cb0, 0, 0, nz);
            add(vc, m, x1b, y1b, hz, 0.5f, v1, a1, packedLight, cr1, cg1, cb1, 0, 0, nz);
            add(vc, m, x1a, y1a, hz, 0.5f, v1, a1, packedLight, cr1, cg1, cb1, 0, 0, nz);

            add(vc, m, x0a, y0a, -hz, 0.5f, v0, a0, packedLight, cr0, cg0, cb0, 0, 0, -nz);
            add(vc, m, x1a, y1a, -hz, 0.5f, v1, a1, packedLight, cr1, cg1, cb1, 0, 0, -nz);
            add(vc, m, x1b, y1b, -hz, 0.5f, v1, a1, packedLight, cr1, cg1, cb1, 0, 0, -nz);
            add(vc, m, x0b, y0b, -hz, 0.5f, v0, a0, packedLight, cr0, cg0, cb0, 0, 0, -nz);
        }
        poseStack.m_85849_();
    }

    /**
     * Piecewise-linear lookup across the five band stops. For t = 0.6: f = 2.4, so it blends stop
     * 2 toward stop 3 by 0.4. t = 1 lands exactly on the last stop.
     */
    private static void bandColor(float t, float[] out) {
        int n = BAND_R.length - 1;
        float f = Mth.m_14036_(t, 0.0f, 1.0f) * n;
        int i = Math.min(n - 1, (int) f);
        float k = f - i;
        out[0] = Mth.m_14179_(k, BAND_R[i], BAND_R[i + 1]);
        out[1] = Mth.m_14179_(k, BAND_G[i], BAND_G[i + 1]);
        out[2] = Mth.m_14179_(k, BAND_B[i], BAND_B[i + 1]);
    }

    /**
     * Same lookup across the three edge stops. t = 0.5 gives exactly EDGE[1].
     */
    private static void edgeColor(float t, float[] out) {
        float f = Mth.m_14036_(t, 0.0f, 1.0f) * (EDGE_R.length - 1);
        int i = Math.min(EDGE_R.length - 2, (int) f);
        float k = f - i;
        out[0] = Mth.m_14179_(k, EDGE_R[i], EDGE_R[i + 1]);
        out[1] = Mth.m_14179_(k, EDGE_G[i], EDGE_G[i + 1]);
        out[2] = Mth.m_14179_(k, EDGE_B[i], EDGE_B[i + 1]);
    }

    /**
     * Tinted card used by the glow shells, without tip weighting.
     */
    private void drawColoredCard(CalamitousSlashEntity entity, PoseStack poseStack, VertexConsumer vc, float progress,
            float alpha, float grow, float r, float g, float b, boolean mirror, int packedLight) {
        drawCardInternal(entity, poseStack, vc, progress, alpha, packedLight, grow, true, r, g, b, false, mirror);
    }

    /**
     * Draws the sword texture as a closed box of depth THICKNESS. It is limited to a short region
     * at the root, expanded by grow, and optionally tinted and fainter on the handle side.
     */
    private void drawCardInternal(CalamitousSlashEntity entity, PoseStack poseStack, VertexConsumer vc, float progress,
            float alpha, int packedLight, float grow, boolean tinted, float r, float g, float b, boolean tipWeighted,
            boolean mirror) {
        Matrix4f m = setupCardPose(entity, poseStack, progress, mirror);

        // Caps the textured body at 2.6 units. With LEN 20 the scale is 0.13, giving a 2.6 × 1.3
        // body. LEN at or below 2.6 uses the full card.
        float regionScale = Math.min(1.0F, PHANTOM_SWORD_LENGTH / Math.max(1.0F, LEN));
        float bodyLen = LEN * regionScale;
        float bodyWid = WID * regionScale;
        float wPad = bodyWid * grow;
        float lPad = bodyLen * grow;
        float x0 = -lPad;
        float x1 = bodyLen + lPad;
        // The box starts at y = -WID, the corner on the pivot, and extends 2·bodyWid upward, with
        // grow padding on every side.
        float y0 = -WID - wPad;
        float y1 = -WID + 2.0F * bodyWid + wPad;
        float cr = tinted ? r : 1.0F, cg = tinted ? g : 1.0F, cb = tinted ? b : 1.0F;
        // Tip weighting lowers only the y0 edge (v = 1) to 55% of alpha.
        float aHandle = tipWeighted ? alpha * TRAIL_HANDLE_ALPHA_FACTOR : alpha;
        float aTip = alpha;
        float nz = mirror ? -1.0F : 1.0F;
        float hz = THICKNESS * 0.5F;

        // Front and back faces; mirror flips which one carries the +z normal.
        add(vc, m, x0, y0, hz, 0.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, 0, nz);
        add(vc, m, x0, y1, hz, 0.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 0, nz);
        add(vc, m, x1, y1, hz, 1.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 0, nz);
        add(vc, m, x1, y0, hz, 1.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, 0, nz);

        add(vc, m, x0, y0, -hz, 0.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, 0, -nz);
        add(vc, m, x1, y0, -hz, 1.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, 0, -nz);
        add(vc, m, x1, y1, -hz, 1.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 0, -nz);
        add(vc, m, x0, y1, -hz, 0.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 0, -nz);

        // Four side faces close the slab along the y0, y1, x0 and x1 edges.
        add(vc, m, x0, y0, -hz, 0.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, -1, 0);
        add(vc, m, x1, y0, -hz, 1.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, -1, 0);
        add(vc, m, x1, y0, hz, 1.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, -1, 0);
        add(vc, m, x0, y0, hz, 0.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 0, -1, 0);
        add(vc, m, x0, y1, -hz, 0.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 1, 0);
        add(vc, m, x0, y1, hz, 0.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 1, 0);
        add(vc, m, x1, y1, hz, 1.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 1, 0);
        add(vc, m, x1, y1, -hz, 1.0f, 0.0f, aTip, packedLight, cr, cg, cb, 0, 1, 0);

        add(vc, m, x0, y0, -hz, 0.0f, 1.0f, aHandle, packedLight, cr, cg, cb, -1, 0, 0);
        add(vc, m, x0, y0, hz, 0.0f, 1.0f, aHandle, packedLight, cr, cg, cb, -1, 0, 0);
        add(vc, m, x0, y1, hz, 0.0f, 0.0f, aTip, packedLight, cr, cg, cb, -1, 0, 0);
        add(vc, m, x0, y1, -hz, 0.0f, 0.0f, aTip, packedLight, cr, cg, cb, -1, 0, 0);
        add(vc, m, x1, y0, -hz, 1.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 1, 0, 0);
        add(vc, m, x1, y1, -hz, 1.0f, 0.0f, aTip, packedLight, cr, cg, cb, 1, 0, 0);
        add(vc, m, x1, y1, hz, 1.0f, 0.0f, aTip, packedLight, cr, cg, cb, 1, 0, 0);
        add(vc, m, x1, y0, hz, 1.0f, 1.0f, aHandle, packedLight, cr, cg, cb, 1, 0, 0);
        poseStack.m_85849_();
    }

    /**
     * Computes the matrix for a card swept to the given progress. It is centred on the owner's
     * waist when the owner can be found, and the caller must pair it with m_85849_.
     */
    private static Matrix4f setupCardPose(CalamitousSlashEntity entity, PoseStack poseStack, float progress,
            boolean mirror) {
        poseStack.m_85836_();

        // When the owner UUID is missing or no matching player is found, the card stays at the
        // entity's own position.
        UUID ownerUuid = entity.getOwnerUUID();
        if (ownerUuid != null) {
            Player owner = entity.m_9236_().m_46003_(ownerUuid);
            if (owner != null) {
                Vec3 waist = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.55, 0.0);
                poseStack.m_85837_(waist.f_82479_ - entity.m_20185_(), waist.f_82480_ - entity.m_20186_(),
                        waist.f_82481_ - entity.m_20189_());
            }
        }

        // Applies the entity's two rotation angles before the sweep.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));

        // The sweep runs in the plane of e1, which is tilted 30° and mirrored in x, and the
        // card-space z axis e2.
        float tilt = (float) Math.toRadians(SLASH_TILT_DEGREES);
        float tc = (float) Math.cos(tilt), ts = (float) Math.sin(tilt);
        Vec3 e1 = new Vec3(mirror ? -tc : tc, ts, 0.0).m_82541_();
        Vec3 e2 = new Vec3(0.0, 0.0, 1.0);

        // Progress 0 points the card along e1, 0.5 along e2, and 1 along -e1, a half-turn sweep. w
        // stays perpendicular to d in the same plane.
        double theta = Math.toRadians(progress * 180.0);
        double sc = Math.cos(theta), sn = Math.sin(theta);
        Vec3 d = e1.m_82490_(sc).m_82549_(e2.m_82490_(sn)).m_82541_();
        Vec3 w = e2.m_82490_(sc).m_82549_(e1.m_82490_(-sn)).m_82541_();
        // n is perpendicular to both e1 and e2. With d and w this gives the three unit, mutually
        // perpendicular vectors that basis needs.
        Vec3 n = new Vec3(ts, mirror ? tc : -tc, 0.0).m_82541_();
        poseStack.m_252781_(basis(d, w, n));
        // Counter-rotates the card within the sweep frame, then shifts by WID so the card corner
        // (0, -WID) sits on the pivot.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-SLASH_TILT_DEGREES));
        poseStack.m_252880_(0.0F, WID, 0.0F);
        return poseStack.m_85850_().m_252922_();
    }

    /**
     * Builds a rotation from three orthonormal vectors used as matrix columns. Non-orthonormal
     * input would not give a valid rotation.
     */
    private static Quaternionf basis(Vec3 a, Vec3 b, Vec3 c) {
        Matrix3f m = new Matrix3f(
                new Vector3f((float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_),
                new Vector3f((float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_),
                new Vector3f((float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_));
        return new Quaternionf().setFromNormalized(m);
    }

    /**
     * Emits one vertex: position transformed by matrix, colour with alpha, UV, overlay, light, and
     * the normal as passed.
     */
    private static void add(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v,
            float alpha, int packedLight, float r, float g, float b, float nx, float ny, float nz) {
        vc.m_252986_(matrix, x, y, z).m_85950_(r, g, b, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight).m_5601_(nx, ny, nz).m_5752_();
    }

    /**
     * Answers true whatever frustum and coordinates are passed.
     */
    @Override
    public boolean m_5523_(CalamitousSlashEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    /**
     * The sword texture.
     */
    @Override
    public ResourceLocation m_5478_(CalamitousSlashEntity entity) {
        return TEXTURE;
    }
}
