/*
 * A projectile base that moves itself on the client each step, using a synced motion vector or a
 * velocity estimated from server positions, and pulls its position toward server updates instead
 * of jumping to them. The server publishes motion into DATA_MOTION through m_20256_ and raises
 * DATA_FADE through beginFade. While fading, the server moves the entity by its own motion and
 * discards it after FADE_TICKS calls. The client times the same fade from the step where it first
 * sees DATA_FADE, which drives fadeAlpha.
 */
package com.pridalio.toastsweapons.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public abstract class ClientSimulatedProjectile extends Projectile {
    /**
     * The estimated velocity counts only while the last server position is at most this many
     * client steps old; after that the projectile stops.
     */
    private static final int STALE_TICKS = 2;

    public static final int FADE_TICKS = 10;

    protected static final EntityDataAccessor<Vector3f> DATA_MOTION =
            SynchedEntityData.m_135353_(ClientSimulatedProjectile.class, EntityDataSerializers.f_268676_);
    protected static final EntityDataAccessor<Boolean> DATA_FADE =
            SynchedEntityData.m_135353_(ClientSimulatedProjectile.class, EntityDataSerializers.f_135035_);

    private static final double HARD_SNAP_DISTANCE = 1.0;
    private static final double MIN_CORRECT_RATE = 0.35;

    private int csTick;
    private boolean csPrevValid;
    private double csPrevX, csPrevY, csPrevZ;
    private boolean csSrvValid;
    private double csSrvX, csSrvY, csSrvZ;
    /**
     * Starting far below zero makes csTick - csSrvTick large without overflowing, so the estimate
     * counts as stale until a server position arrives.
     */
    private int csSrvTick = Integer.MIN_VALUE >> 1;
    private double csVelX, csVelY, csVelZ;
    /**
     * Integer.MIN_VALUE marks that no fade has been seen; fadeAlpha returns 1 while it holds.
     */
    private int csFadeStartTick = Integer.MIN_VALUE;
    private boolean csFadeSeen;

    private boolean fading;
    private int fadeTicksLeft;

    protected ClientSimulatedProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // Defaults are zero motion and no fade.
        this.f_19804_.m_135372_(DATA_MOTION, new Vector3f());
        this.f_19804_.m_135372_(DATA_FADE, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            clientStep();
        } else if (this.fading) {
            // Each call moves by the current motion and counts down, so discarding happens on the
            // FADE_TICKS-th call.
            Vec3 m = this.m_20184_();
            this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_() + m.f_82480_, this.m_20189_() + m.f_82481_);
            if (--this.fadeTicksLeft <= 0) {
                this.m_146870_();
            }
        }
    }

    protected final boolean isFading() {
        return this.fading;
    }

    /** Start fading out; the entity is discarded when the fade ends. */
    protected final void beginFade() {
        // Repeated calls must not restart the countdown.
        if (this.fading) return;
        this.fading = true;
        this.fadeTicksLeft = FADE_TICKS;
        this.f_19804_.m_135381_(DATA_FADE, true);
    }

    /** Render alpha for the fade-out (1 → 0); 1 until the fade starts. */
    public float fadeAlpha(float partialTick) {
        if (this.csFadeStartTick == Integer.MIN_VALUE) return 1.0F;
        // With FADE_TICKS 10, four steps after the start and partialTick 0.5, t is 0.45 and alpha
        // is 0.55; after the end the clamp holds it at 0.
        float t = ((this.csTick - this.csFadeStartTick) + partialTick) / (float) FADE_TICKS;
        return Mth.m_14036_(1.0F - t, 0.0F, 1.0F);
    }

    @Override
    public void m_20256_(Vec3 motion) {
        super.m_20256_(motion);
        // Only the server publishes motion; on the client the call changes just the local value.
        if (this.m_9236_().f_46443_ || motion == null) return;
        Vector3f cur = this.f_19804_.m_135370_(DATA_MOTION);
        // A change within 1e-5 on every axis is not written, so the synced value is not reset for
        // noise.
        if (Math.abs(cur.x - motion.f_82479_) < 1.0e-5 && Math.abs(cur.y - motion.f_82480_) < 1.0e-5
                && Math.abs(cur.z - motion.f_82481_) < 1.0e-5) return;
        this.f_19804_.m_135381_(DATA_MOTION,
                new Vector3f((float) motion.f_82479_, (float) motion.f_82480_, (float) motion.f_82481_));
    }

    public Vec3 getSyncedMotion() {
        Vector3f v = this.f_19804_.m_135370_(DATA_MOTION);
        return new Vec3(v.x, v.y, v.z);
    }

    private void clientStep() {
        this.csTick++;

        // The start step is recorded once, on the first step that sees the flag.
        if (!this.csFadeSeen && this.f_19804_.m_135370_(DATA_FADE)) {
            this.csFadeSeen = true;
            this.csFadeStartTick = this.csTick;
        }

        // Interpolate rendering from the position this projectile had at the end of the previous client tick
        if (this.csPrevValid) {
            // Both previous-position sets take the end of the last step, so any pull from m_6453_
            // since then is shown blended rather than as a jump.
            this.f_19854_ = this.csPrevX;
            this.f_19855_ = this.csPrevY;
            this.f_19856_ = this.csPrevZ;
            this.f_19790_ = this.csPrevX;
            this.f_19791_ = this.csPrevY;
            this.f_19792_ = this.csPrevZ;
        }

        Vec3 vel = clientFlightVelocity();
        // Movements with a squared length of 1e-10 or less are skipped.
        if (vel.m_82556_() > 1.0e-10) {
            this.m_6034_(this.m_20185_() + vel.f_82479_, this.m_20186_() + vel.f_82480_, this.m_20189_() + vel.f_82481_);
        }

        // This end position feeds the next step's interpolation.
        this.csPrevX = this.m_20185_();
        this.csPrevY = this.m_20186_();
        this.csPrevZ = this.m_20189_();
        this.csPrevValid = true;
    }

    protected Vec3 clientFlightVelocity() {
        Vec3 synced = getSyncedMotion();
        // Nonzero synced motion wins over the estimate.
        if (synced.m_82556_() > 1.0e-10) return synced;
        // With a server position received at step 5, step 7 (gap 2) still uses the estimate and
        // step 8 returns zero.
        if (this.csTick - this.csSrvTick > STALE_TICKS) return Vec3.f_82478_;
        return new Vec3(this.csVelX, this.csVelY, this.csVelZ);
    }

    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        if (!this.m_9236_().f_46443_) {
            super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
            return;
        }
        // Estimate velocity from consecutive server positions
        if (this.csSrvValid) {
            // Velocity is spread over the client steps since the last update, at least 1 so two
            // updates in one step don't divide by zero; 0.9 blocks over 3 steps gives 0.3 per
            // step.
            int gap = Math.max(1, this.csTick - this.csSrvTick);
            this.csVelX = (x - this.csSrvX) / gap;
            this.csVelY = (y - this.csSrvY) / gap;
            this.csVelZ = (z - this.csSrvZ) / gap;
        }
        this.csSrvX = x; this.csSrvY = y; this.csSrvZ = z;
        this.csSrvValid = true;
        this.csSrvTick = this.csTick;

        // Pull toward the server position; larger errors are corrected faster, big ones snap
        double dx = x - this.m_20185_(), dy = y - this.m_20186_(), dz = z - this.m_20189_();
        double error = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // An error of 0.5 gives rate 0.35 + 0.65 × 0.5 = 0.675, closing 67.5% of the gap; at 1.0
        // or above, or on teleport, it snaps fully.
        double rate = (teleport || error >= HARD_SNAP_DISTANCE)
                ? 1.0
                : MIN_CORRECT_RATE + (1.0 - MIN_CORRECT_RATE) * (error / HARD_SNAP_DISTANCE);
        this.m_6034_(this.m_20185_() + dx * rate, this.m_20186_() + dy * rate, this.m_20189_() + dz * rate);
        this.m_19915_(yRot, xRot);
    }
}
