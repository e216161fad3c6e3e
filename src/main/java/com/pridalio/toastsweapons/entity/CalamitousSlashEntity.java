package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.item.CalamitousCollapseItem;
import com.pridalio.toastsweapons.particle.CalamityArcParticleOptions;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

/**
 * Calamitous slash. Rides the owner's waist and follows the owner's view,
 * clamped to a limited turn while a sweep is locked in.
 * <p>
 * Each sweep runs a phased loop: sweep (damage and sigils along the arc) ->
 * transition -> afterimage shatter, then either back to idle with the mirror
 * flipped or, when not persisting, a short lingering tail before removal.
 */
@SuppressWarnings("null")
public class CalamitousSlashEntity extends Entity {

    public static final int LIFETIME_TICKS = 10;
    public static final float SWEEP_SPEED_MULTIPLIER = 1.5f;
    /**
     * 20/3 is 6.67, which rounds up to 7 before AnimSpeed scales it.
     */
    public static final int SWEEP_TICKS = AnimSpeed.slashTicks(
            (int) Math.ceil(20 / 3f));
    public static final int TRANSITION_TICKS = AnimSpeed.slashTicks(3);
    // Fixed 30 degree tilt of the slash plane
    public static final float SLASH_TILT_DEGREES = 30f;

    /** Angular half-width (degrees) of the blade. */
    private static final float BLADE_ANGLE_HALF_WIDTH = 12f;

    /** Slab half-thickness of the edge-on sweep plane (blocks). */
    private static final double SWEEP_PLANE_THICKNESS = 2.0;

    /** Within this range no line-of-sight is required. */
    private static final double LOS_IGNORE_DISTANCE = 1.5;

    /** Damage scale by angle from the look direction: head-on -> 90 degrees off. */
    private static final float ANGLE_DAMAGE_MAX = 1.2f;
    private static final float ANGLE_DAMAGE_MIN = 0.7f;

    /** Horizontal knockback applied along the hit direction. */
    private static final double HIT_KNOCKBACK = 0.45;

    public static final float HIT_SHAKE_STRENGTH = 0.22f;
    public static final int HIT_SHAKE_TICKS = 3;

    /** Sigil decal spawn spacing along the arc (blocks). */
    private static final double SIGIL_SPACING = 3.0;

    /** Angular stations for the transition-frame afterimage arc shatter. */
    private static final int SHATTER_STATIONS = 20;
    private static final float SHATTER_LEN_MIN = 2.0f;
    private static final float SHATTER_LEN_MAX = 4.0f;
    private static final double SHATTER_RADIUS_MIN = 0.15; // fraction of radius

    public static final float HIT_FOV_PUNCH = 3.0f;

    // Max degrees the locked slash plane may follow the owner's yaw/pitch
    // away from the orientation captured when the sweep began.
    private static final float PLANE_FOLLOW_MAX_DEGREES = 20f;

    // Fraction of the sweep time spent winding up with progress held at zero.
    private static final float WINDUP_FRACTION = 0.22f;
    // Exponent for back-loaded easing: higher = slower windup, faster pass.
    private static final float SWEEP_EASE_POWER = 2.0f;

    public static final int PHASE_IDLE = 0;
    public static final int PHASE_FADE_OUT = 1;

    /**
     * For the first 22% of the sweep time progress stays at 0, then it rises as a square. For
     * example tau 0.61 gives u = 0.39/0.78 = 0.5 and progress 0.25, and tau 1 gives 1.
     */
    public static float progressAtTime(float tau) {
        float t = Mth.m_14036_(tau, 0.0f, 1.0f);
        if (t <= WINDUP_FRACTION)
            return 0.0f;
        float u = (t - WINDUP_FRACTION) / (1.0f - WINDUP_FRACTION);
        return (float) Math.pow(u, SWEEP_EASE_POWER);
    }

    private static final EntityDataAccessor<Boolean> DATA_ANIMATING = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_PROGRESS = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> DATA_OWNER = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_MIRROR = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Byte> DATA_PHASE = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> DATA_TRANSITION = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_REMAINING = SynchedEntityData
            .m_135353_(CalamitousSlashEntity.class, EntityDataSerializers.f_135028_);

    private boolean persistAfterSweep;
    /** Total lingering budget; the transition length is taken off it. */
    private static final int LINGER_TOTAL_TICKS = AnimSpeed.slashTicks(6);
    private boolean lingering;
    /** Ticks spent in the lingering tail before self-removal. */
    private int lingerTicks;

    /** Replay-only slashes are not discarded when their owner is missing. */
    private boolean replayOnly;

    public void setReplayOnly(boolean replayOnly) {
        this.replayOnly = replayOnly;
    }

    public boolean isReplayOnly() {
        return this.replayOnly;
    }

    private float sweepTime;
    private float lockYaw;
    private float lockPitch;
    /** Owner view orientation captured at sweep start; following clamps to ± limit here. */
    private float baseOwnerYaw;
    private float baseOwnerPitch;
    private boolean planeLocked;

    /**
     * Client-only render-predicted sweep progress (-1 = use synced value).
     * Set per-frame from render interpolation time to eliminate lag.
     */
    private float clientPredictedProgress = -1f;
    private int sweepTicks;
    private int transitionTicks = TRANSITION_TICKS;

    /** Current arc's per-hit damage. */
    private float sweepDamage;
    private final Set<Integer> sweepHitIds = new HashSet<>();
    /**
     * These are the targets hurt this sweep. Like the hit ids, the list is cleared in beginSweep.
     */
    private final List<LivingEntity> sweepDamaged = new ArrayList<>();
    private int sweepHits;
    /** One refund per sweep for hitting a target with stuck projectiles. */
    private boolean sweepRefreshed;

    private UUID ownerUUID;

    /**
     * This constructor does not call resetIdle, so the synced defaults apply, with one remaining
     * slash.
     */
    public CalamitousSlashEntity(EntityType<? extends CalamitousSlashEntity> type, Level level) {
        super(type, level);
        this.persistAfterSweep = true;
        this.sweepTicks = SWEEP_TICKS;
    }

    public CalamitousSlashEntity(Level level, Vec3 waistPos, float playerYaw, float playerPitch) {
        super(toastsweapons.CALAMITOUS_SLASH.get(), level);
        this.persistAfterSweep = true;
        this.sweepTicks = SWEEP_TICKS;
        this.m_146884_(waistPos);
        this.m_146922_(playerYaw);
        this.m_146926_(playerPitch);
        this.m_20242_(true);
        this.resetIdle();
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        // The field is what the server uses to look up the owner. The synced string lets clients
        // read the owner, with "" meaning none.
        this.f_19804_.m_135381_(DATA_OWNER, ownerUUID == null ? "" : ownerUUID.toString());
    }

    public UUID getOwnerUUID() {
        String s = this.f_19804_.m_135370_(DATA_OWNER);
        // An empty string is read as no owner, which is also the initial synced value.
        return (s == null || s.isEmpty()) ? null : UUID.fromString(s);
    }

    // Reset to ready: still, unlocked and unmirrored; seeds the remaining
    // slash count from the configured minimum (at least 1).
    public void resetIdle() {
        this.persistAfterSweep = true;
        this.sweepTime = 0.0f;
        this.planeLocked = false;
        // The count starts from the configured minimum, but never below 1.
        this.setRemainingSlashes(Math.max(1, ToastsWeaponsConfig.CALAMITOUS_MIN_SLASH_COUNT.get()));
        this.f_19804_.m_135381_(DATA_ANIMATING, false);
        this.f_19804_.m_135381_(DATA_PROGRESS, 0.0f);
        this.f_19804_.m_135381_(DATA_MIRROR, false);
        this.f_19804_.m_135381_(DATA_PHASE, (byte) 0);
        this.f_19804_.m_135381_(DATA_TRANSITION, 0.0f);
    }

    /** Slashes remaining on the anchored sword. */
    public int getRemainingSlashes() {
        return this.f_19804_.m_135370_(DATA_REMAINING);
    }

    private void setRemainingSlashes(int remaining) {
        this.f_19804_.m_135381_(DATA_REMAINING, Math.max(0, remaining));
    }

    /** Begins the next slash arc, consuming one remaining slash. */
    public void beginSweep(float damage, int sweepTicks, int transitionTicks) {
        this.sweepDamage = damage;
        // Both tick counts are floored at 1 because the tick loop divides by them.
        this.sweepTicks = Math.max(1, sweepTicks);
        this.transitionTicks = Math.max(1, transitionTicks);
        this.sweepHitIds.clear();
        this.sweepDamaged.clear();
        this.sweepHits = 0;
        this.sweepRefreshed = false;
        // The slash is spent at sweep start. The setter floors the count at 0, so a sweep begun
        // with none left still runs.
        this.setRemainingSlashes(this.getRemainingSlashes() - 1);
        this.sweepTime = 0.0f;
        Player owner = this.resolveOwnerPlayer();
        // Without a server-side owner player, the slash keeps its own current orientation as the
        // locked base.
        float pYaw = owner != null ? owner.m_146908_() : this.m_146908_();
        float pPitch = owner != null ? owner.m_146909_() : this.m_146909_();
        this.baseOwnerYaw = pYaw;
        this.baseOwnerPitch = pPitch;
        this.lockYaw = pYaw;
        this.lockPitch = pPitch;
        this.planeLocked = true;
        this.m_146922_(pYaw);
        this.m_146926_(pPitch);
        this.f_19804_.m_135381_(DATA_PHASE, (byte) 0);
        this.f_19804_.m_135381_(DATA_TRANSITION, 0.0f);
        this.f_19804_.m_135381_(DATA_PROGRESS, 0.0f);
        this.f_19804_.m_135381_(DATA_ANIMATING, true);
    }

    private Player resolveOwnerPlayer() {
        if (this.ownerUUID == null || !(this.m_9236_() instanceof ServerLevel sl)) {
            return null;
        }
        Entity e = sl.m_8791_(this.ownerUUID);
        return e instanceof Player p ? p : null;
    }

    public void setPersistAfterSweep(boolean persist) {
        this.persistAfterSweep = persist;
    }

    /** Ticks the slash lingers before removal: at least 2. */
    private int lingerLimit() {
        // The transition length comes out of the linger budget, so transition plus linger stays
        // near LINGER_TOTAL_TICKS. The floor of 2 holds when transitionTicks uses up the budget.
        return Math.max(2, LINGER_TOTAL_TICKS - this.transitionTicks);
    }

    public boolean isLingering() {
        return this.lingering;
    }

    public boolean isAnimating() {
        return this.f_19804_.m_135370_(DATA_ANIMATING);
    }

    public boolean isMirrored() {
        return this.f_19804_.m_135370_(DATA_MIRROR);
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    public float getTransition() {
        return this.f_19804_.m_135370_(DATA_TRANSITION);
    }

    /**
     * Any nonzero phase counts as transitioning. The tick only ever sets phase 1.
     */
    public boolean isTransitioning() {
        return this.getPhase() != PHASE_IDLE;
    }

    public float getProgress() {
        return this.f_19804_.m_135370_(DATA_PROGRESS);
    }

    /** Render-predicted progress for the current frame. Client only. */
    public float getRenderProgress() {
        // Any negative value means no prediction is set, and the synced progress is used instead.
        return this.clientPredictedProgress >= 0f ? this.clientPredictedProgress : this.getProgress();
    }

    /** Whether a render-predicted progress has been set. */
    public boolean isClientPredicting() {
        return this.clientPredictedProgress >= 0f;
    }

    /** Set by the renderer each frame from partial-tick time. */
    public void setClientPredictedProgress(float progress) {
        this.clientPredictedProgress = progress;
    }

    private void setProgress(float p) {
        this.f_19804_.m_135381_(DATA_PROGRESS, p);
    }

    private void setAnimating(boolean a) {
        this.f_19804_.m_135381_(DATA_ANIMATING, a);
    }

    private void setPhase(int phase) {
        this.f_19804_.m_135381_(DATA_PHASE, (byte) phase);
    }

    private void setTransition(float t) {
        this.f_19804_.m_135381_(DATA_TRANSITION, t);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Server side: follow the owner's waist and view.
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel sl) {
            Entity owner = this.ownerUUID != null ? sl.m_8791_(this.ownerUUID) : null;
            if (owner instanceof Player p && !p.m_213877_()) {
                // Anchor rides the owner's waist, not the cast position.
                Vec3 waist = p.m_20182_().m_82520_(0.0, p.m_20206_() * 0.55, 0.0);
                this.m_146884_(waist);
                if (this.planeLocked) {
                    // The turn is measured from the yaw and pitch captured at sweep start and
                    // limited to ±20 degrees on top of lockYaw and lockPitch. An owner who looks
                    // 35 degrees down moves the plane only 20.
                    float turnYaw = Mth.m_14036_(Mth.m_14177_(p.m_146908_() - this.baseOwnerYaw),
                            -PLANE_FOLLOW_MAX_DEGREES, PLANE_FOLLOW_MAX_DEGREES);
                    float turnPitch = Mth.m_14036_(p.m_146909_() - this.baseOwnerPitch,
                            -PLANE_FOLLOW_MAX_DEGREES, PLANE_FOLLOW_MAX_DEGREES);
                    this.m_146922_(this.lockYaw + turnYaw);
                    this.m_146926_(this.lockPitch + turnPitch);
                } else {
                    this.m_146922_(p.m_146908_());
                    this.m_146926_(p.m_146909_());
                }
            } else if (this.f_19797_ > 5 && !this.replayOnly) {
                // Owner gone: discard the orphaned slash.
                this.m_146870_();
                return;
            }
        }

        // Everything below runs on the server only. Clients see the sweep through the synced data.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Lingering is checked before the sweep and transition logic and returns early, so a
        // lingering slash never sweeps again.
        if (this.lingering) {
            // Lingering tail: remove once the linger limit is reached.
            if (++this.lingerTicks >= this.lingerLimit()) {
                this.m_146870_();
            }
            return;
        }

        if (this.isAnimating()) {
            float prevProgress = this.getProgress();
            this.sweepTime = Math.min(1.0f, this.sweepTime + 1.0f / this.sweepTicks);
            boolean done = this.sweepTime >= 1.0f;
            float progress = progressAtTime(this.sweepTime);
            this.setProgress(progress);

            // prevProgress was read before setProgress, so each tick tests only the window swept
            // since the last tick, from prevProgress*180 to progress*180 degrees.
            this.applySweepDamage(prevProgress, progress);

            if (done) {
                this.setAnimating(false);
                this.setPhase(PHASE_FADE_OUT);
                this.setTransition(0.0f);
                this.notifySweepFinished();
            }
            return;
        }

        // Transition steps by 1/transitionTicks, is pinned to exactly 1.0 for one tick, and only
        // on the tick after that shatters and leaves phase 1. With transitionTicks 3 it reads
        // 0.33, 0.67, 1.0, and the shatter comes on the next tick.
        if (this.getPhase() != PHASE_IDLE) {
            float t = this.getTransition() + 1.0f / this.transitionTicks;
            if (t < 1.0f) {
                this.setTransition(t);
            } else if (this.getTransition() < 1.0f) {
                this.setTransition(1.0f);
            } else {
                // Transition done: shatter the afterimage, then either start
                // lingering or flip the mirror and return to idle.
                this.shatterAfterimageArc();
                this.setPhase(PHASE_IDLE);
                // A slash that does not persist only counts down as lingering from here. Nothing
                // shown sets lingering back to false.
                if (!this.persistAfterSweep) {
                    this.lingering = true;
                    this.lingerTicks = 0;
                } else {
                    this.setTransition(0.0f);
                    // Flipping the mirror makes the next sweep run on the opposite side of the
                    // plane.
                    this.f_19804_.m_135381_(DATA_MIRROR, !this.isMirrored());
                    this.setProgress(0.0f);
                    this.planeLocked = false;
                }
            }
        }
    }

    private void applySweepDamage(float prevProgress, float progress) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity ownerEntity = this.ownerUUID == null ? null : serverLevel.m_8791_(this.ownerUUID);
        if (!(ownerEntity instanceof Player player) || !player.m_6084_()) {
            return;
        }
        if (this.sweepDamage <= 0.0f) {
            return;
        }

        // The waist sits at 0.55 of the owner's height, so a 1.8-tall player gives 0.99 blocks up.
        // The same offset is used for anchoring and for the shatter.
        Vec3 waist = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0);
        // Look direction of the slash's current orientation.
        Vec3 look = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        // A near-zero look vector falls back to +Z so the later normalize and acos have a
        // direction to work with.
        look = look.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : look.m_82541_();
        // Slash plane basis: e1 at 0 degrees, e2 at 90 degrees, n the plane
        // normal. The same basis places the sigils.
        Vec3[] basis = this.slashPlaneBasis();
        Vec3 e1 = basis[0];
        Vec3 e2 = basis[1];
        Vec3 n = basis[2];

        // Progress 0..1 maps to 0..180 degrees of arc, measured from e1 toward e2.
        double theta0 = prevProgress * 180.0;
        double theta1 = progress * 180.0;
        double radius = ToastsWeaponsConfig.CALAMITOUS_SLASH_RADIUS.get();
        DamageSource source = player.m_269291_().m_269075_(player);

        spawnSigilsAlongArc(serverLevel, waist, e1, e2, radius, prevProgress, progress);

        // Candidate targets: unique by entity id, multipart-aware.
        List<LivingEntity> candidates = new ArrayList<>();
        Set<Integer> added = new HashSet<>();
        for (LivingEntity le : serverLevel.m_6443_(LivingEntity.class,
                new AABB(waist, waist).m_82400_(radius + 2.0), e -> e.m_6084_() && e != player)) {
            // Ids are deduplicated across parents and their parts, so a part found both on its own
            // and through its parent becomes one candidate.
            if (added.add(le.m_19879_())) {
                candidates.add(le);
            }
            if (!ToastsWeaponsConfig.CALAMITOUS_SLASH_HIT_ALL_PARTS.get()) {
                continue;
            }
            PartEntity<?>[] parts;
            // A parts lookup that throws is treated the same as having no parts.
            try {
                parts = le.getParts();
            } catch (Throwable t) {
                parts = null;
            }
            if (parts == null) {
                continue;
            }
            for (Entity part : parts) {
                if (part instanceof LivingEntity partLe && partLe.m_6084_()
                        && added.add(partLe.m_19879_())) {
                    candidates.add(partLe);
                }
            }
        }

        for (LivingEntity target : candidates) {
            if (!target.m_6084_()) {
                continue;
            }
            Vec3 center = target.m_20191_().m_82399_();
            Vec3 to = center.m_82546_(waist);
            double dist = to.m_82553_();
            if (dist < 1.0e-4) {
                continue; // lodged inside the waist: no well-defined side of the plane
            }
            // The cutoff is radius + 1.5, a little beyond the blade radius. The search box at
            // radius + 2 contains it.
            if (dist > radius + LOS_IGNORE_DISTANCE) {
                continue;
            }
            // Half the target's width plus 0.5 blocks, used to pad both the plane test and the
            // angular gate.
            double halfSize = target.m_20205_() * 0.5 + 0.5;

            // Edge-on plane test: distance from the slab mid-plane.
            if (Math.abs(to.m_82526_(n)) > SWEEP_PLANE_THICKNESS + halfSize) {
                continue;
            }

            // Angular gate inside the active window (padded by the target's
            // angular size plus the blade's own width).
            double phi = Math.toDegrees(Math.atan2(to.m_82526_(e2), to.m_82526_(e1)));
            double angleWidth = BLADE_ANGLE_HALF_WIDTH + Math.toDegrees(Math.atan2(halfSize, dist));
            if (phi < theta0 - angleWidth || phi > theta1 + angleWidth) {
                continue;
            }

            // Beyond close range, require line of sight: no reach through walls.
            if (dist > LOS_IGNORE_DISTANCE) {
                BlockHitResult blockHit = serverLevel.m_45547_(new ClipContext(waist, center,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (blockHit.m_6662_() != HitResult.Type.MISS) {
                    continue;
                }
            }

            // Skip targets immune to this damage source.
            if (target.m_6673_(source)) {
                continue;
            }

            // Each target is hit at most once per sweep.
            if (!this.sweepHitIds.add(target.m_19879_())) {
                continue;
            }

            // Angle-based damage multiplier: 1.2 head-on down to 0.7 at 90
            // degrees or more off the look direction.
            double angleFromLook = Math.toDegrees(Math.acos(Mth.m_14008_(to.m_82541_().m_82526_(look), -1.0, 1.0)));
            // For example 0 degrees gives 1.2, 45 degrees gives 1.2 - 0.5 * 0.5 = 0.95, and 90
            // degrees or more gives 0.7. The same scale multiplies the knockback, so 0.45 * 1.2 =
            // 0.54 head-on.
            float angleScale = (float) (ANGLE_DAMAGE_MAX + (ANGLE_DAMAGE_MIN - ANGLE_DAMAGE_MAX) * Mth.m_14008_(angleFromLook / 90.0, 0.0, 1.0));
            // Clear immunity frames so the hit is not swallowed.
            target.f_19802_ = 0;
            if (target.m_6469_(source, this.sweepDamage * angleScale)) {
                this.sweepHits++;
                this.sweepDamaged.add(target);
                Vec3 push = new Vec3(to.f_82479_, 0.0, to.f_82481_);
                if (push.m_82556_() > 1.0E-6) {
                    Vec3 pushDir = push.m_82541_();
                    target.m_147240_(HIT_KNOCKBACK * angleScale, -pushDir.f_82479_, -pushDir.f_82481_);
                }
                // Impact burst: a breath of flash at the struck target so every
                // hit reads, not just the first in an arc.
                Vec3 flashCenter = target.m_20191_().m_82399_();
                double flashHalf = target.m_20205_() * 0.5;
                serverLevel.m_8767_(toastsweapons.CALAMITY_FLASH.get(),
                        flashCenter.f_82479_, flashCenter.f_82480_ + target.m_20206_() * 0.12, flashCenter.f_82481_,
                        4, flashHalf, target.m_20206_() * 0.35, flashHalf, 0.0);
                CalamitousCollapseItem.onSlashHitLanded(player, target, angleScale);
                // Hitting a target with stuck projectiles refunds one slash,
                // once per sweep.
                if (!this.sweepRefreshed && CalamitousProjectileEntity.getStuckCount(target) > 0) {
                    this.sweepRefreshed = true;
                    this.setRemainingSlashes(this.getRemainingSlashes() + 1);
                    CalamitousCollapseItem.onSlashStuckTargetHit(player, target);
                }
            }
        }
    }

    /**
     * Orthonormal slash plane from the current yaw, pitch and mirror state:
     * e1 = tilted in-plane axis (0 degrees), e2 = forward (90 degrees),
     * n = plane normal.
     */
    private Vec3[] slashPlaneBasis() {
        float tilt = (float) Math.toRadians(SLASH_TILT_DEGREES);
        float tc = (float) Math.cos(tilt);
        float ts = (float) Math.sin(tilt);
        boolean mirrored = this.isMirrored();
        // The yaw is negated to match rotateY. With yaw 90, forward (0,0,1) rotates to (-1,0,0).
        float yawRad = (float) Math.toRadians(-this.m_146908_());
        float pitchRad = (float) Math.toRadians(this.m_146909_());
        // Pitch about X, then yaw about Y.
        float pc = (float) Math.cos(pitchRad);
        float ps = (float) Math.sin(pitchRad);
        // The tilted axis is (cos 30, sin 30, 0) = (0.866, 0.5, 0), with x negated when mirrored.
        // It is perpendicular to b2, and both rotations keep it that way, so e1 × e2 is a unit
        // normal.
        Vec3 b1 = new Vec3(mirrored ? -tc : tc, ts, 0.0).m_82541_();
        Vec3 b2 = new Vec3(0.0, 0.0, 1.0);
        // This rotates about X by the pitch. Forward becomes (0, -sin p, cos p), so a positive
        // pitch tips the plane downward.
        Vec3 p1 = new Vec3(b1.f_82479_, b1.f_82480_ * pc - b1.f_82481_ * ps, b1.f_82480_ * ps + b1.f_82481_ * pc);
        Vec3 p2 = new Vec3(b2.f_82479_, b2.f_82480_ * pc - b2.f_82481_ * ps, b2.f_82480_ * ps + b2.f_82481_ * pc);
        Vec3 e1 = rotateY(p1, yawRad);
        Vec3 e2 = rotateY(p2, yawRad);
        return new Vec3[]{e1, e2, e1.m_82537_(e2).m_82541_()};
    }

    /** Sigil particles spaced along the newly swept portion of the arc. */
    private static void spawnSigilsAlongArc(ServerLevel level, Vec3 waist, Vec3 e1, Vec3 e2, double radius, float prevProgress, float progress) {
        // The half circle is radius * π long, and step is the progress fraction per sigil. For
        // radius 6 that is 18.85 blocks and a step of about 0.159, which gives 6 or 7 sigil spots
        // per sweep. A radius under 3/π (about 0.95) spawns no sigils.
        double arcLen = radius * Math.PI;
        if (arcLen < SIGIL_SPACING) {
            return;
        }
        double step = SIGIL_SPACING / arcLen;
        // The loop starts at the first multiple of step at or above prevProgress and stops before
        // progress. Each arc station therefore spawns once across consecutive ticks.
        for (double t = Math.ceil(prevProgress / step) * step; t < progress; t += step) {
            double ang = Math.toRadians(t * 180.0);
            Vec3 dir = e1.m_82490_(Math.cos(ang)).m_82549_(e2.m_82490_(Math.sin(ang)));
            if (dir.m_82556_() < 1.0E-8) {
                continue;
            }
            Vec3 p = waist.m_82549_(dir.m_82541_().m_82490_(radius));
            // 1-2 sigils per spot.
            int count = 1 + level.f_46441_.m_188503_(2);
            for (int i = 0; i < count; i++) {
                level.m_8767_(toastsweapons.CALAMITY_SIGIL.get(),
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.28, 0.28, 0.28, 0.02);
            }
        }
    }

    /**
     * Shatters the finished sweep's arc into an afterimage: short arc streaks
     * at random radii along the half circle of the slash plane.
     */
    private void shatterAfterimageArc() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity ownerEntity = this.ownerUUID == null ? null : serverLevel.m_8791_(this.ownerUUID);
        if (!(ownerEntity instanceof Player player)) {
            return;
        }
        Vec3[] basis = this.slashPlaneBasis();
        Vec3 e1 = basis[0];
        Vec3 e2 = basis[1];
        Vec3 waist = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0);
        double radius = ToastsWeaponsConfig.CALAMITOUS_SLASH_RADIUS.get();
        // A separate Random is seeded from the level's random for this one burst of streaks.
        Random rnd = new Random(serverLevel.f_46441_.m_188505_());
        // The bound is inclusive, giving 21 stations 9 degrees apart that cover both ends of the
        // half circle.
        for (int i = 0; i <= SHATTER_STATIONS; i++) {
            // Stations from 0 degrees (e1) through 180 degrees in the slash plane.
            double ang = Math.toRadians(180.0 * i / (double) SHATTER_STATIONS);
            Vec3 outward = e1.m_82490_(Math.cos(ang)).m_82549_(e2.m_82490_(Math.sin(ang)));
            if (outward.m_82556_() < 1.0E-8) {
                continue;
            }
            outward = outward.m_82541_();
            int bands = 2 + rnd.nextInt(2); // 2-3 bolt chunks per angle
            for (int b = 0; b < bands; b++) {
                // Streak distance from the waist ranges from 0.15 * radius to the full radius.
                double rr = radius * (SHATTER_RADIUS_MIN + rnd.nextDouble() * (1.0 - SHATTER_RADIUS_MIN));
                Vec3 p = waist.m_82549_(outward.m_82490_(rr));
                Vec3 dir = outward.m_82520_(
                        (rnd.nextDouble() - 0.5) * 0.16,
                        (rnd.nextDouble() - 0.5) * 0.16,
                        (rnd.nextDouble() - 0.5) * 0.16);
                if (dir.m_82556_() < 1.0E-6) {
                    continue;
                }
                // Half the streaks in the regular color, half in a deep variant.
                boolean deep = rnd.nextBoolean();
                float len = SHATTER_LEN_MIN + rnd.nextFloat() * (SHATTER_LEN_MAX - SHATTER_LEN_MIN);
                serverLevel.m_8767_(new CalamityArcParticleOptions(dir.m_82541_(),
                                len,
                                deep ? 0.65f : 1.0f, deep ? 0.15f : 0.25f, deep ? 0.95f : 0.62f),
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    private static Vec3 rotateY(Vec3 v, float yawRad) {
        float c = (float) Math.cos(yawRad);
        float s = (float) Math.sin(yawRad);
        return new Vec3(v.f_82479_ * c + v.f_82481_ * s, v.f_82480_, -v.f_82479_ * s + v.f_82481_ * c);
    }

    /**
     * Burst of orb particles scattered over a struck target's bounding box.
     */
    public static void spawnSlashHitOrbs(ServerLevel level, LivingEntity target) {
        int count = 5 + level.f_46441_.m_188503_(4);
        Vec3 center = target.m_20191_().m_82399_();
        double half = Math.max(0.2, target.m_20205_() * 0.5);
        level.m_8767_(toastsweapons.CALAMITY_ORB.get(),
                center.f_82479_, center.f_82480_, center.f_82481_,
                count, half, target.m_20206_() * 0.4, half, 0.22);
    }

    private void notifySweepFinished() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity ownerEntity = this.ownerUUID == null ? null : serverLevel.m_8791_(this.ownerUUID);
        if (!(ownerEntity instanceof Player player)) {
            return;
        }
        // The receiver gets a copy, so clearing sweepDamaged in the next beginSweep does not
        // change the list it was handed.
        CalamitousCollapseItem.onSlashSweepFinished(player, this, this.sweepHits,
                new ArrayList<>(this.sweepDamaged), this.sweepRefreshed);
    }

    /**
     * The argument is compared with 100², so it is taken as a squared distance, which gives 100
     * blocks.
     */
    public boolean m_6783_(double distance) {
        double renderDist = 100.0;
        return distance < renderDist * renderDist;
    }

    @SuppressWarnings("deprecation")
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ANIMATING, false);
        this.f_19804_.m_135372_(DATA_PROGRESS, 0.0f);
        this.f_19804_.m_135372_(DATA_OWNER, "");
        this.f_19804_.m_135372_(DATA_MIRROR, false);
        this.f_19804_.m_135372_(DATA_PHASE, (byte) 0);
        this.f_19804_.m_135372_(DATA_TRANSITION, 0.0f);
        this.f_19804_.m_135372_(DATA_REMAINING, 1);
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public boolean m_142391_() {
        return false;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
