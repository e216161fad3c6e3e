package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Position-history ribbon trail for fast projectiles.
 *
 * Single-quad-per-segment ribbons.
 *
 * Colour and width both vary per segment, so each corner is emitted as its
 * own vertex.
 */
@OnlyIn(Dist.CLIENT)
public final class ProjectileTrail {

    /**
     * Only the texture used by callers; the UVs in corner sample just a narrow band of whatever
     * texture is passed.
     */
    public static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/vfx/circle.png");

    /**
     * Minimum gap between recorded samples. Draws made more often than every 8 ms reuse the newest
     * sample, so high frame rates do not flood the history with near-duplicates.
     */
    private static final long SAMPLE_MS = 8L;
    private static final float LIFE_MS = 600.0f;
    /**
     * Caps memory per trail. At one sample per 8 ms, 96 points span about 768 ms, longer than the
     * default 600 ms life, so age normally trims first.
     */
    private static final int MAX_POINTS = 96;
    /**
     * Stale trails are only swept once more than 64 are tracked. The sweep then drops any trail
     * not drawn for 5 s.
     */
    private static final int PRUNE_THRESHOLD = 64;
    private static final long PRUNE_TTL_MS = 5000L;

    public interface Palette {
        int colorAt(float progress);
    }

    /**
     * Palettes map progress (0 = tip, 1 = tail) to packed RGB. Alpha is applied separately. Each
     * branch rescales its slice to 0..1: t = 0.75 in the last branch gives (0.75 - 0.50) / 0.50 =
     * 0.5.
     */
    public static final Palette NEEDLE_PALETTE = t -> {
        if (t <= 0.10f) return lerpColor(0xADD8E6, 0x00E5FF, t / 0.10f);
        if (t <= 0.50f) return 0x00E5FF;
        return lerpColor(0x00E5FF, 0x90EE90, (t - 0.50f) / 0.50f);
    };

    public static final Palette THUNDER_PALETTE = t -> {
        if (t <= 0.90f) return 0xFFFFFF;
        return lerpColor(0xFFFFFF, 0x2A0404, (t - 0.90f) / 0.10f);
    };

    public static final Palette CALAMITY_PALETTE = t -> {
        if (t <= 0.35f) return lerpColor(0xFF3D7F, 0xF0187E, t / 0.35f);
        if (t <= 0.75f) return lerpColor(0xF0187E, 0xA020B0, (t - 0.35f) / 0.40f);
        return lerpColor(0xA020B0, 0x5E1FB0, (t - 0.75f) / 0.25f);
    };

    /**
     * The edges use u = 0.14 and 0.86 with v fixed at 0.5, so only the inner band of the texture's
     * middle row is sampled.
     */
    private static final float EDGE_U = 0.14f;

    private static final class Sample {
        final double x, y, z;
        final long time;

        Sample(double x, double y, double z, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.time = time;
        }

        Vec3 pos() {
            return new Vec3(x, y, z);
        }
    }

    private static final class Trail {
        final ArrayDeque<Sample> points = new ArrayDeque<>();
        long lastSeen;
    }

    /**
     * Keyed by the value of src.m_19879_(). This is a plain HashMap shared by every caller, so
     * draw must stay on one thread.
     */
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();

    private ProjectileTrail() {
    }

    public static void draw(Entity src, Vec3 head, PoseStack ps, MultiBufferSource buffer, ResourceLocation texture, float halfWidth, Palette palette, float alpha) {
        draw(src, head, ps, buffer, texture, halfWidth, palette, alpha, 0.0f, null);
    }

    public static void draw(
        Entity src,
        Vec3 head,
        PoseStack ps,
        MultiBufferSource buffer,
        ResourceLocation texture,
        float halfWidth,
        Palette palette,
        float alpha,
        float flicker,
        Vec3 planeNormal
    ) {
        draw(src, head, ps, buffer, texture, halfWidth, palette, alpha, flicker, planeNormal, LIFE_MS);
    }

    /**
     * Draw the ribbon from the given head.
     *
     * @param planeNormal optional world-space direction used for the
     *                    ribbon's sideways axis. When non-null, every ribbon
     *                    segment lies in plane {@code (velocity, planeNormal)}
     *                    regardless of where the camera sits.
     *                    Pass {@code null} to fall back to the
     *                    {@code perp(velocity, pointToCamera)} behaviour.
     */
    public static void draw(
        Entity src,
        Vec3 head,
        PoseStack ps,
        MultiBufferSource buffer,
        ResourceLocation texture,
        float halfWidth,
        Palette palette,
        float alpha,
        float flicker,
        Vec3 planeNormal,
        float lifeMs
    ) {
        long now = System.currentTimeMillis();
        // lastSeen is refreshed on every draw, even when no sample is added, so a trail that is
        // still being drawn is never swept.
        Trail trail = TRAILS.computeIfAbsent(src.m_19879_(), k -> new Trail());
        trail.lastSeen = now;
        Sample newest = trail.points.peekLast();
        if (newest == null || (now - newest.time) >= SAMPLE_MS) {
            trail.points.addLast(new Sample(head.f_82479_, head.f_82480_, head.f_82481_, now));
            while (trail.points.size() > MAX_POINTS) trail.points.removeFirst();
        }
        // Age trimming runs on every draw, independent of the MAX_POINTS cap on the other end.
        while (!trail.points.isEmpty() && (now - trail.points.peekFirst().time) > lifeMs) {
            trail.points.removeFirst();
        }
        // A new trail has a single sample on its first draw and renders nothing. Returning here
        // also skips the stale sweep.
        if (trail.points.size() < 2) return;
        // The sweep runs after this trail's lastSeen update, so the trail being drawn always
        // survives it.
        if (TRAILS.size() > PRUNE_THRESHOLD) {
            TRAILS.entrySet().removeIf(e -> (now - e.getValue().lastSeen) > PRUNE_TTL_MS);
        }

        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();
        Matrix4f m = ps.m_85850_().m_252922_();

        // Additive no-depth render type: overlapping ribbons sum instead of
        // painting over one another, and terrain does not hide the trail.
        VertexConsumer vc = buffer.m_6299_(
            ModRenderTypes.entityAdditiveEmissiveNoDepth(texture, true)
        );

        // Accumulate total length for s calculation
        List<Sample> list = new ArrayList<>(trail.points);
        double totalLen = 0.0;
        for (int i = 1; i < list.size(); i++) {
            totalLen += list.get(i).pos().m_82554_(list.get(i - 1).pos());
        }
        // A head that stays still keeps adding samples at one point. A near-zero length would
        // divide s by zero, so nothing is drawn.
        if (totalLen < 0.0001) return;

        // s: 0 = tip (newest), 1 = tail (oldest)
        double travelled = 0.0;
        // Walks from newest to oldest so s is the fraction of arc length from the tip. Segments of
        // length 1, 1 and 2 give sa/sb of 0/0.25, 0.25/0.5 and 0.5/1.
        for (int i = list.size() - 1; i > 0; i--) {
            Sample a = list.get(i);
            Sample b = list.get(i - 1);
            double segLen = a.pos().m_82554_(b.pos());
            // a is newer (closer to tip), b is older
            double sa = travelled / totalLen;
            travelled += segLen;
            double sb = travelled / totalLen;

            // One colour per segment, taken at its older end.
            int color = palette.colorAt(Mth.m_14036_((float) sb, 0f, 1f));
            // Seed 0 drives width and alpha, seed 7 drives lateral sway.
            float nA = flickerNoise(now, (float) sa, 0);
            float nB = flickerNoise(now, (float) sb, 0);
            float swayA = flickerNoise(now, (float) sa, 7);
            float swayB = flickerNoise(now, (float) sb, 7);

            // Width is modulated by the flicker so the ribbon visibly
            // breathes.
            float wa = halfWidth * (float)(1.0 - sa) * (1f + flicker * 0.55f * nA);
            float wb = halfWidth * (float)(1.0 - sb) * (1f + flicker * 0.55f * nB);
            // Segments thin at both ends are skipped, which drops the last sliver near the tail.
            if (wa <= 0.002f && wb <= 0.002f) continue;

            // Alpha is also driven by noise so the brightness of each
            // segment rises and falls.
            float flickerFade = 1f + flicker * 0.35f * nB;
            float tailFade = (float) (1.0 - sb);
            // Alpha falls with the square of distance: halfway along, a tailFade of 0.5 leaves
            // 0.25 of alpha. The max keeps alpha non-negative once flicker exceeds about 2.86.
            float fade = alpha * (tailFade * tailFade) * Math.max(0f, flickerFade);
            // Lateral sway amplitude grows with tail distance so the tip
            // stays anchored while the tail curls.
            float swayScale = halfWidth * 1.6f;
            // sa is 0 at the tip, so the first point never sways.
            float offA = swayScale * flicker * (float) sa * swayA;
            float offB = swayScale * flicker * (float) sb * swayB;
            segment(
                vc,
                m,
                camPos,
                head,
                a.pos(),
                b.pos(),
                wa,
                wb,
                offA,
                offB,
                color,
                fade,
                planeNormal
            );
        }
    }

    /**
     * Cheap layered-sin noise used for width, alpha and sway flicker. The
     * three sin layers at non-harmonic frequencies produce a pseudo-random
     * shimmer without any per-frame allocations. {@code seed} shifts the
     * phase so separate streams don't move in lock-step.
     */
    private static float flickerNoise(long timeMs, float sNorm, int seed) {
        // The layer amplitudes 0.6 + 0.3 + 0.1 sum to 1, so the result stays within [-1, 1].
        double t = (timeMs / 90.0) + seed * 3.1;
        double n = Math.sin(t * 1.9 + sNorm * 6.0) * 0.6
            + Math.sin(t * 3.7 + sNorm * 11.0) * 0.3
            + Math.sin(t * 7.3 + sNorm * 3.0) * 0.1;
        return (float) n;
    }

    private static void segment(
        VertexConsumer vc,
        Matrix4f m,
        Vec3 cam,
        Vec3 head,
        Vec3 a,
        Vec3 b,
        float wa,
        float wb,
        float offA,
        float offB,
        int color,
        float alpha,
        Vec3 planeNormal
    ) {
        // Vertices are built relative to the head position.
        Vec3 la = a.m_82546_(head);
        // Subtracting head keeps the values small before corner casts them to float.
        Vec3 lb = b.m_82546_(head);
        Vec3 dir = lb.m_82546_(la);
        // Coincident samples have no direction to build a side axis from.
        if (dir.m_82556_() < 1.0e-8) return;
        Vec3 side;
        if (planeNormal != null) {
            // Camera-independent: the sideways axis is perpendicular to
            // both the travel direction and planeNormal.
            side = dir.m_82537_(planeNormal);
        } else {
            // Camera-facing quad.
            Vec3 toCam = cam.m_82546_(a);
            // Uses the world-space a, not la, because cam is a world position.
            side = dir.m_82537_(toCam);
        }
        // side vanishes when the travel direction is parallel to planeNormal or points straight at
        // the camera; such a segment is skipped rather than normalised.
        if (side.m_82556_() < 1.0e-8) return;
        side = side.m_82541_();
        // Shift the centre line sideways by the sway offsets.
        // offA/offB can be zero (no sway).
        Vec3 ca = la.m_82549_(side.m_82490_(offA));
        Vec3 cb = lb.m_82549_(side.m_82490_(offB));
        Vec3 a0 = ca.m_82549_(side.m_82490_(-wa));
        Vec3 a1 = ca.m_82549_(side.m_82490_(+wa));
        Vec3 b1 = cb.m_82549_(side.m_82490_(+wb));
        Vec3 b0 = cb.m_82549_(side.m_82490_(-wb));

        // Corners go round the quad's perimeter. A crossing order would render a twisted bow-tie.
        corner(vc, m, a0, color, alpha, EDGE_U);
        corner(vc, m, a1, color, alpha, 1f - EDGE_U);
        corner(vc, m, b1, color, alpha, 1f - EDGE_U);
        corner(vc, m, b0, color, alpha, EDGE_U);
    }

    private static void corner(VertexConsumer vc, Matrix4f m, Vec3 local, int color, float alpha, float u) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >>  8) & 0xFF) / 255f;
        float b = ( color        & 0xFF) / 255f;
        // The pose matrix is applied here before the vertex is written.
        Vector4f pt = m.transform(new Vector4f((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_, 1f));
        // Attributes are written in the vertex format's element order; reordering these calls
        // would misassign data.
        vc.m_5483_(pt.x(), pt.y(), pt.z())
          .m_85950_(r, g, b, alpha)
          .m_7421_(u, 0.5f)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(15728880)
          .m_5601_(0f, 1f, 0f)
          .m_5752_();
    }

    private static int lerpColor(int from, int to, float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        // Each channel is interpolated and truncated: halfway between 0x00 and 0xFF gives 127.
        int r = (int) Mth.m_14179_(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.m_14179_(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }
}
