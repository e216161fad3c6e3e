package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.particle.CalamityArcParticleOptions;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Melee arc VFX.
 *
 * <h2>Structure</h2>
 * Three needles spread around a randomly tilted direction and are
 * re-randomized every {@value #REBUILD_INTERVAL} ticks. Every needle uses
 * the shared {@link BoltVfx#renderNeedle} primitive and samples the center
 * of the particle's sprite. The arc fades out linearly over
 * {@value #LIFE} ticks.
 */
@OnlyIn(Dist.CLIENT)
public class CalamityArcParticle extends TextureSheetParticle {

    /** Ticks between needle re-randomizations. */
    private static final int REBUILD_INTERVAL = 2;
    private static final int   NEEDLES                  = 3;
    private static final float NEEDLE_BOW_SCALE = 0.14f;
    private static final float NEEDLE_SPREAD_MIN_DEGREES = 3f;
    private static final float NEEDLE_SPREAD_MAX_DEGREES = 9f;
    private static final float TILT_DEGREES      = 10f;
    /**
     * Also the fade length. In m_5744_, alpha = 1 - f_107224_ / f_107225_, and f_107225_ is set to
     * LIFE. f_107224_ of 4 gives alpha 0.5, and 7 gives 0.125.
     */
    private static final int   LIFE              = 8;

    /** Shared root color for every needle. */
    private static final float NEEDLE_ROOT_R = 1.0f, NEEDLE_ROOT_G = 0.25f, NEEDLE_ROOT_B = 0.65f;

    /** Locked direction - never re-rotated after the constructor. */
    private final Vec3  dir;
    private final float length;

    // Per-needle tilt/bow, rebuilt every REBUILD_INTERVAL ticks.
    private final Vec3[]  needleDir  = new Vec3[NEEDLES];
    private final Vec3[]  needleSide = new Vec3[NEEDLES];
    private final float[] needleBow  = new float[NEEDLES];
    private final float   spriteU, spriteV;

    public CalamityArcParticle(ClientLevel level,
                               double sx, double sy, double sz,
                               CalamityArcParticleOptions o,
                               SpriteSet sprites) {
        super(level, sx, sy, sz);
        // Pick a sprite and sample its center UV.
        this.m_108335_(sprites);
        // Midpoint on each axis, so every needle samples the same point at the sprite's center.
        this.spriteU = (this.m_5970_() + this.m_5952_()) * 0.5f;
        this.spriteV = (this.m_5951_() + this.m_5950_()) * 0.5f;

        // Copy the slash direction. Fall back to +Z if zero-length was
        // somehow sent.
        Vec3 d = o.direction();
        // Vectors with m_82556_ below 1e-8 are treated as zero and replaced by +Z.
        Vec3 base = d.m_82556_() < 1.0e-8 ? new Vec3(0, 0, 1) : d.m_82541_();
        this.dir    = tiltRandom(base, this.f_107223_);
        this.length = o.length();

        this.m_107253_(o.red(), o.green(), o.blue());
        this.f_107225_   = LIFE;
        this.f_107226_   = 0f;
        this.f_172258_ = 1.0f;
        this.f_107219_ = false;
        // Zero vanilla velocity so the particle stays where it was spawned.
        this.f_107215_ = 0;
        this.f_107216_ = 0;
        this.f_107217_ = 0;

        rebuildNeedles();
    }

    /** Build independent needle orientations without changing the world direction. */
    private void rebuildNeedles() {
        // A fresh Random, seeded from the particle's own source on each rebuild, so every rebuild
        // draws a new layout.
        Random rnd = new Random(this.f_107223_.m_188505_());
        for (int i = 0; i < NEEDLES; i++) {
            Vec3 d = BoltVfx.spreadDirRange(dir, rnd,
                    (float)Math.toRadians(NEEDLE_SPREAD_MIN_DEGREES),
                    (float)Math.toRadians(NEEDLE_SPREAD_MAX_DEGREES));
            // A near-zero spread result falls back to the untilted direction.
            needleDir[i] = d.m_82556_() < 1.0e-6 ? dir : d.m_82541_();

            // Side axis from m_82537_ with a random vector. If that is near zero, +Z is tried, and
            // +X is used as the last resort.
            Vec3 side = needleDir[i].m_82537_(new Vec3(
                    rnd.nextDouble() - 0.5, rnd.nextDouble() - 0.5, rnd.nextDouble() - 0.5));
            if (side.m_82556_() < 1.0e-6) {
                side = needleDir[i].m_82537_(new Vec3(0, 0, 1));
            }
            needleSide[i] = side.m_82556_() < 1.0e-6
                    ? new Vec3(1, 0, 0)
                    : side.m_82541_();
            // Bow ranges over [-0.14, 0.14) times length; a length of 2 gives up to ±0.28.
            needleBow[i] = (rnd.nextFloat() * 2.0f - 1.0f) * length * NEEDLE_BOW_SCALE;
        }
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Runs when f_107224_ is a multiple of REBUILD_INTERVAL. The constructor's build covers
        // the ticks before that.
        if (this.f_107224_ % REBUILD_INTERVAL == 0) {
            rebuildNeedles();
        }
    }

    @Override
    public void m_5744_(VertexConsumer vc, Camera camera, float partialTick) {
        float t     = (float) this.f_107224_ / this.f_107225_;
        float alpha = 1.0f - t;
        // With LIFE 8, alpha moves in steps of 1/8, so this skips only the frame where alpha
        // reaches 0.
        if (alpha <= 0.01f) return;

        Matrix4f m = new Matrix4f().rotation(camera.m_253121_());
        // Camera world position.
        Vec3 origin = camera.m_90583_();
        Vec3 from = new Vec3(this.f_107212_, this.f_107213_, this.f_107214_);

        for (int i = 0; i < NEEDLES; i++) {
            // Length factors are 0.72, 0.87 and 1.02 for needles 0, 1 and 2.
            float len = length * (0.72f + 0.45f * (i / (float)NEEDLES));
            // Needle 0 keeps full width and bow; the other two get 75% width and 70% bow.
            float hw = BoltVfx.needleHalfWidth(len) * (i == 0 ? 1.0f : 0.75f);
            BoltVfx.renderNeedle(vc, m, origin, from, needleDir[i], needleSide[i],
                    len, needleBow[i] * (i == 0 ? 1.0f : 0.7f), hw,
                    NEEDLE_ROOT_R, NEEDLE_ROOT_G, NEEDLE_ROOT_B,
                    f_107227_, f_107228_, f_107229_,
                    alpha, spriteU, spriteV, true);
        }
    }

    /**
     * Wiggle the direction by up to {@value #TILT_DEGREES}° around a
     * random perpendicular axis. Magnitude independent - only sets
     * the angular deviation.
     */
    private static Vec3 tiltRandom(Vec3 dir, RandomSource rnd) {
        // (r - 0.5) * 2 * TILT_DEGREES: r of 0, 0.5 and 1 gives -10°, 0° and 10°.
        double ang = Math.toRadians((rnd.m_188500_() - 0.5) * 2.0 * TILT_DEGREES);
        Vec3 axis = new Vec3(
                rnd.m_188500_() - 0.5,
                rnd.m_188500_() - 0.5,
                rnd.m_188500_() - 0.5);
        // A near-zero axis falls back to +Y before the m_82537_ step and to +X after it.
        if (axis.m_82556_() < 1.0e-6) axis = new Vec3(0, 1, 0);
        axis = axis.m_82537_(dir);
        if (axis.m_82556_() < 1.0e-6) axis = new Vec3(1, 0, 0);

        Vector3f v = new Vector3f((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_);
        v.rotate(new Quaternionf().fromAxisAngleRad(
                axis.m_82541_().m_252839_(), (float) ang));
        return new Vec3(v.x(), v.y(), v.z());
    }

    @Override
    protected int m_6355_(float pt) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
