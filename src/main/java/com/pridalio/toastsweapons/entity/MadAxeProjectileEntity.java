/*
 * Drives a thrown axe on the server tick. It flies, may lock onto the nearest visible monster,
 * strikes a living entity its swept box touches, then flies back to the thrower and is removed
 * when it gets within 0.8. Without Whirlwind on the carried item, a one-time look-cone scan and
 * later per-tick cube scans set tracking and targetId, and a lost target, a wall or the 20-unit
 * limit sets returning. With Whirlwind, a hit sets stuck and records stuckTargetId, and tickStuck
 * deals repeated damage until the duration ends or the target is gone. All flags are written to
 * and read back from NBT.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Two-phase projectile:
 * 1. Flight — initial cone scan, then rail-tracks hostiles. Damages on contact.
 *    At max distance or when the tracked target is lost, auto-returns. With Whirlwind, goes straight.
 * 2. Whirlwind stuck — impaled in target, damages over time.
 **/
public class MadAxeProjectileEntity extends ClientSimulatedProjectile {
    /**
     * Length of path, summed from per-tick motion, after which the axe stops acquiring targets and
     * heads back; it also feeds the render-distance bound.
     */
    private static final int MAX_FLIGHT_DISTANCE = 20;
    /**
     * performInitialScan compares the cosine of this (about 0.866) with the dot product of the
     * look vector and each candidate's unit direction, so only monsters within 30 degrees of the
     * facing direction qualify.
     */
    private static final float CONE_ANGLE_HALF = 30.0f;

    // All gameplay values read from config at runtime
    private static float getSpeed() { return ToastsWeaponsConfig.MADAXE_FLIGHT_SPEED.get().floatValue() / 20.0f; }
    /**
     * Damage is read from the thrower each time a hit lands: attribute value plus the enchantment
     * bonus for weaponStack, scaled by the thrown ratio. For example, (9 + 1.25) × 0.8 = 8.2.
     */
    private float getDamage(Player thrower) {
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44833_(weaponStack, net.minecraft.world.entity.MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.MADAXE_THROWN_DAMAGE_RATIO.get().floatValue();
    }
    private static float getConeRange() { return ToastsWeaponsConfig.MADAXE_SCAN_RANGE.get().floatValue(); }
    private static int getTrackScanRadius() { return ToastsWeaponsConfig.MADAXE_TRACK_SCAN_RADIUS.get().intValue(); }
    /**
     * A fraction of the full hit, for example 8.2 × 0.25 = 2.05 per damage pulse.
     */
    private float getWhirlwindDamagePerTick(Player thrower) { return getDamage(thrower) * ToastsWeaponsConfig.MADAXE_WHIRLWIND_DAMAGE_PER_TICK.get().floatValue(); }
    /**
     * Multiplied by 20 and truncated to whole ticks, so a configured 2.5 gives 50.
     */
    private static int getWhirlwindDurationTicks() { return (int)(ToastsWeaponsConfig.MADAXE_WHIRLWIND_DURATION.get() * 20); }
    /**
     * tickStuck deals damage when stuckTicks is a multiple of this value, so 10 means ticks 0, 10,
     * 20 and so on.
     */
    private static int getWhirlwindDamageInterval() { return ToastsWeaponsConfig.MADAXE_WHIRLWIND_DAMAGE_INTERVAL.get(); }

    /**
     * Synced item slot that hasWhirlwind reads on every call, so the Whirlwind path follows this
     * stored stack rather than whatever the thrower holds later.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(MadAxeProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    private double distanceTraveled;
    private boolean tracking;         // true when rail-tracking a target
    private boolean returning;        // true when auto-returning to thrower
    /**
     * Entity id of the locked target, looked up again each tracking tick; it is only meaningful
     * while tracking is true.
     */
    private int targetId;
    /**
     * Keeps the cone scan to a single run, on the first server tick of flight.
     */
    private boolean initialScanDone;

    // Whirlwind stuck state
    private boolean stuck;
    /**
     * Counts the ticks spent pinned; it sets both the damage pulses and the release time.
     */
    private int stuckTicks;
    private int stuckTargetId;

    public MadAxeProjectileEntity(EntityType<? extends MadAxeProjectileEntity> type, Level level) { super(type, level); }

    /**
     * Spawns 0.3 below the thrower's m_20188_() height. The return branch aims at the same offset,
     * so the axe comes back to its launch point.
     */
    public MadAxeProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.MAD_AXE_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3, thrower.m_20189_());
    }

    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }

    private boolean hasWhirlwind() {
        return getItem().getEnchantmentLevel(toastsweapons.WHIRLWIND.get()) > 0;
    }

    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_); }
    @Override public boolean m_6094_() { return false; }
    /**
     * Server-side logic runs after the shared super tick. The branches go in order: fading, owner,
     * stuck, returning, tracking, contact, acquisition, distance limit, plain flight. Each one
     * returns, so at most one moveBy happens per tick.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;

        if (isFading()) { return; }

        // Every damage and return calculation needs a Player owner, so any other owner, or none,
        // discards the axe.
        if (!(m_19749_() instanceof Player thrower)) { m_146870_(); return; }
        if (throwerUUID == null) throwerUUID = thrower.m_20148_();

        // === Stuck in whirlwind mode ===
        if (stuck) {
            tickStuck(thrower);
            return;
        }

        // === Flight mode ===

        if (!initialScanDone) {
            // With Whirlwind the cone lock is skipped so the axe flies straight. The flag is still
            // set so the check is not repeated.
            if (!hasWhirlwind()) performInitialScan(thrower);
            initialScanDone = true;
        }

        Vec3 motion = m_20184_();
        // Added before any branch, including returning, so the total keeps growing on the way
        // back.
        distanceTraveled += motion.m_82553_();

        // Returning to thrower
        if (returning) {
            Vec3 toThrower = new Vec3(
                    thrower.m_20185_() - m_20185_(),
                    thrower.m_20188_() - 0.3 - m_20186_(),
                    thrower.m_20189_() - m_20189_());
            double dist = toThrower.m_82553_();
            // Each tick the axe is re-aimed at the thrower at full speed, so it follows a moving
            // thrower until it comes within 0.8.
            if (dist < 0.8) { m_146870_(); return; }
            motion = toThrower.m_82541_().m_82490_(getSpeed());
            moveBy(motion);
            return;
        }

        // Current bounds stretched by this tick's motion, so entities the axe would pass through
        // between positions are still caught.
        AABB sweepBox = m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);

        // Tracking a locked target
        if (!hasWhirlwind() && tracking) {
            // If the id no longer resolves to a hittable living entity, returning is set and the
            // axe does not move this tick; the return branch takes over next tick.
            net.minecraft.world.entity.Entity target = m_9236_().m_6815_(targetId);
            if (target instanceof LivingEntity living && com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(living, thrower)) {
                if (sweepBox.m_82381_(living.m_20191_())) {
                    onHitEntity(living, thrower);
                    return;
                }
                // Aims at the middle of the target's height so steering closes on the body centre
                // rather than the feet.
                Vec3 toTarget = new Vec3(
                        living.m_20185_() - m_20185_(),
                        living.m_20186_() + living.m_20206_() * 0.5 - m_20186_(),
                        living.m_20189_() - m_20189_());
                motion = com.pridalio.toastsweapons.util.ProjectileTrackingUtil.steerTowardsRadius(
                        motion, toTarget, getSpeed());
                moveBy(motion);
            } else {
                returning = true; // target gone or no longer hittable
            }
            return;
        }

        // Check for entity collision in current path
        List<LivingEntity> collided = m_9236_().m_6443_(LivingEntity.class, sweepBox,
                e -> e.m_6084_() && e != thrower);
        if (!collided.isEmpty()) {
            onHitEntity(collided.get(0), thrower);
            return;
        }

        // Not yet tracking — check for hostiles to acquire (skipped with whirlwind or past max range)
        if (!hasWhirlwind() && distanceTraveled < MAX_FLIGHT_DISTANCE) {
            Vec3 pos = m_20182_();
            AABB scanBox = new AABB(pos.f_82479_ - getTrackScanRadius(), pos.f_82480_ - getTrackScanRadius(), pos.f_82481_ - getTrackScanRadius(),
                    pos.f_82479_ + getTrackScanRadius(), pos.f_82480_ + getTrackScanRadius(), pos.f_82481_ + getTrackScanRadius());
            List<LivingEntity> hostiles = m_9236_().m_6443_(LivingEntity.class, scanBox,
                    e -> com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(e, thrower) && isHostile(e) && e != thrower);

            if (!hostiles.isEmpty()) {
                // Pick closest with line of sight
                LivingEntity closest = null;
                double minDist = Double.MAX_VALUE;
                Vec3 axePos = m_20182_();
                // Keeps the nearest candidate by squared distance among those in line of sight. If
                // none are visible, control falls through to the distance check.
                for (LivingEntity e : hostiles) {
                    Vec3 targetPos = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
                    if (!hasLineOfSight(axePos, targetPos)) continue;
                    double d = m_20280_(e);
                    if (d < minDist) { minDist = d; closest = e; }
                }
                if (closest != null) {
                    tracking = true;
                    targetId = closest.m_19879_();
                    Vec3 toTarget = new Vec3(
                            closest.m_20185_() - m_20185_(),
                            closest.m_20186_() + closest.m_20206_() * 0.5 - m_20186_(),
                            closest.m_20189_() - m_20189_());
                    motion = com.pridalio.toastsweapons.util.ProjectileTrackingUtil.steerTowardsRadius(
                            motion, toTarget, getSpeed());
                    moveBy(motion);
                    return;
                }
            }
        }

        // Max distance reached — auto-return (even from whirlwind)
        if (distanceTraveled >= MAX_FLIGHT_DISTANCE) {
            returning = true;
            Vec3 toThrower = new Vec3(
                    thrower.m_20185_() - m_20185_(),
                    thrower.m_20188_() - 0.3 - m_20186_(),
                    thrower.m_20189_() - m_20189_())
                    .m_82541_().m_82490_(getSpeed());
            moveBy(toThrower);
            return;
        }

        // Continue flying
        moveBy(motion);
    }

    /**
     * Holds the axe at the target's centre. If the target is missing, dead or removed, stuck is
     * cleared and returning set without moving; the next tick's flight code starts the return.
     */
    private void tickStuck(Player thrower) {
        net.minecraft.world.entity.Entity target = m_9236_().m_6815_(stuckTargetId);
        if (!(target instanceof LivingEntity living) || !living.m_6084_() || living.m_213877_()) {
            // Target gone — return
            returning = true;
            stuck = false;
            return;
        }

        // Follow target position (height centered)
        m_6034_(living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.5, living.m_20189_());

        // stuckTicks is 0 on the first tick after the impact hit, so a pulse lands at once. With
        // 50 ticks and an interval of 10, pulses fall on ticks 0, 10, 20, 30 and 40 (five in all)
        // before release.
        if (stuckTicks % getWhirlwindDamageInterval() == 0) {
            Vec3 preVelocity = living.m_20184_();
            living.f_19802_ = 0;
            com.pridalio.toastsweapons.core.FrenzyBladeRitual.runAsMadAxeHit(() -> living.m_6469_(thrower.m_269291_().m_269075_(thrower), getWhirlwindDamagePerTick(thrower)));
            living.m_20256_(preVelocity); // Restore — damage shouldn't push
        }

        stuckTicks++;
        if (stuckTicks >= getWhirlwindDurationTicks()) {
            // Released — mark as returning
            stuck = false;
            returning = true;
        }
    }

    /**
     * Both branches send damage through FrenzyBladeRitual.runAsMadAxeHit. The whirlwind branch
     * also snaps the axe to the target centre and zeroes its velocity so that tickStuck takes over
     * from the next tick.
     */
    private void onHitEntity(LivingEntity target, Player thrower) {
        if (hasWhirlwind()) {
            // Whirlwind: deal one hit then become stuck
            Vec3 preVelocity = target.m_20184_();
            target.f_19802_ = 0;
            com.pridalio.toastsweapons.core.FrenzyBladeRitual.runAsMadAxeHit(() -> target.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower)));
            target.m_20256_(preVelocity);
            stuck = true;
            stuckTicks = 0;
            stuckTargetId = target.m_19879_();
            m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
            m_20256_(Vec3.f_82478_);
        } else {
            // Non-whirlwind: deal one hit, then return
            com.pridalio.toastsweapons.core.FrenzyBladeRitual.runAsMadAxeHit(() -> target.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower)));
            // No further hits are possible on the way back, because the return branch in tick
            // exits before any collision sweep.
            returning = true;
        }
    }

    /**
     * Velocity is set before the block check. Blocks only stop outward flight: a wall sets
     * returning and leaves the position unchanged this tick, while a returning axe skips the ray
     * test and passes through blocks.
     */
    private void moveBy(Vec3 motion) {
        m_20256_(motion);
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        if (!returning) {
            var hit = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, this));
            if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
                returning = true; // hit wall — return
                return;
            }
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Searches a cube of the cone range, then keeps candidates inside the true range (range²),
     * inside the 30° cone and in line of sight, choosing the nearest. On success it only sets
     * velocity; tick reads that velocity right after, so the first move is already steered.
     */
    private void performInitialScan(Player thrower) {
        Vec3 lookVec = thrower.m_20154_();
        Vec3 pos = m_20182_();
        double halfAngleCos = Math.cos(Math.toRadians(CONE_ANGLE_HALF));

        AABB searchBox = new AABB(
                pos.f_82479_ - getConeRange(), pos.f_82480_ - getConeRange(), pos.f_82481_ - getConeRange(),
                pos.f_82479_ + getConeRange(), pos.f_82480_ + getConeRange(), pos.f_82481_ + getConeRange());
        List<LivingEntity> hostiles = m_9236_().m_6443_(LivingEntity.class, searchBox,
                e -> com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(e, thrower) && isHostile(e) && e != thrower);

        // Seeding closestDist with range² means a candidate must be strictly nearer than the range
        // edge.
        double closestDist = getConeRange() * getConeRange();
        LivingEntity closest = null;
        for (LivingEntity e : hostiles) {
            Vec3 toEntity = new Vec3(
                    e.m_20185_() - pos.f_82479_,
                    e.m_20186_() + e.m_20206_() * 0.5 - pos.f_82480_,
                    e.m_20189_() - pos.f_82481_);
            double distSqr = toEntity.m_82556_();
            if (distSqr > getConeRange() * getConeRange()) continue;
            Vec3 dir = toEntity.m_82541_();
            if (lookVec.m_82526_(dir) < halfAngleCos) continue;
            if (distSqr < closestDist && hasLineOfSight(pos, new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_()))) {
                closestDist = distSqr;
                closest = e;
            }
        }

        if (closest != null) {
            tracking = true;
            targetId = closest.m_19879_();
            Vec3 toTarget = new Vec3(
                    closest.m_20185_() - m_20185_(),
                    closest.m_20186_() + closest.m_20206_() * 0.5 - m_20186_(),
                    closest.m_20189_() - m_20189_());
            m_20256_(com.pridalio.toastsweapons.util.ProjectileTrackingUtil.steerTowardsRadius(
                    m_20184_(), toTarget, getSpeed()));
        }
    }

    /**
     * Only the MONSTER category is auto-targeted. Neutral and passive mobs can still be struck by
     * contact during untracked flight.
     */
    private boolean isHostile(LivingEntity entity) {
        return entity.m_6095_().m_20674_() == net.minecraft.world.entity.MobCategory.MONSTER;
    }

    /**
     * A block hit whose m_82557_ to the endpoint is under 0.5 still counts as visible, so a target
     * standing against a block is not rejected.
     */
    private boolean hasLineOfSight(Vec3 from, Vec3 to) {
        var result = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        return result.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                || result.m_82450_().m_82557_(to) < 0.5;
    }

    /**
     * The argument is treated as a squared distance. With a scan range of 16, the bound is 20 + 16
     * + 10 = 46, squared to 2116.
     */
    @Override public boolean m_6783_(double distance) {
        double renderDist = MAX_FLIGHT_DISTANCE + getConeRange() + 10;
        return distance < renderDist * renderDist;
    }

    /**
     * Saves every flight and pin field; the ids are written too, although loading drops the locks
     * they belong to.
     */
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128379_("Tracking", this.tracking);
        tag.m_128379_("Returning", this.returning);
        tag.m_128405_("TargetId", this.targetId);
        tag.m_128379_("InitScan", this.initialScanDone);
        tag.m_128379_("Stuck", this.stuck);
        tag.m_128405_("StuckTicks", this.stuckTicks);
        tag.m_128405_("StuckTargetId", this.stuckTargetId);
    }

    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        this.distanceTraveled = tag.m_128459_("Distance");
        this.tracking = tag.m_128471_("Tracking");
        this.returning = tag.m_128471_("Returning");
        this.targetId = tag.m_128451_("TargetId");
        this.initialScanDone = tag.m_128471_("InitScan");
        this.stuck = tag.m_128471_("Stuck");
        this.stuckTicks = tag.m_128451_("StuckTicks");
        this.stuckTargetId = tag.m_128451_("StuckTargetId");
        // Entity ids are reassigned on load, so a saved lock or pin cannot be trusted; the axe returns instead.
        if (this.tracking || this.stuck) { this.tracking = false; this.stuck = false; this.returning = true; }
    }

    /**
     * Sends the Forge spawning packet so clients create this entity type.
     */
    @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
