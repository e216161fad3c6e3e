package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
import net.minecraftforge.network.NetworkHooks;

/**
 * Thrown axe whose server-side logic is a state machine: it flies outward in a straight line, may
 * hover, then curves back to the thrower through nearby entities. A stuck-mode throw instead
 * embeds in a target, rides it or falls, and waits on the ground. A guided throw visits a list of
 * targets one after another.
 */
public class LeviathanAxeThrowEntity extends ClientSimulatedProjectile 
{
    /**
     * Distances in blocks: the corridor radius limits how far off the straight line to the owner
     * an entity may sit to be tracked, and TRACK_RANGE caps how far away a tracked entity may be
     * and still steer the return.
     */
    private static final double TRACK_CORRIDOR_RADIUS = 2.0D;
    private static final double TRACK_RANGE = 48.0D;
    private static final double HIT_RADIUS = 1.0D;
    /**
     * Lower bound on the catch distance; tickReturn raises it to 1.2 times the per-tick speed.
     */
    private static final double CATCH_DISTANCE = 1.3D;
    /**
     * Counted in m_8119_ only after the landed check, so an axe lying on the ground does not age,
     * while guided, outbound, held, stuck and returning axes do.
     */
    private static final int MAX_LIFE_TICKS = 400;

    /**
     * This per-throw state lives in f_19804_ rather than in plain fields; m_8097_ sets the
     * defaults and the getters below read the values back from there.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID = SynchedEntityData.m_135353_(LeviathanAxeThrowEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_THROW_YAW = SynchedEntityData.m_135353_(LeviathanAxeThrowEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_THROW_PITCH = SynchedEntityData.m_135353_(LeviathanAxeThrowEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_VERTICAL_PLANE = SynchedEntityData.m_135353_(LeviathanAxeThrowEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_STUCK = SynchedEntityData.m_135353_(LeviathanAxeThrowEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_REMAINING = SynchedEntityData.m_135353_(LeviathanAxeThrowEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Used by ownerEntity to find the thrower again when the cached owner is missing or not alive,
     * and written to and read from the saved tag.
     */
    private UUID throwerUUID;
    private float damage;
    /**
     * Unit vector of the outbound flight, fixed at construction or on load; tickOutbound scales it
     * by the speed every tick.
     */
    private Vec3 flightDir = Vec3.f_82478_;
    private double distanceTraveled;
    private boolean returning;
    private boolean caught;
    private int lifeTicks;

    /**
     * UUIDs already damaged on the current pass; canHit excludes them. The set is cleared when the
     * return starts and on recall, so a target hit on the way out can be hit again on the way
     * back.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Ordered list of return-path candidates; scanCorridor adds a UUID only if it is absent, and
     * nearestTracked skips any entry that is also in hit.
     */
    private final List<UUID> tracked = new ArrayList<>();

    /**
     * A riding axe deals six hits in all: the hit in damageAlong that attaches it, then five more
     * from tickStuck, one every two ticks. That is about ten ticks on the target before it falls.
     */
    private static final int STUCK_HIT_COUNT = 6;
    private static final int STUCK_HIT_INTERVAL = 2;
    public static final double STUCK_PICKUP_RADIUS = 3.0D;

    // Phases of a stuck-mode throw: flying, riding a target, dropping, resting on the ground
    private static final int STUCK_FLIGHT = 0;
    private static final int STUCK_RIDING = 1;
    private static final int STUCK_FALLING = 2;
    private static final int STUCK_LANDED = 3;

    private boolean stuckMode;
    private boolean chargedMode;
    private boolean silentPath;
    private boolean guided;
    private final List<UUID> guideTargets = new ArrayList<>();
    private float guideDamage;
    private int guideDelay;
    /**
     * Frost given to the owning player by hitTarget for each hit; the default is 2 unless
     * setFrostGainPerHit changes it.
     */
    private int frostGainPerHit = 2;
    private boolean empowered;
    private boolean recalled;
    /**
     * Set after the first empowered riding strike, so only that strike applies the frost freeze.
     */
    private boolean firstStrikeDealt;
    private int stuckState = STUCK_FLIGHT;
    private UUID ridingTargetUUID;
    private int remainingHits;
    private int hitCooldown;

    private static final double GUIDE_REACH = 1.4D;
    private static final int GUIDE_STRIKE_INTERVAL = 2;
    /**
     * A landed axe that has not been picked up within 160 ticks recalls itself.
     */
    private static final int LANDED_AUTO_RECALL_TICKS = 160;
    private int landedTicks;

    public LeviathanAxeThrowEntity(EntityType<? extends LeviathanAxeThrowEntity> type, Level level)
    {
        super(type, level);
    }

    /**
     * Flight direction is normalized here, so callers may pass any non-unit vector. The starting
     * motion is that direction times the per-tick speed, and the thrower's yaw and pitch are
     * recorded for the synched view angles.
     */
    public LeviathanAxeThrowEntity(Level level, Player thrower, Vec3 pos, Vec3 dir, float damage)
    {
        super(toastsweapons.LEVIATHAN_AXE_THROWN.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.f_19804_.m_135381_(DATA_OWNER_ID, thrower.m_19879_());
        this.damage = damage;
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_20242_(true);
        this.flightDir = dir.m_82541_();
        this.m_20256_(this.flightDir.m_82490_(flightSpeed()));

        captureThrowView(thrower);
    }

    @Override
    protected void m_8097_()
    {
        // Defaults: owner id -1 until a thrower is set, and remaining hits at the full count of
        // six.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_THROW_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_THROW_PITCH, 0.0F);
        this.f_19804_.m_135372_(DATA_VERTICAL_PLANE, false);
        this.f_19804_.m_135372_(DATA_STUCK, false);
        this.f_19804_.m_135372_(DATA_REMAINING, STUCK_HIT_COUNT);
    }

    public int getRemainingHits() { return this.f_19804_.m_135370_(DATA_REMAINING); }
    /**
     * Clamps at zero and writes the same value to the field and to the synched copy, so
     * getRemainingHits always agrees with the server's own counter.
     */
    private void setRemainingHits(int v) { this.remainingHits = Math.max(0, v); this.f_19804_.m_135381_(DATA_REMAINING, this.remainingHits); }

    public boolean isStuck() { return this.f_19804_.m_135370_(DATA_STUCK); }
    private void setStuckVisual() { this.f_19804_.m_135381_(DATA_STUCK, true); }

    public boolean isStuckMode() { return this.stuckMode; }

    public UUID getThrowerUUID() { return this.throwerUUID; }

    private double speedMultiplier = 1.0D;
    private int returnTicks;

    private int minOutboundTicks;
    private boolean outboundHolding;

    public void setSpeedMultiplier(double multiplier) { this.speedMultiplier = multiplier; }

    public void setMinOutboundTicks(int ticks) { this.minOutboundTicks = Math.max(0, ticks); }
    public void setStuckMode(boolean stuckMode) { this.stuckMode = stuckMode; }
    public boolean isChargedMode() { return this.chargedMode; }

    /**
     * Uses the same condition as the landed branch in m_8119_.
     */
    public boolean isLandedStuck()
    {
        return this.stuckMode && !this.recalled && this.stuckState == STUCK_LANDED;
    }

    public void setSilentPath(boolean silent) { this.silentPath = silent; }
    /**
     * Copies the target list, so later changes to the caller's list have no effect. While guided
     * is true, m_8119_ runs tickGuided ahead of every other mode; the strike delay and the
     * 200-tick timeout counter restart from zero.
     */
    public void setGuidedStrikes(List<UUID> targets, float damage)
    {
        this.guideTargets.clear();
        this.guideTargets.addAll(targets);
        this.guideDamage = damage;
        this.guided = true;
        this.guideDelay = 0;
        this.guideTicks = 0;
    }

    /**
     * During a return, once more than 60 ticks have passed and the owner is within 10 blocks, the
     * axe counts as caught even if it has not reached the catch distance.
     */
    private static final int RETURN_TIMEOUT_TICKS = 60;
    private static final double RETURN_TIMEOUT_RANGE = 10.0D;

    private static final int GUIDE_TIMEOUT_TICKS = 200;
    private int guideTicks;

    /**
     * Each tick moves toward the head of guideTargets by at most four times flightSpeed, and
     * strikes it once the aim point is within GUIDE_REACH. Example: at 1.5 blocks per tick, the
     * step limit is 6; a target 10 blocks away takes a step of 6, then a step of 4, which lands on
     * the aim point, and it is struck on the next tick. After each strike the axe stays still for
     * two ticks.
     */
    private void tickGuided(LivingEntity owner)
    {
        if (owner == null || !owner.m_6084_()) { this.m_146870_(); return; }

        // The timeout counts all guided ticks, including waits, and it ends the run even if
        // targets remain.
        if (++this.guideTicks > GUIDE_TIMEOUT_TICKS)
        {
            this.finishGuided(owner);
            return;
        }

        if (this.guideDelay > 0)
        {
            this.guideDelay--;
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        // Targets that cannot be found or are not alive are dropped and the loop retries in the
        // same tick; only a reachable target ends the tick.
        while (!this.guideTargets.isEmpty())
        {
            LivingEntity target = this.resolveGuideTarget();
            if (target == null || !target.m_6084_()) { this.guideTargets.remove(0); continue; }

            Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            Vec3 delta = aim.m_82546_(this.m_20182_());
            double dist = delta.m_82553_();

            if (dist <= GUIDE_REACH)
            {
                this.strikeGuided(owner, target);
                this.guideTargets.remove(0);
                this.guideDelay = GUIDE_STRIKE_INTERVAL;
                this.m_20256_(Vec3.f_82478_);
                if (this.guideTargets.isEmpty()) this.finishGuided(owner);
                return;
            }

            double guideSpeed = flightSpeed() * 4.0D;
            // Capping the step at dist means the axe never overshoots the aim point at the
            // target's mid-height.
            Vec3 step = delta.m_82541_().m_82490_(Math.min(guideSpeed, dist));
            this.m_20256_(step);
            this.m_6034_(this.m_20185_() + step.f_82479_, this.m_20186_() + step.f_82480_, this.m_20189_() + step.f_82481_);

            // Yaw and pitch are taken from the step vector; the finite checks keep a bad value out
            // of the rotation.
            float yaw = (float) Math.toDegrees(Math.atan2(-step.f_82479_, step.f_82481_));
            float pitch = (float) -Math.toDegrees(Math.atan2(step.f_82480_, Math.sqrt(step.f_82479_ * step.f_82479_ + step.f_82481_ * step.f_82481_)));
            if (Float.isFinite(yaw)) this.m_146922_(yaw);
            if (Float.isFinite(pitch)) this.m_146926_(pitch);
            return;
        }

        this.finishGuided(owner);
    }

    private LivingEntity resolveGuideTarget()
    {
        // Looks the target up by UUID in the server level; in any other level type it returns
        // null, and the caller then drops the entry.
        if (this.m_9236_() instanceof ServerLevel level)
        {
            Entity entity = level.m_8791_(this.guideTargets.get(0));
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    private void strikeGuided(LivingEntity owner, LivingEntity target)
    {
        // f_19802_ is zeroed before each strike, as hitTarget also does. Damage is sourced from
        // the owning player when there is one, otherwise from this entity's own damage sources.
        target.f_19802_ = 0;
        target.m_6469_(owner instanceof Player player ? player.m_269291_().m_269075_(player) : this.m_269291_().m_269425_(), this.guideDamage);
        if (this.m_9236_() instanceof ServerLevel level)
        {
            level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6D, target.m_20189_(), 14, target.m_20205_() * 0.4D, target.m_20206_() * 0.3D, target.m_20205_() * 0.4D, 0.08D);
            level.m_8767_(toastsweapons.LEVIATHAN_SHARD.get(), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6D, target.m_20189_(), 8, target.m_20205_() * 0.3D, 0.2D, target.m_20205_() * 0.3D, 0.2D);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), toastsweapons.FLYING_SWORD_HIT_SOUND.get(), SoundSource.PLAYERS, 0.7F, 1.2F);
        }
    }

    /**
     * Reached on timeout, after the last strike, or when the list runs out. Clearing guided lets
     * the next tick fall through to the later branches of m_8119_; with returning set, and with no
     * hold or stuck mode active, that branch is tickReturn.
     */
    private void finishGuided(LivingEntity owner)
    {
        this.guided = false;
        LeviathanAxeItem.onGuidedStrikesFinished(owner);
        this.returning = true;
        this.returnTicks = 0;
        this.m_20256_(Vec3.f_82478_);
    }
    public void setChargedMode(boolean charged) { this.chargedMode = charged; }
    public void setEmpowered(boolean empowered) { this.empowered = empowered; }
    public void setFrostGainPerHit(int value) { this.frostGainPerHit = value; }

    public boolean isVerticalPlane() { return this.f_19804_.m_135370_(DATA_VERTICAL_PLANE); }
    public void setVerticalPlane(boolean vertical) { this.f_19804_.m_135381_(DATA_VERTICAL_PLANE, vertical); }

    public float getThrowYaw() { return this.f_19804_.m_135370_(DATA_THROW_YAW); }
    public float getThrowPitch() { return this.f_19804_.m_135370_(DATA_THROW_PITCH); }

    protected void captureThrowView(Player thrower)
    {
        this.f_19804_.m_135381_(DATA_THROW_YAW, thrower.m_146908_());
        this.f_19804_.m_135381_(DATA_THROW_PITCH, thrower.m_146909_());
    }

    public int getOwnerId() { return this.f_19804_.m_135370_(DATA_OWNER_ID); }

    public void refreshOwnerId(Player player)
    {
        this.f_19804_.m_135381_(DATA_OWNER_ID, player.m_19879_());
    }

    @Override
    public boolean m_6087_()
    {
        return false;
    }

    @Override
    public boolean m_6094_()
    {
        return false;
    }

    @Override
    public boolean m_6783_(double distance)
    {
        // The argument is compared against 160 squared (25600), so it is treated as a squared
        // distance and the cutoff is 160 blocks.
        double range = 160.0D;
        return distance < range * range;
    }

    @Override
    public void m_8119_()
    {
        // The superclass tick runs first. Everything below it returns early, so the order of these
        // checks sets the priority among the states.
        super.m_8119_();

        if (this.m_9236_().f_46443_) return;

        if (this.isFading())
        {
            return;
        }

        // A non-finite position or motion vector ends the entity before any movement code can
        // spread the bad values.
        if (!this.hasFiniteState())
        {
            this.m_146870_();
            return;
        }

        // Checked before the lifetime and owner checks, so a landed axe neither times out nor ends
        // when the owner is missing; tickLanded recalls it instead.
        if (this.stuckMode && !this.recalled && this.stuckState == STUCK_LANDED)
        {
            this.tickLanded();
            return;
        }

        if (++this.lifeTicks > MAX_LIFE_TICKS)
        {
            this.m_146870_();
            return;
        }

        LivingEntity owner = this.ownerEntity();
        if (owner == null || !owner.m_6084_())
        {
            this.m_146870_();
            return;
        }

        // Order of priority: guided strikes, then the outbound hold, then stuck mode unless
        // recalled, then the return, then plain outbound flight.
        if (this.guided) this.tickGuided(owner);
        else if (this.outboundHolding) this.tickOutboundHold();
        else if (this.stuckMode && !this.recalled) this.tickStuck(owner);
        else if (this.returning) this.tickReturn(owner);
        else this.tickOutbound();
    }

    /**
     * Runs at most once per throw, because recalled stays true. Afterwards m_8119_ skips the
     * landed and stuck branches, and the return runs from the axe's current spot. Riding and stuck
     * state are reset, and the corridor is scanned at once so the first return tick already has
     * candidates.
     */
    public void recallToOwner()
    {
        if (this.recalled || this.m_9236_().f_46443_) return;
        this.recalled = true;
        this.returning = true;
        this.returnTicks = 0;
        this.stuckState = STUCK_FLIGHT;
        this.ridingTargetUUID = null;
        this.hit.clear();
        this.setRemainingHits(STUCK_HIT_COUNT);
        this.f_19804_.m_135381_(DATA_STUCK, false);
        this.m_20256_(Vec3.f_82478_);
        LivingEntity owner = this.ownerEntity();
        if (owner != null) this.scanCorridor(owner);
    }

    private void tickStuck(LivingEntity owner)
    {
        // Only RIDING and FALLING have their own handling. A LANDED axe never reaches here,
        // because m_8119_ handles it first, so the default branch runs only during stuck-mode
        // flight.
        switch (this.stuckState)
        {
            case STUCK_RIDING ->
            {
                LivingEntity target = this.resolveRidingTarget();
                if (target == null || !target.m_6084_())
                {
                    this.beginFalling(null);
                    return;
                }
                Vec3 center = target.m_20191_().m_82399_();
                // The axe is moved to the centre of the target's bounding box every tick, so it
                // follows the target.
                this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);

                // attachTo sets the cooldown to 2, so the first strike comes two ticks after
                // attaching and then every two ticks.
                if (--this.hitCooldown <= 0)
                {
                    this.hitCooldown = STUCK_HIT_INTERVAL;
                    boolean freezeThisStrike = this.empowered && !this.firstStrikeDealt;
                    // Empowered strikes hit every qualifying living entity within HIT_RADIUS of
                    // the axe, not only the ridden target, yet each strike still uses up one
                    // remaining hit no matter how many entities it reached.
                    if (this.empowered)
                    {
                        for (LivingEntity t : this.m_9236_().m_6443_(LivingEntity.class,
                                this.m_20191_().m_82400_(HIT_RADIUS),
                                e -> e != this.m_19749_() && e.m_6084_() && !e.m_5833_()))
                        {
                            this.hitTarget(t);
                            if (freezeThisStrike)
                                LeviathanAxeItem.applyFrostFreeze(t, ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_DERIVE_FREEZE_TICKS.get());
                        }
                        this.firstStrikeDealt = true;
                        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), toastsweapons.FLYING_SWORD_HIT_SOUND.get(), SoundSource.PLAYERS, 0.6F, 1.15F);
                    }
                    else
                    {
                        this.hitTarget(target);
                    }
                    this.setRemainingHits(this.remainingHits - 1);
                    if (this.remainingHits <= 0)
                        this.beginFalling(target);
                }
            }
            case STUCK_FALLING ->
            {
                // Falls straight down at flightSpeed per tick, with a block ray cast along each
                // step; on a hit the axe rests 0.05 above the hit point.
                Vec3 motion = new Vec3(0.0D, -flightSpeed(), 0.0D);
                this.m_20256_(motion);
                Vec3 from = this.m_20182_();
                Vec3 to = from.m_82549_(motion);
                BlockHitResult hitB = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                if (hitB.m_6662_() != HitResult.Type.MISS)
                {
                    this.m_146884_(hitB.m_82450_().m_82520_(0.0D, 0.05D, 0.0D));
                    this.land();
                    return;
                }
                this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
                if (this.m_20096_()) this.land();
                // The axe is removed once it is more than 8 below the height that m_141937_
                // reports, so it cannot fall forever.
                if (this.m_20186_() < this.m_9236_().m_141937_() - 8.0D) this.m_146870_();
            }
            default -> this.tickOutbound();
        }
    }

    /**
     * The owner's mid-height point must be within STUCK_PICKUP_RADIUS for pickup; this aim point
     * is lower than the 0.6 height used by ownerPoint. If the owner is missing or not alive, the
     * axe recalls itself, and the next tick's owner check then ends it.
     */
    private void tickLanded()
    {
        LivingEntity owner = this.ownerEntity();
        if (owner == null || !owner.m_6084_())
        {
            this.recallToOwner();
            return;
        }
        Vec3 center = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.5D, 0.0D);
        if (center.m_82554_(this.m_20182_()) <= STUCK_PICKUP_RADIUS)
        {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), toastsweapons.SWORD_SOUND.get(), SoundSource.PLAYERS, 0.6F, 1.3F);
            this.caught = true;
            this.m_146870_();
            return;
        }
        if (++this.landedTicks >= LANDED_AUTO_RECALL_TICKS)
            this.recallToOwner();
    }

    private void beginFalling(LivingEntity target)
    {
        this.stuckState = STUCK_FALLING;
        this.ridingTargetUUID = null;
        // When the target is still alive, the axe is moved to the target's feet plus 0.05 so the
        // fall starts from there; otherwise it falls from where it is.
        if (target != null && target.m_6084_())
            this.m_6034_(target.m_20185_(), target.m_20186_() + 0.05D, target.m_20189_());
        this.setRemainingHits(0);
        this.m_20256_(Vec3.f_82478_);
    }

    private void land()
    {
        this.stuckState = STUCK_LANDED;
        this.landedTicks = 0;
        this.setStuckVisual();
        this.m_20256_(Vec3.f_82478_);
    }

    private boolean hasFiniteState()
    {
        Vec3 p = this.m_20182_();
        Vec3 v = this.m_20184_();
        return Double.isFinite(p.f_82479_) && Double.isFinite(p.f_82480_) && Double.isFinite(p.f_82481_)
                && Double.isFinite(v.f_82479_) && Double.isFinite(v.f_82480_) && Double.isFinite(v.f_82481_);
    }

    private void attachTo(LivingEntity target)
    {
        this.stuckState = STUCK_RIDING;
        this.ridingTargetUUID = target.m_20148_();
        // Set to five, not six, because the damageAlong hit that triggers attaching already counts
        // as the first hit.
        this.setRemainingHits(STUCK_HIT_COUNT - 1);
        this.hitCooldown = STUCK_HIT_INTERVAL;
        this.m_20256_(Vec3.f_82478_);
    }

    private LivingEntity resolveRidingTarget()
    {
        if (this.ridingTargetUUID == null || !(this.m_9236_() instanceof ServerLevel level)) return null;
        Entity entity = level.m_8791_(this.ridingTargetUUID);
        return entity instanceof LivingEntity living ? living : null;
    }

    private void tickOutbound()
    {
        Vec3 motion;
        // Only a throw that is both charged and empowered flies at 1.5 times the speed.
        if (this.chargedMode && this.empowered) motion = this.flightDir.m_82490_(flightSpeed() * 1.5D);
        else motion = this.flightDir.m_82490_(flightSpeed());
        this.m_20256_(motion);

        Vec3 from = this.m_20182_();
        // A zero flight direction gives no motion; it is handled like the end of the flight, so
        // the axe never stays still in the outbound state.
        if (motion.m_82556_() < 1.0E-10D)
        {
            if (this.stuckMode) this.land();
            else if (!this.startOutboundHold()) this.beginReturn();
            return;
        }
        // Distance is added before the block test, so a step that ends on a wall still counts
        // toward the maximum.
        this.distanceTraveled += motion.m_82553_();
        Vec3 to = from.m_82549_(motion);

        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS)
        {
            // The axe is placed 0.1 back from the hit point, against the direction of motion, so
            // it is not left inside the block.
            this.m_146884_(blockHit.m_82450_().m_82546_(motion.m_82541_().m_82490_(0.1D)));
            if (this.stuckMode) this.land();
            else if (!this.startOutboundHold()) this.beginReturn();
            return;
        }

        // Entities are damaged before the move, using a sweep from the current box along this
        // tick's motion, so fast steps do not skip targets.
        this.damageAlong(motion);
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        // Example: with a maximum of 30 and 1.5 blocks per tick, the check is first true on the
        // twentieth outbound tick.
        if (this.distanceTraveled >= maxDistance())
        {
            if (this.stuckMode) this.beginFalling(null);
            else if (!this.startOutboundHold()) this.beginReturn();
        }
    }

    /**
     * Delays the return until lifeTicks reaches minOutboundTicks. Example: with a minimum of 30
     * and the flight ending on tick 20, the axe hovers for about 10 ticks. It returns false when
     * no hold is needed, and the caller then starts the return at once.
     */
    private boolean startOutboundHold()
    {
        if (this.minOutboundTicks > 0 && this.lifeTicks < this.minOutboundTicks)
        {
            this.outboundHolding = true;
            this.m_20256_(Vec3.f_82478_);
            return true;
        }
        return false;
    }

    private void tickOutboundHold()
    {
        this.m_20256_(Vec3.f_82478_);
        if (this.lifeTicks >= this.minOutboundTicks)
        {
            this.outboundHolding = false;
            this.beginReturn();
        }
    }

    /**
     * Each tick turns the current motion vector toward a steering point by at most the configured
     * turn rate in degrees, then moves at flightSpeed times speedMultiplier. If the motion vector
     * is zero, the direction falls back to the owner; if that is zero too, it points straight up.
     */
    private void tickReturn(LivingEntity owner)
    {
        Vec3 from = this.m_20182_();
        double speed = flightSpeed() * this.speedMultiplier;
        Vec3 target = ownerPoint(owner);
        double distToOwner = from.m_82554_(target);

        if (++this.returnTicks > RETURN_TIMEOUT_TICKS && distToOwner < RETURN_TIMEOUT_RANGE)
        {
            this.catchByOwner();
            return;
        }

        Vec3 dir = this.m_20184_();
        if (dir.m_82556_() < 1.0E-10D) dir = target.m_82546_(from);
        if (dir.m_82556_() < 1.0E-10D) dir = new Vec3(0.0D, 1.0D, 0.0D);
        dir = dir.m_82541_();

        // A return faster than 1.5 times normal speed that is within 8 blocks of the owner skips
        // tracking and aims straight at the owner with no turn limit.
        boolean fastReturn = this.speedMultiplier > 1.5D && distToOwner < 8.0D;

        // Entities hit during the return are added to hit, so nearestTracked passes over them and
        // the steering moves on to the next candidate or to the owner.
        LivingEntity track = fastReturn ? null : this.pickReturnTarget(owner, from);
        Vec3 aim = (track != null ? track.m_20191_().m_82399_() : target).m_82546_(from);
        Vec3 desired = aim.m_82556_() < 1.0E-10D ? dir : aim.m_82541_();

        Vec3 newDir = fastReturn ? desired
                : rotateTowards(dir, desired, Math.toRadians(Math.max(0.0D, ToastsWeaponsConfig.LEVIATHAN_AXE_THROW_TURN_RATE.get())));
        Vec3 motion = newDir.m_82490_(speed);
        this.m_20256_(motion);

        this.damageAlong(motion);
        Vec3 to = from.m_82549_(motion);
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        // The catch test uses the distance from the owner point to this tick's whole path, not
        // just to the end point, so a fast axe cannot pass the owner between ticks. Example: at
        // speed 3 the catch distance is 3.6.
        double catchDist = Math.max(CATCH_DISTANCE, speed * 1.2D);
        if (segmentDistance(target, from, to) < catchDist)
            this.catchByOwner();
    }

    private void catchByOwner()
    {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), toastsweapons.SWORD_SOUND.get(), SoundSource.PLAYERS, 0.5F, 1.3F);
        this.caught = true;
        this.m_146870_();
    }

    public boolean isCaught()
    {
        return this.caught;
    }

    /**
     * Returns the distance from p to the closest point on segment a–b, with the projection t
     * clamped to 0..1, and falls back to the distance to a when the segment has no length.
     * Example: p=(0,0,1) with a=(0,0,0) and b=(2,0,0) gives t=0 and a distance of 1.
     */
    private static double segmentDistance(Vec3 p, Vec3 a, Vec3 b)
    {
        Vec3 ab = b.m_82546_(a);
        double lenSqr = ab.m_82556_();
        if (lenSqr < 1.0E-10D) return p.m_82554_(a);
        double t = Math.max(0.0D, Math.min(1.0D, p.m_82546_(a).m_82526_(ab) / lenSqr));
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    private void beginReturn()
    {
        // The guard makes repeated calls harmless; recallToOwner sets its return flags itself.
        if (this.returning) return;
        this.returning = true;
        this.returnTicks = 0;
        LivingEntity owner = this.ownerEntity();
        if (owner == null || this.m_9236_().f_46443_) return;
        this.hit.clear();
        this.scanCorridor(owner);
    }

    // Remembers entities lying near the straight line back to the owner, so the return path can curve through them
    private void scanCorridor(LivingEntity owner)
    {
        Vec3 a = this.m_20182_();
        Vec3 ab = ownerPoint(owner).m_82546_(a);
        double length = ab.m_82553_();
        if (length < 1.0E-6D) return;
        // The box around the segment is grown by radius+1 as a coarse filter, and the exact
        // segment distance then limits candidates to TRACK_CORRIDOR_RADIUS. canTrack excludes the
        // owner, entities already hit, and those that are not alive or for which m_5833_ is true.
        AABB corridor = new AABB(a, a.m_82549_(ab)).m_82400_(TRACK_CORRIDOR_RADIUS + 1.0D);
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class, corridor, this::canTrack))
        {
            if (distanceToSegment(candidate.m_20191_().m_82399_(), a, ab, length) <= TRACK_CORRIDOR_RADIUS && !this.tracked.contains(candidate.m_20148_()))
                this.tracked.add(candidate.m_20148_());
        }
    }

    /**
     * Tries the existing tracked list first. If nothing qualifies, it rescans the corridor from
     * the current position and tries again, so this scan can run on every tick of a return that
     * has no candidate.
     */
    private LivingEntity pickReturnTarget(LivingEntity owner, Vec3 from)
    {
        if (!(this.m_9236_() instanceof ServerLevel level)) return null;

        Vec3 toOwner = ownerPoint(owner).m_82546_(from);
        if (toOwner.m_82556_() < 1.0E-8D) return null;
        Vec3 axis = toOwner.m_82541_();

        LivingEntity best = this.nearestTracked(level, from, axis);
        if (best != null) return best;

        this.scanCorridor(owner);
        return this.nearestTracked(level, from, axis);
    }

    private LivingEntity nearestTracked(ServerLevel level, Vec3 from, Vec3 axis)
    {
        LivingEntity best = null;
        // Starting bestDist at TRACK_RANGE drops anything farther than 48 blocks; each closer
        // entity that is ahead replaces the current best.
        double bestDist = TRACK_RANGE;

        for (UUID id : this.tracked)
        {
            if (this.hit.contains(id)) continue;
            Entity entity = level.m_8791_(id);
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) continue;

            // Only targets still ahead on the way to the owner
            Vec3 to = living.m_20191_().m_82399_().m_82546_(from);
            double dist = to.m_82553_();
            if (dist > bestDist || to.m_82526_(axis) <= 0.0D) continue;

            best = living;
            bestDist = dist;
        }
        return best;
    }

    private void damageAlong(Vec3 motion)
    {
        // With silentPath set, the path does no damage, no stuck-mode attaching and no sound.
        if (motion.m_82556_() < 1.0E-10D) return;
        if (this.silentPath) return;
        AABB sweep = this.m_20191_().m_82400_(HIT_RADIUS).m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        boolean hitAny = false;
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, sweep, this::canHit))
        {
            // In stuck-mode flight, only the first entity found is handled, and the method returns
            // before the sound. A charged throw freezes the entity when empowered and then drops
            // the axe; an uncharged one attaches to it.
            if (this.stuckMode && this.stuckState == STUCK_FLIGHT)
            {
                this.hit.add(target.m_20148_());
                this.hitTarget(target);
                if (this.chargedMode)
                {
                    if (this.empowered)
                        LeviathanAxeItem.applyFrostFreeze(target, ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_DERIVE_FREEZE_TICKS.get());
                    this.beginFalling(target);
                }
                else
                {
                    this.attachTo(target);
                }
                return;
            }
            this.hit.add(target.m_20148_());
            this.hitTarget(target);
            hitAny = true;
        }
        // At most one hit sound per tick, however many entities were hit.
        if (hitAny)
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), toastsweapons.FLYING_SWORD_HIT_SOUND.get(), SoundSource.PLAYERS, 0.6F, 1.15F);
    }

    private void hitTarget(LivingEntity target)
    {
        if (this.silentPath) return;
        target.f_19802_ = 0;
        // Frost is added only when the owner is a player; otherwise the damage uses this entity's
        // fallback damage source.
        Player owner = this.m_19749_() instanceof Player p ? p : null;
        target.m_6469_(owner != null ? owner.m_269291_().m_269075_(owner) : this.m_269291_().m_269425_(), this.damage);
        if (owner != null) LeviathanAxeItem.addFrostFromThrow(owner, this.frostGainPerHit);
    }

    private boolean canHit(LivingEntity entity)
    {
        return entity != this.m_19749_() && entity.m_6084_() && !entity.m_5833_() && !this.hit.contains(entity.m_20148_());
    }

    private boolean canTrack(LivingEntity entity)
    {
        return this.canHit(entity);
    }

    /**
     * Same result as segmentDistance, but the caller passes ab and its length already computed. It
     * depends on length not being zero, which scanCorridor ensures by returning early below 1e-6.
     */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 ab, double length)
    {
        double t = p.m_82546_(a).m_82526_(ab) / (length * length);
        t = Math.max(0.0D, Math.min(1.0D, t));
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    // Turns dir towards target by at most maxRadians (Rodrigues rotation about their cross product)
    private static Vec3 rotateTowards(Vec3 dir, Vec3 target, double maxRadians)
    {
        Vec3 a = dir.m_82541_();
        Vec3 b = target.m_82541_();
        // The dot product is clamped so acos never receives a rounding value just outside -1..1.
        // Directions already aligned return the target; a zero limit returns the current direction
        // unchanged.
        double dot = Math.max(-1.0D, Math.min(1.0D, a.m_82526_(b)));
        double angle = Math.acos(dot);
        if (angle < 1.0E-6D || maxRadians <= 0.0D) return maxRadians <= 0.0D ? a : b;

        Vec3 axis = a.m_82537_(b);
        // For parallel or opposite vectors the cross product vanishes, so an axis is built from
        // the up vector, or from the x axis when dir is itself vertical.
        if (axis.m_82556_() < 1.0E-9D)
        {
            axis = a.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            if (axis.m_82556_() < 1.0E-9D) axis = a.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }
        axis = axis.m_82541_();

        double t = Math.min(angle, maxRadians);
        double cos = Math.cos(t);
        double sin = Math.sin(t);
        // Example: dir (1,0,0), target (0,0,1) and a limit of 30° give axis (0,-1,0), and the
        // result is (0.866,0,0.5), turned 30° toward the target.
        return a.m_82490_(cos).m_82549_(axis.m_82537_(a).m_82490_(sin)).m_82549_(axis.m_82490_(axis.m_82526_(a) * (1.0D - cos))).m_82541_();
    }

    private static Vec3 ownerPoint(LivingEntity owner)
    {
        // Aims at 60% of the owner's height, roughly chest height, for steering and the catch
        // test.
        return owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.6D, 0.0D);
    }

    private LivingEntity ownerEntity()
    {
        // The cached owner is used only when it is a player that is alive. Otherwise the owner is
        // looked up by UUID in the server's player list and cached again when found. A found
        // player is returned even if it is not alive, and m_8119_ handles that case.
        Player direct = this.m_19749_() instanceof Player p ? p : null;
        if (direct != null && direct.m_6084_()) return direct;

        if (this.throwerUUID != null && this.m_9236_() instanceof ServerLevel level)
        {
            Player found = level.m_7654_().m_6846_().m_11259_(this.throwerUUID);
            if (found != null) this.m_5602_(found);
            return found;
        }
        return null;
    }

    private static double maxDistance()
    {
        return ToastsWeaponsConfig.LEVIATHAN_AXE_THROW_MAX_DISTANCE.get();
    }

    // Config value is in blocks per second
    private static double flightSpeed()
    {
        // Converts the config value to blocks per tick by dividing by 20; for example, 30 gives
        // 1.5 per tick.
        return ToastsWeaponsConfig.LEVIATHAN_AXE_THROW_FLIGHT_SPEED.get() / 20.0D;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason)
    {
        super.m_142687_(reason);
        // The item is notified on every kind of removal and is passed this entity, so isCaught can
        // tell a catch or pickup apart from other endings.
        LeviathanAxeItem.onThrownAxeRemoved(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        // lifeTicks, landedTicks, returnTicks, the guide settings and the hit and tracked
        // collections are not written, so after a reload they start from their field defaults.
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128350_("ThrowDamage", this.damage);
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128379_("Returning", this.returning);
        tag.m_128347_("DirX", this.flightDir.f_82479_);
        tag.m_128347_("DirY", this.flightDir.f_82480_);
        tag.m_128347_("DirZ", this.flightDir.f_82481_);
        tag.m_128350_("ThrowYaw", this.getThrowYaw());
        tag.m_128350_("ThrowPitch", this.getThrowPitch());
        tag.m_128379_("VerticalPlane", this.isVerticalPlane());
        tag.m_128379_("StuckMode", this.stuckMode);
        tag.m_128379_("ChargedMode", this.chargedMode);
        tag.m_128379_("Empowered", this.empowered);
        tag.m_128379_("Recalled", this.recalled);
        tag.m_128347_("SpeedMul", this.speedMultiplier);
        tag.m_128405_("FrostGain", this.frostGainPerHit);
        tag.m_128405_("StuckState", this.stuckState);
        tag.m_128405_("RemainingHits", this.remainingHits);
        tag.m_128405_("HitCooldown", this.hitCooldown);
        tag.m_128379_("FirstStrike", this.firstStrikeDealt);
        tag.m_128379_("SilentPath", this.silentPath);
        tag.m_128405_("MinOutbound", this.minOutboundTicks);
        tag.m_128379_("OutboundHold", this.outboundHolding);
        if (this.ridingTargetUUID != null) tag.m_128362_("RidingTarget", this.ridingTargetUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        // The synched owner id is refreshed only if the thrower is found in the player list at
        // load time.
        if (tag.m_128403_("Thrower"))
        {
            this.throwerUUID = tag.m_128342_("Thrower");
            if (this.m_20194_() != null)
            {
                ServerPlayer owner = this.m_20194_().m_6846_().m_11259_(this.throwerUUID);
                if (owner != null) this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
            }
        }
        this.damage = tag.m_128457_("ThrowDamage");
        this.distanceTraveled = tag.m_128459_("Distance");
        this.returning = tag.m_128471_("Returning");

        Vec3 dir = new Vec3(tag.m_128459_("DirX"), tag.m_128459_("DirY"), tag.m_128459_("DirZ"));
        // A saved direction that is nearly zero is ignored and flightDir keeps its initial value,
        // which avoids normalizing a zero vector.
        if (dir.m_82556_() > 1.0E-8D) this.flightDir = dir.m_82541_();

        this.f_19804_.m_135381_(DATA_THROW_YAW, tag.m_128457_("ThrowYaw"));
        this.f_19804_.m_135381_(DATA_THROW_PITCH, tag.m_128457_("ThrowPitch"));
        this.f_19804_.m_135381_(DATA_VERTICAL_PLANE, tag.m_128471_("VerticalPlane"));

        this.stuckMode = tag.m_128471_("StuckMode");
        this.chargedMode = tag.m_128471_("ChargedMode");
        this.empowered = tag.m_128471_("Empowered");
        this.recalled = tag.m_128471_("Recalled");
        this.speedMultiplier = tag.m_128459_("SpeedMul");
        this.frostGainPerHit = tag.m_128451_("FrostGain");
        // A stored stuck state outside the four known phases is clamped into the range 0..3.
        this.stuckState = Math.max(STUCK_FLIGHT, Math.min(STUCK_LANDED, tag.m_128451_("StuckState")));
        this.setRemainingHits(tag.m_128451_("RemainingHits"));
        this.hitCooldown = tag.m_128451_("HitCooldown");
        this.firstStrikeDealt = tag.m_128471_("FirstStrike");
        this.silentPath = tag.m_128471_("SilentPath");
        this.minOutboundTicks = Math.max(0, tag.m_128451_("MinOutbound"));
        this.outboundHolding = tag.m_128471_("OutboundHold");
        if (tag.m_128403_("RidingTarget")) this.ridingTargetUUID = tag.m_128342_("RidingTarget");
        // Any stuck-mode state past flight brings back the stuck flag in the synched data.
        if (this.stuckMode && this.stuckState != STUCK_FLIGHT) this.setStuckVisual();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Builds the spawn packet through Forge's NetworkHooks.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
