package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.entity.CosmosArkScissorEntity;
import com.pridalio.toastsweapons.entity.CosmosArkThrownEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class CosmosArkChainRenderer {
    /**
     * Only static members; never instantiated.
     */
    private CosmosArkChainRenderer() {}

    private static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/vfx/circle.png");

    /** The spindle is painted with this texture's art. */
    private static final ResourceLocation THE_STARS_TEX = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/item/thestars.png");

    /** Segments of the straight tear chain between waist and scissor. */
    private static final int TEAR_CHAIN_PARTS = 7;

    /** Tear chain body palette, including black for contrast. */
    private static final int[] TEAR_CHAIN_COLORS = {
        0x2A4FD0, 0x14205C, 0x000000, 0x14205C
    };

    /** Halo colours of the stars along the tear chain. */
    private static final int[] TEAR_STAR_COLORS = {
        0x4E74E8, 0x2A4FD0, 0x14205C
    };

    /** Tear-chain translucency. */
    private static final float TEAR_CHAIN_ALPHA = 0.55F;
    private static final float GHOST_UV_DRIFT_U = 0.10F;
    private static final float GHOST_UV_DRIFT_V = 0.18F;
    private static final float GHOST_UV_DRIFT_MS = 9000F;

    /** Spindle peak half-width as a fraction of its length. */
    private static final double SPINDLE_BULGE_RATIO = 0.70D;
    /**
     * Cap on the spindle half-width in world units.
     */
    private static final double SPINDLE_BULGE_MAX = 12.0D;
    private static final int SPINDLE_AXIS_SEGMENTS = 24;
    /** UV window of the spindle texture. */
    private static final float GHOST_UV_AXIS_SPAN = 0.75F;
    private static final float GHOST_UV_CENTER_U = 0.5F;
    private static final float GHOST_UV_CENTER_V = 0.5F;
    /**
     * Smallest cross span of the texture window.
     */
    private static final float GHOST_UV_MIN_SPAN = 0.02F;
    private static final float GHOST_ALPHA = 1.0F;
    /** Tear-chain anchor below the waist. */
    private static final double CHAIN_START_DROP = 0.3D;

    /** Link length range (world units). */
    private static final double SPACING_MIN = 1.5D;
    private static final double SPACING_MAX = 2.0D;

    /** Angle range between successive links (degrees). */
    private static final double ANGLE_MIN = 90.0D;
    private static final double ANGLE_MAX = 175.0D;

    /** Star geometry. */
    private static final float NODE_SIZE = 0.12F;
    /** Rotating lens-flare rays. */
    private static final float RAY_LONG = 0.55F;
    private static final float RAY_SHORT = 0.26F;   // diagonal spikes
    private static final float RAY_HALF_WIDTH = 0.030F;
    private static final float NODE_TWIST = 34.0F;

    /** Ribbon half-width. */
    private static final float RIBBON_HALF_WIDTH = 0.05F;

    /** Sag at the span midpoint, as a fraction of the chain length. */
    private static final double SAG_RATIO = 0.05D;

    /** Node-count clamp. */
    private static final int MAX_NODES = 48;

    /** Base chain translucency. */
    private static final float CHAIN_ALPHA = 0.9F;

    /** Distance moved before the links fade out and are regenerated. */
    private static final double REGEN_MOVE = 1.0D;
    /**
     * Wall-clock durations of the fade-out and fade-in.
     */
    private static final long FADE_OUT_MS = 120L;
    private static final long FADE_IN_MS = 160L;
    /**
     * How long a state survives without its blade being drawn.
     */
    private static final long STATE_TTL_MS = 5_000L;
    private static final double MAX_LENGTH = 64.0D;
    /**
     * The search box is grown by this on every side.
     */
    private static final double SEARCH_RADIUS = 48.0D;

    /** Default star halo colour. */
    private static final int STAR_COLOR = 0xB8C7FF;

    private static final int CROSS_COLOR = 0xFFFFFF;

    /** Link body colours. */
    private static final int[] LINK_COLORS = {
            0xFF4FD8, 0x7CFFB2, 0xFFD34F, 0x4FD9FF,
            0xFF7CE0, 0xB0FF3F, 0xFF9A4F, 0x9A7CFF
    };

    /**
     * Fade and link state per blade, living until STATE_TTL_MS after its last draw.
     */
    private static final Map<Integer, Chain> CHAINS = new HashMap<>();

    private static final class Chain {
        double spacing = 1.75D;
        double zigzag = 0.40D;
        Vec3 swing = new Vec3(1, 0, 0);
        int seed = 0;
        /**
         * Overwritten on first sight, so this initial value is never used for a step.
         */
        Vec3 lastPos = Vec3.f_82478_;
        double moved = 0.0D;
        float alpha = 1.0F;
        /**
         * The stage cycles 0 → 1 → 2 → 0. Alpha goes 1 → 0 in stage 1 and 0 → 1 in stage 2.
         */
        int fadeStage = 0; // 0 draw, 1 fade-out, 2 fade-in
        long fadeStart = 0L;
        long lastSeen = 0L;
        boolean started = false;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The spindle is drawn in the AFTER_CUTOUT_BLOCKS pass; the blade chains
        // and the straight tear chains are drawn in the AFTER_ENTITIES pass.
        boolean behind = event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS;
        boolean regular = event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES;
        // The event fires for every stage; only these two are handled.
        if (!behind && !regular) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing to draw until both are present.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        float partialTick = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        // Fades and UV drift run on wall-clock time, so they do not depend on frame rate or ticks.
        long now = System.currentTimeMillis();
        boolean drew = false;

        // Blade chains are only drawn in the AFTER_ENTITIES pass.
        List<CosmosArkThrownEntity> nearby = regular
                ? mc.f_91073_.m_45976_(CosmosArkThrownEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS))
                : List.of();
        for (CosmosArkThrownEntity blade : nearby) {
            if (!shouldDrawChain(blade)) continue;
            Entity owner = mc.f_91073_.m_6815_(blade.getOwnerId());
            if (owner == null) continue;

            Vec3 tip = boxCenter(blade, partialTick);
            Vec3 waist = waistPosition(owner, partialTick);
            double chainLen = waist.m_82554_(tip);
            // Too short or too long chains skip the state update. An entry left idle this way
            // expires through STATE_TTL_MS.
            if (chainLen < 0.4D || chainLen > MAX_LENGTH) continue;

            // State is keyed by the blade's entity id.
            Chain state = CHAINS.computeIfAbsent(blade.m_19879_(), k -> new Chain());
            state.lastSeen = now;
            Vec3 axis = tip.m_82546_(waist);
            // On first sight lastPos is set to the tip, so the first step is zero and not the
            // distance from lastPos's initial value.
            if (!state.started) {
                state.started = true;
                state.lastPos = tip;
                resample(state, axis);
            }

            // Accumulate moved distance for re-randomization.
            double step = tip.m_82554_(state.lastPos);
            state.lastPos = tip;
            // Tiny jitter and the modes in isFlyingOut do not count toward REGEN_MOVE.
            if (step > 0.001D && !isFlyingOut(blade)) {
                state.moved += step;
                // A new fade starts only from stage 0. Movement during a fade keeps adding up and
                // can start the next fade as soon as the fade-in ends.
                if (state.moved >= REGEN_MOVE && state.fadeStage == 0) {
                    state.moved = 0.0D;
                    state.fadeStage = 1;
                    state.fadeStart = now;
                }
            }
            if (state.fadeStage == 1) {
                // Fade-out takes alpha from 1 to 0 over 120 ms of wall-clock time, so at 60 ms
                // alpha is 0.5. The links are resampled only once alpha reaches 0, so the new
                // shape never pops in while visible.
                float p = (now - state.fadeStart) / (float) FADE_OUT_MS;
                if (p >= 1.0F) {
                    resample(state, axis);
                    state.fadeStage = 2;
                    state.fadeStart = now;
                    state.alpha = 0.0F;
                } else {
                    state.alpha = 1.0F - p;
                }
            } else if (state.fadeStage == 2) {
                float p = (now - state.fadeStart) / (float) FADE_IN_MS;
                if (p >= 1.0F) {
                    state.fadeStage = 0;
                    state.alpha = 1.0F;
                } else {
                    state.alpha = p;
                }
            }

            VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(CIRCLE_TEX, true));
            drawChain(vc, matrix, cam, waist, tip, state, state.alpha);
            drew = true;
        }

        // Tearing scissors: the spindle from phase 5 on, before that a straight
        // chain from just below the owner's waist to the scissor.
        List<CosmosArkScissorEntity> tearScissors = mc.f_91073_.m_45976_(CosmosArkScissorEntity.class,
                mc.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS));
        for (CosmosArkScissorEntity scissor : tearScissors) {
            if (!scissor.isTearing()) continue;
            // The spindle appears only in the AFTER_CUTOUT_BLOCKS pass and the straight chain only
            // in AFTER_ENTITIES, so each scissor is drawn once per frame.
            if (scissor.getPhase() >= 5) {
                if (!behind) continue;
                drawSpindle(buffer, matrix, cam, scissor, partialTick);
                drew = true;
                continue;
            }
            if (!regular) continue;
            Entity owner = mc.f_91073_.m_6815_(scissor.getOwnerId());
            if (owner == null) continue;
            Vec3 waist = waistPosition(owner, partialTick).m_82492_(0.0D, CHAIN_START_DROP, 0.0D);
            Vec3 tip = interpolated(scissor, partialTick);
            if (waist.m_82554_(tip) < 0.3D) continue;

            VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(CIRCLE_TEX, true));
            drawStraightChain(vc, matrix, cam, waist, tip, scissor.m_19879_());
            drew = true;
        }

        // Runs in both passes, but lastSeen is only refreshed in AFTER_ENTITIES. A state is
        // dropped after 5 s without its blade being drawn.
        CHAINS.values().removeIf(c -> now - c.lastSeen > STATE_TTL_MS);
        // Flush only when something was drawn.
        if (drew) buffer.m_109911_();
    }

    /**
     * A straight ribbon chain in a few segments along the waist→scissor line,
     * with stars at the joints.
     */
    private static void drawStraightChain(VertexConsumer vc, Matrix4f matrix, Vec3 cam,
                                          Vec3 hand, Vec3 tip, int seed) {
        Vec3 prev = hand;
        for (int i = 0; i < TEAR_CHAIN_PARTS; i++) {
            // (i + 1) / 7 reaches 1 on the last part, so the chain ends exactly at the tip.
            Vec3 next = hand.m_165921_(tip, (i + 1) / (double) TEAR_CHAIN_PARTS);
            Vec3 seg = next.m_82546_(prev);
            // The cross product with the direction to the camera is perpendicular to both, so the
            // ribbon faces the viewer. It is zero when looking straight along the segment, and
            // that segment is skipped.
            Vec3 side = seg.m_82537_(cam.m_82546_(prev));
            if (side.m_82556_() > 1.0E-8D) {
                side = side.m_82541_().m_82490_(RIBBON_HALF_WIDTH);
                ribbon(vc, matrix, cam, prev, next, side,
                        tearColor(TEAR_CHAIN_COLORS, i, seed), TEAR_CHAIN_ALPHA);
            }
            prev = next;
        }
        // Stars along the line.
        for (int i = 1; i < TEAR_CHAIN_PARTS; i++) {
            sparkle(vc, matrix, cam,
                    hand.m_165921_(tip, i / (double) TEAR_CHAIN_PARTS),
                    i * NODE_TWIST, TEAR_CHAIN_ALPHA,
                    tearColor(TEAR_STAR_COLORS, i, seed));
        }
    }

    /** Picks a palette entry from a hash of the segment index and seed. */
    private static int tearColor(int[] palette, int index, int seed) {
        int h = index * 0x9E3779B9 + seed * 0x85EBCA6B; // Weyl-hash scatter
        h ^= h >>> 15;
        // The multiplications wrap around in int. Clearing the sign bit keeps the modulo
        // non-negative, so the index always stays inside the palette.
        return palette[(h & Integer.MAX_VALUE) % palette.length];
    }

    // ---------------------------------------------------------------
    // The spindle: grows (easeOut), holds full, then closes (easeIn),
    // each driven by its own phase tick.
    // ---------------------------------------------------------------

    private static double easeOut(double t) { return 1.0D - (1.0D - t) * (1.0D - t); }

    private static double easeIn(double t) { return t * t; }

    private static void drawSpindle(MultiBufferSource.BufferSource buffer, Matrix4f matrix,
                                    Vec3 cam, CosmosArkScissorEntity scissor, float partialTick) {
        Vec3 start = scissor.getTearStart().m_82492_(0.0D, CHAIN_START_DROP, 0.0D);
        Vec3 end = scissor.getTearEnd();
        Vec3 axis = end.m_82546_(start);
        double length = axis.m_82553_();
        if (length < 0.5D) return;
        Vec3 axisDir = axis.m_82541_();
        // This perpendicular is horizontal. For a vertical axis the cross product vanishes, so the
        // x axis is used.
        Vec3 perp = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(axisDir);
        if (perp.m_82556_() < 1.0E-8D) perp = new Vec3(1.0D, 0.0D, 0.0D);
        perp = perp.m_82541_();

        float p = Mth.m_14036_(
                (scissor.getPhaseTicks() + partialTick) / CosmosArkScissorEntity.spindlePhaseTicks(scissor.getPhase()),
                0.0F, 1.0F);
        // For length 10 this gives min(12, 7) = 7. From length ≈ 17.1 on, the cap of 12 applies.
        double bulgeMax = Math.min(SPINDLE_BULGE_MAX, length * SPINDLE_BULGE_RATIO);
        // Phase 5 grows, 6 holds and any later phase closes. At p = 0.5, easeOut gives 0.75 and
        // easeIn gives 0.25, so both opening and closing stand at 75% of bulgeMax.
        double bulge = switch (scissor.getPhase()) {
            case 5 -> bulgeMax * easeOut(p);
            case 6 -> bulgeMax;
            default -> bulgeMax * (1.0D - easeIn(p)); // closing
        };
        // A zero-width spindle requests no buffer. Between 0.01 and 0.05 the buffer is requested
        // but nothing is filled.
        if (bulge < 0.01D) return;

        VertexConsumer ghost = buffer.m_6299_(ModRenderTypes.entityTranslucentNoDepth(THE_STARS_TEX, true));
        // The UV window drifts with wall-clock time.
        if (bulge > 0.05D) {
            // The modulo keeps the value small enough for a float to hold whole milliseconds.
            float ms = System.currentTimeMillis() % 1_000_000L;
            fillSpindleFace(ghost, matrix, cam, start, end, perp, bulge, ms, GHOST_ALPHA);
        }
    }

    /**
     * A flat spindle-shaped strip along {@code start→end} with half-width
     * {@code bulge · sin(πt)} (zero at both tips), spanned by {@code perp}.
     *
     * The texture window spans the axis once, centered on the texture and
     * drifted over time; its cross span follows the strip's width.
     */
    private static void fillSpindleFace(VertexConsumer vc, Matrix4f matrix, Vec3 cam,
                                        Vec3 start, Vec3 end, Vec3 perp, double bulge, float ms, float alpha) {
        double length = Math.max(1.0E-4D, start.m_82554_(end));
        float axisSpan = GHOST_UV_AXIS_SPAN;
        // Across the axis, v covers 2·axisSpan·bulge/length, so the texture keeps its aspect on the
        // strip. For length 10 and bulge 1 that is 0.15. For bulge 7 it would be 1.05, which is
        // clamped to 0.75.
        float crossSpan = Mth.m_14036_((float) (2.0D * axisSpan * bulge / length),
                GHOST_UV_MIN_SPAN, axisSpan);
        // sin(ms / 9000) repeats about every 56.5 s.
        float driftU = (float) Math.sin(ms / GHOST_UV_DRIFT_MS) * GHOST_UV_DRIFT_U;
        float driftV = (float) Math.cos(ms / 12330F) * GHOST_UV_DRIFT_V;
        // The clamp keeps the window [u0, u0 + axisSpan] inside 0..1. With axisSpan 0.75, u0 = 0.125 ±
        // 0.10 never reaches the clamp.
        float u0 = Mth.m_14036_(GHOST_UV_CENTER_U - axisSpan * 0.5F + driftU, 0.0F, 1.0F - axisSpan);
        // With crossSpan 0.75, v0 = 0.125 ± 0.18 is clamped to 0..0.25.
        float v0 = Mth.m_14036_(GHOST_UV_CENTER_V - crossSpan * 0.5F + driftV, 0.0F, 1.0F - crossSpan);

        Vec3 axis = end.m_82546_(start);
        for (int i = 0; i < SPINDLE_AXIS_SEGMENTS; i++) {
            double t0 = i / (double) SPINDLE_AXIS_SEGMENTS;
            double t1 = (i + 1) / (double) SPINDLE_AXIS_SEGMENTS;
            // The half-width is zero at both tips and reaches bulge at t = 0.5, which falls on the
            // boundary after segment 12 of 24.
            double r0 = bulge * Math.sin(Math.PI * t0);
            double r1 = bulge * Math.sin(Math.PI * t1);
            Vec3 c0 = start.m_82549_(axis.m_82490_(t0));
            Vec3 c1 = start.m_82549_(axis.m_82490_(t1));
            // Along the axis, u advances by axisSpan over the whole length.
            float uA = u0 + (float) (t0 * axisSpan);
            float uB = u0 + (float) (t1 * axisSpan);
            ghostVertex(vc, matrix, cam, c0.m_82546_(perp.m_82490_(r0)), uA, v0, alpha);
            ghostVertex(vc, matrix, cam, c0.m_82549_(perp.m_82490_(r0)), uA, v0 + crossSpan, alpha);
            ghostVertex(vc, matrix, cam, c1.m_82549_(perp.m_82490_(r1)), uB, v0 + crossSpan, alpha);
            ghostVertex(vc, matrix, cam, c1.m_82546_(perp.m_82490_(r1)), uB, v0, alpha);
        }
    }

    private static void ghostVertex(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 world,
                                    float u, float v, float alpha) {
        Vector4f p = matrix.transform(new Vector4f(
                (float) (world.f_82479_ - cam.f_82479_),
                (float) (world.f_82480_ - cam.f_82480_),
                (float) (world.f_82481_ - cam.f_82481_), 1.0F));
        vc.m_5483_(p.x(), p.y(), p.z())
          .m_85950_(1.0F, 1.0F, 1.0F, alpha)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(15728880)
          .m_5601_(0.0F, 1.0F, 0.0F)
          .m_5752_();
    }

    private static void resample(Chain chain, Vec3 axis) {
        // Uniform within [1.5, 2.0).
        chain.spacing = SPACING_MIN + Math.random() * (SPACING_MAX - SPACING_MIN);
        double angle = Math.toRadians(ANGLE_MIN + Math.random() * (ANGLE_MAX - ANGLE_MIN));
        double c = Math.cos(angle);
        // zigzag = 0.5 · spacing · cot(angle/2), so two links meeting at a node form the chosen
        // angle. For example, 90° gives c = 0 and zigzag = 0.5 · 1.75 = 0.875. 175° gives about
        // 0.038, so the chain is almost straight. The max() calls keep the root and the divisor
        // away from zero and from small negative values.
        chain.zigzag = 0.5D * chain.spacing * Math.sqrt(Math.max(0.0D, (1.0D + c) / Math.max(1.0E-4D, 1.0D - c)));
        chain.swing = randomPerpendicular(axis);
        // Ranges over 0..999999.
        chain.seed = (int) (Math.random() * 1_000_000.0D);
    }

    private static Vec3 randomPerpendicular(Vec3 axis) {
        // The reference is switched when the axis is nearly vertical. The cross-product check
        // below covers the remaining cases.
        Vec3 reference = Math.abs(axis.f_82480_) > 0.99D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 p1 = axis.m_82537_(reference);
        p1 = p1.m_82556_() < 1.0E-6D ? new Vec3(1, 0, 0) : p1.m_82541_();
        // Perpendicular to both axis and p1, so p1 and p2 span the plane around the axis.
        Vec3 p2 = axis.m_82537_(p1).m_82541_();
        double phi = Math.random() * Math.PI * 2.0D;
        // A random direction in that plane, rotated by phi around the axis.
        return p1.m_82490_(Math.cos(phi)).m_82549_(p2.m_82490_(Math.sin(phi))).m_82541_();
    }

    /** Modes in which movement does not trigger re-randomization of the links. */
    private static boolean isFlyingOut(CosmosArkThrownEntity blade) {
        int m = blade.getMode();
        return m == 0
                || m == 1
                || m == 3;
    }

    /** The chain is drawn in every mode except mode 7. */
    private static boolean shouldDrawChain(CosmosArkThrownEntity blade) {
        return blade.getMode() != 7;
    }

    /** Partial-tick interpolated position. */
    private static Vec3 interpolated(Entity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    /** The owner's waist: feet position + half the hitbox height. */
    private static Vec3 waistPosition(Entity owner, float partialTick) {
        return interpolated(owner, partialTick).m_82520_(0.0D, owner.m_20206_() * 0.5D, 0.0D);
    }

    /** The chain ends at the blade's box center. */
    private static Vec3 boxCenter(CosmosArkThrownEntity blade, float partialTick) {
        return interpolated(blade, partialTick).m_82520_(0.0D, blade.m_20206_() * 0.5D, 0.0D);
    }

    private static void drawChain(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 hand, Vec3 tip,
                                  Chain chain, float alpha) {
        float fade = CHAIN_ALPHA * alpha;

        // Node count grows with distance, so the links keep their size when far.
        double length = hand.m_82554_(tip);
        // count is the number of links, giving count + 1 nodes. For example, length 10 with
        // spacing 1.75 gives round(5.71) = 6 links, always kept within 2..48.
        int count = Mth.m_14045_((int) Math.round(length / chain.spacing), 2, MAX_NODES);

        // Camera-facing ribbons between consecutive nodes.
        for (int i = 0; i < count; i++) {
            Vec3 a = nodeAt(hand, tip, chain, i, count);
            Vec3 b = nodeAt(hand, tip, chain, i + 1, count);
            Vec3 seg = b.m_82546_(a);
            Vec3 side = seg.m_82537_(cam.m_82546_(a));
            if (side.m_82556_() < 1.0E-8D) continue;
            side = side.m_82541_().m_82490_(RIBBON_HALF_WIDTH);
            // seed + i is never negative here, and floorMod keeps the index in range either way.
            // Consecutive links step through the palette from the seed.
            int color = LINK_COLORS[Math.floorMod(chain.seed + i, LINK_COLORS.length)];
            ribbon(vc, matrix, cam, a, b, side, color, fade);
        }

        // Stars on every node, alternating orientation plus a per-node twist.
        for (int i = 0; i <= count; i++) {
            Vec3 p = nodeAt(hand, tip, chain, i, count);
            // Nodes alternate ±90°, and the twist of 34° per node varies the stars along the
            // chain.
            float rotation = (i % 2 == 0) ? 90.0F : -90.0F;
            rotation += i * NODE_TWIST;
            sparkle(vc, matrix, cam, p, rotation, fade);
        }
    }

    /** Node i of count: sagging, zigzagging point on the hand→tip line. */
    private static Vec3 nodeAt(Vec3 hand, Vec3 tip, Chain chain, int i, int count) {
        // i = count gives t = 1, the tip itself. sin(πt) is zero at both ends, so sag and zigzag
        // leave the end nodes on hand and tip.
        double t = i / (double) count;
        Vec3 p = hand.m_165921_(tip, t);
        // Sin-taper: the end nodes stay pinned.
        double taper = Math.sin(Math.PI * t);
        double sagAmount = hand.m_82554_(tip) * SAG_RATIO * taper;
        p = p.m_82492_(0.0D, sagAmount, 0.0D);
        // The sign alternates per node, so neighbouring nodes sit on opposite sides of the line
        // along swing.
        return p.m_82549_(chain.swing.m_82490_((i % 2 == 0 ? 1.0D : -1.0D) * chain.zigzag * taper));
    }

    /**
     * A camera-facing star: white core, tinted halo, four long axial rays and
     * four short diagonal rays, rolled by {@code rotationDegrees}.
     */
    private static void sparkle(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 center,
                                float rotationDegrees, float alpha) {
        sparkle(vc, matrix, cam, center, rotationDegrees, alpha, STAR_COLOR);
    }

    /**
     * @param haloColor tint of the halo quad
     */
    private static void sparkle(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 center,
                                float rotationDegrees, float alpha, int haloColor) {
        Vec3 toCam = cam.m_82546_(center);
        // Nothing is drawn with the camera exactly at the centre.
        if (toCam.m_82556_() < 1.0E-8D) return;
        Vec3 look = toCam.m_82541_();
        Vec3 reference = Math.abs(look.f_82480_) > 0.99D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = reference.m_82537_(look).m_82541_();
        Vec3 up = look.m_82537_(right).m_82541_();

        quad(vc, matrix, cam, center, rotationDegrees, NODE_SIZE, CROSS_COLOR, alpha); // hot core
        // The halo is 2.4 times the core size at 35% alpha.
        quad(vc, matrix, cam, center, rotationDegrees, NODE_SIZE * 2.4F, haloColor, alpha * 0.35F); // wide halo

        for (int k = 0; k < 4; k++) {
            float ang = rotationDegrees + k * 90.0F;
            // Soft under-pass, then the crisp top pass, then the short diagonal.
            ray(vc, matrix, cam, center, right, up, ang, RAY_LONG * 0.92F, RAY_HALF_WIDTH * 3.0F, alpha * 0.30F);
            ray(vc, matrix, cam, center, right, up, ang, RAY_LONG, RAY_HALF_WIDTH, alpha);
            ray(vc, matrix, cam, center, right, up, ang + 45.0F, RAY_SHORT, RAY_HALF_WIDTH * 0.7F, alpha * 0.8F);
        }
    }

    /** One thin spike: a triangle from the center to the tip (tip vertex doubled). */
    private static void ray(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 center,
                            Vec3 right, Vec3 up, float angleDegrees, float length, float halfWidth, float alpha) {
        double r = Math.toRadians(angleDegrees);
        double c = Math.cos(r), s = Math.sin(r);
        Vec3 dir = right.m_82490_(c).m_82549_(up.m_82490_(s));
        Vec3 side = right.m_82490_(-s).m_82549_(up.m_82490_(c));
        Vec3 b0 = center.m_82549_(side.m_82490_(halfWidth));
        Vec3 b1 = center.m_82546_(side.m_82490_(halfWidth));
        Vec3 tip = center.m_82549_(dir.m_82490_(length));
        vertex(vc, matrix, cam, b0, CROSS_COLOR, alpha);
        vertex(vc, matrix, cam, b1, CROSS_COLOR, alpha);
        vertex(vc, matrix, cam, tip, CROSS_COLOR, alpha);
        // Every primitive here has four vertices. Doubling the tip keeps ray in step with ribbon
        // and quad.
        vertex(vc, matrix, cam, tip, CROSS_COLOR, alpha);
    }

    /** Two parallel edges offset by {@code side} — a camera-facing ribbon. */
    private static void ribbon(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 a, Vec3 b,
                               Vec3 side, int color, float alpha) {
        vertex(vc, matrix, cam, a.m_82546_(side), color, alpha);
        vertex(vc, matrix, cam, a.m_82549_(side), color, alpha);
        vertex(vc, matrix, cam, b.m_82549_(side), color, alpha);
        vertex(vc, matrix, cam, b.m_82546_(side), color, alpha);
    }

    private static void quad(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 center,
                             float rotationDegrees, float size, int color, float alpha) {
        Vec3 toCam = cam.m_82546_(center);
        if (toCam.m_82556_() < 1.0E-8D) return;
        Vec3 look = toCam.m_82541_();
        Vec3 reference = Math.abs(look.f_82480_) > 0.99D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = reference.m_82537_(look).m_82541_();
        Vec3 up = look.m_82537_(right).m_82541_();
        double r = Math.toRadians(rotationDegrees);
        double c = Math.cos(r), s = Math.sin(r);
        Vec3 rx = right.m_82490_(c).m_82549_(up.m_82490_(s));
        Vec3 ry = up.m_82490_(c).m_82546_(right.m_82490_(s));
        vertex(vc, matrix, cam, center.m_82546_(rx.m_82490_(size)).m_82546_(ry.m_82490_(size)), color, alpha);
        vertex(vc, matrix, cam, center.m_82549_(rx.m_82490_(size)).m_82546_(ry.m_82490_(size)), color, alpha);
        vertex(vc, matrix, cam, center.m_82549_(rx.m_82490_(size)).m_82549_(ry.m_82490_(size)), color, alpha);
        vertex(vc, matrix, cam, center.m_82546_(rx.m_82490_(size)).m_82549_(ry.m_82490_(size)), color, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Vec3 cam, Vec3 world, int color, float alpha) {
        // Colours are 0xRRGGBB; any top byte is ignored and alpha comes separately.
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        // The camera is subtracted in double before the cast to float, which keeps precision at
        // large world coordinates.
        Vector4f p = matrix.transform(new Vector4f(
                (float) (world.f_82479_ - cam.f_82479_),
                (float) (world.f_82480_ - cam.f_82480_),
                (float) (world.f_82481_ - cam.f_82481_), 1.0F));
        vc.m_5483_(p.x(), p.y(), p.z())
          .m_85950_(r, g, b, alpha)
          .m_7421_(0.5F, 0.5F)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(15728880)
          .m_5601_(0.0F, 1.0F, 0.0F)
          .m_5752_();
    }
}
