package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;
import com.pridalio.toastsweapons.util.DamageUtil;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A homing projectile. After a short delay it locks the point the shooter is aiming at, then steers toward that
 * point or toward a nearby visible living target. It despawns on hitting a block or a living entity, or when its
 * lifetime runs out. Physics and damage run on the server.
 */
public class CosmosThunderEntity extends ClientSimulatedProjectile {

    public static final float MODEL_SIZE = 0.8f;

    /** Ticks of flight before the aim point is locked. */
    private static final int AIM_DELAY_TICKS = AnimSpeed.ticks(4);
    /** How far the shooter's look is ray-traced to pick the aim point. */
    private static final double AIM_RANGE = 64.0;

    /** Ticks needed to cover the aim range at the configured speed, plus a small allowance. */
    private static int maxLifetimeTicks() {
        double perTick = AnimSpeed.projectileSpeedPerTick(
                ToastsWeaponsConfig.COSMOS_ARK_THUNDER_SPEED.get());
        // Math.max keeps the division finite at zero speed. At 2 blocks per tick this gives
        // ceil(64 / 2) + 20 = 52 ticks.
        return (int) Math.ceil(AIM_RANGE / Math.max(1.0e-6, perTick)) + 20;
    }
    private static final double TRACK_TURN_DEGREES = 30.0;

    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(
            CosmosThunderEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    private double distanceTraveled;
    /** Extra scale applied to the hit damage. */
    private double damageMultiplier = 1.0;
    /** Damage ratio override ({@code -1} = use the config default). */
    private double damageRatioOverride = -1.0;
    /** True once the aim point has been locked. */
    private boolean aimLocked;
    /** The point the projectile steers toward. */
    private Vec3 aimPoint = Vec3.f_82478_;
    /** The entity under the shooter's crosshair at lock time; chased first while it stays hittable. */
    private int lockedTargetId = -1;
    /** The current nearest-living pursuit target. */
    private int seekTargetId = -1;
    /** The living target currently steered toward. */
    private int chasedId = -1;
    /** True once the chased target is gone; steering stops and the projectile keeps its heading. */
    private boolean aimPointStale;
    /** Aim point that replaces the shooter's crosshair when set. */
    private Vec3 forcedAimPoint;
    /**
     * Used only while forcedAimPoint is set; otherwise AIM_DELAY_TICKS applies.
     */
    private int forcedAimDelayTicks = AIM_DELAY_TICKS;

    /**
     * Nesting depth of thunder hits currently being dealt, so other code can recognise damage caused by this
     * projectile.
     */
    private static int thunderHitDepth;

    /** True while a thunder hit is being dealt. */
    public static boolean isInsideThunderHit() {
        return thunderHitDepth > 0;
    }

    /** Runs the thunder hit inside the thunder-hit window (try/finally so the depth always unwinds). */
    public static void runAsThunderHit(Runnable action) {
        thunderHitDepth++;
        try {
            action.run();
        } finally {
            thunderHitDepth--;
        }
    }

    public void setForcedAimPoint(Vec3 point) { this.forcedAimPoint = point; }

    /**
     * Negative delays become 0, so a forced aim point can lock on the first tick.
     */
    public void setForcedAimDelayTicks(int ticks) { this.forcedAimDelayTicks = Math.max(0, ticks); }

    public CosmosThunderEntity(EntityType<? extends CosmosThunderEntity> type, Level level) {
        super(type, level);
    }

    public CosmosThunderEntity(Level level, LivingEntity thrower, Vec3 from, Vec3 dir) {
        super(toastsweapons.COSMOS_THUNDER.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        double speed = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_THUNDER_SPEED.get());
        // A zero direction falls back to +Z.
        Vec3 d = dir.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : dir.m_82541_();
        this.m_20256_(d.m_82490_(speed));
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * The per-hit damage: the holder's attack damage plus the enchantment bonus, scaled by the damage ratio and
     * the multiplier.
     */
    private float getDamage(Player thrower) {
        ItemStack weapon = thrower.m_21205_();
        float attr = (float) thrower.m_21133_(Attributes.f_22281_);
        float ench = EnchantmentHelper.m_44833_(weapon, MobType.f_21640_);
        double ratio = damageRatioOverride >= 0.0 ? damageRatioOverride
                : ToastsWeaponsConfig.COSMOS_ARK_THUNDER_DAMAGE_RATIO.get();
        return (float) ((attr + ench) * ratio * damageMultiplier);
    }

    /** Scales the per-hit damage. */
    public void setDamageMultiplier(double multiplier) { this.damageMultiplier = multiplier; }

    /** Overrides the configured damage ratio. */
    public void setDamageRatio(double ratio) { this.damageRatioOverride = Math.max(0.0, ratio); }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) return;

        // Fading: no aim-lock, homing, sweep or more hits.
        if (isFading()) return;

        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }
        if (throwerUUID == null) throwerUUID = thrower.m_20148_();

        // Fallback lifetime cap.
        if (this.f_19797_ > maxLifetimeTicks()) {
            this.m_146870_();
            return;
        }

        double speed = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_THUNDER_SPEED.get());
        Vec3 dir = this.m_20184_();
        // A zero velocity takes its heading from the thrower instead.
        dir = dir.m_82556_() < 1.0e-6 ? thrower.m_20154_() : dir.m_82541_();

        // After the aim delay, lock the aim point.
        if (!aimLocked && this.f_19797_ >= (forcedAimPoint != null ? forcedAimDelayTicks : AIM_DELAY_TICKS)) {
            if (forcedAimPoint != null) {
                aimLocked = true;
                lockedTargetId = -1;
                seekTargetId = -1;
                aimPoint = forcedAimPoint;
            } else {
                lockAim(thrower);
            }
        }

        if (aimLocked) {
            // Follow a living target if one is available; otherwise keep the last aim point.
            LivingEntity chase = resolveChaseTarget(thrower);
            if (chase != null) {
                aimPoint = chase.m_20191_().m_82399_();
                chasedId = chase.m_19879_();
                aimPointStale = false;
            } else if (chasedId >= 0) {
                Entity last = this.m_9236_().m_6815_(chasedId);
                if (!(last instanceof LivingEntity living)
                        || !com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(living, thrower)) {
                    aimPointStale = true;
                }
                // Cleared so this check runs only once per lost target.
                chasedId = -1;
            }
            if (!aimPointStale) {
                Vec3 want = aimPoint.m_82546_(this.m_20182_());
                if (want.m_82556_() > 1.0e-6) {
                    Vec3 steered = com.pridalio.toastsweapons.util.ProjectileTrackingUtil.steerTowardsRadius(
                            dir.m_82490_(speed), want, speed, 1.5);
                    // A near-zero steering result leaves the current heading unchanged.
                    if (steered.m_82556_() > 1.0e-6) dir = steered.m_82541_();
                }
            }
        }

        // Speed is fixed each tick; steering changes only the direction.
        Vec3 motion = dir.m_82490_(speed);
        this.m_20256_(motion);
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        distanceTraveled += motion.m_82553_();

        // A block in the path despawns the projectile.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_146870_();
            return;
        }

        // Unlike the needle, there is no hit set. The first living non-owner in the path takes the
        // damage and ends the projectile, and isHittable is not checked here.
        EntityHitResult hit = findHitEntity(from, to);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            // Wrapped so code reached from the damage call can detect it with isInsideThunderHit.
            CosmosThunderEntity.runAsThunderHit(() ->
                    DamageUtil.hurt(living,
                            thrower.m_269291_().m_269075_(thrower), getDamage(thrower), 0.2));
            this.m_146870_();
            return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Locks the 3D point the shooter is aiming at: the nearer of the solid block hit and any crosshair-aligned
     * entity. Falls back to the raw end point on a miss (into the sky).
     */
    private void lockAim(Player thrower) {
        aimLocked = true;
        lockedTargetId = -1;
        seekTargetId = -1;
        Vec3 eye = thrower.m_146892_();
        Vec3 look = thrower.m_20154_();
        if (look.m_82556_() < 1.0e-6) look = new Vec3(0, 0, 1);
        look = look.m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(AIM_RANGE));

        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, thrower));
        // A miss counts as infinitely far, so any entity along the ray wins. On equal distance the
        // entity is preferred.
        double blockDist = blockHit.m_6662_() == HitResult.Type.MISS
                ? Double.MAX_VALUE : eye.m_82554_(blockHit.m_82450_());

        EntityHitResult entityHit = null;
        double entityDist = Double.MAX_VALUE;
        AABB sweep = new AABB(eye, end).m_82400_(0.5);
        for (Entity entity : this.m_9236_().m_6249_(thrower, sweep, e -> e instanceof LivingEntity
                && com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(e, thrower)
                && e.m_6087_() && e != thrower && !thrower.m_7307_(e))) {
            Optional<Vec3> point = entity.m_20191_().m_82400_(0.2).m_82371_(eye, end);
            if (point.isEmpty()) continue;
            double dist = eye.m_82554_(point.get());
            if (dist < entityDist) { entityDist = dist; entityHit = new EntityHitResult(entity, point.get()); }
        }

        if (entityHit != null && entityDist <= blockDist) {
            aimPoint = entityHit.m_82443_().m_20191_().m_82399_();
            lockedTargetId = entityHit.m_82443_().m_19879_();
            chasedId = entityHit.m_82443_().m_19879_();
        } else {
            // With neither hit, the aim point is the ray end, 64 blocks ahead of the eye.
            aimPoint = blockHit.m_6662_() != HitResult.Type.MISS ? blockHit.m_82450_() : end;
        }
    }

    /**
     * Keeps the shooter's already-locked target while it remains a valid living hit; otherwise acquires and
     * steers toward the nearest valid living entity.
     */
    private LivingEntity resolveChaseTarget(Player thrower) {
        // Priority: the crosshair target while hittable, then the current seek target while
        // seekable, then the nearest visible hittable entity in range.
        if (lockedTargetId >= 0) {
            Entity locked = this.m_9236_().m_6815_(lockedTargetId);
            if (locked instanceof LivingEntity living
                    && com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(living, thrower)) {
                return living;
            }
            lockedTargetId = -1;
        }
        double range = ToastsWeaponsConfig.COSMOS_ARK_THUNDER_TRACK_RANGE.get();
        double rangeSqr = range * range;
        if (seekTargetId >= 0) {
            Entity seek = this.m_9236_().m_6815_(seekTargetId);
            if (seek instanceof LivingEntity living && isSeekable(living, thrower, rangeSqr)) return living;
            seekTargetId = -1;
        }
        LivingEntity nearest = null;
        // Starting at rangeSqr limits the cubic query box to a sphere. The strict comparison
        // excludes an entity exactly at range.
        double nearestDistSqr = rangeSqr;
        for (Entity entity : this.m_9236_().m_6249_(this, this.m_20191_().m_82400_(range),
                e -> e instanceof LivingEntity
                    && com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(e, thrower))) {
            // Only the first of several entities at equal distance is kept.
            double distSqr = entity.m_20280_(this);
            if (distSqr < nearestDistSqr && hasLineOfSight(entity)) {
                nearestDistSqr = distSqr;
                nearest = (LivingEntity) entity;
            }
        }
        if (nearest != null) seekTargetId = nearest.m_19879_();
        return nearest;
    }

    /** Keeps an acquired pursuit target only while it is still hittable, within range, and visible. */
    private boolean isSeekable(LivingEntity target, Player thrower, double rangeSqr) {
        return com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(target, thrower)
                && target.m_20280_(this) <= rangeSqr
                && hasLineOfSight(target);
    }

    /**
     * Only block colliders between the projectile's position and the centre of the target's box
     * block the view. Fluids and entities do not.
     */
    private boolean hasLineOfSight(Entity target) {
        Vec3 from = this.m_20182_();
        Vec3 to = target.m_20191_().m_82399_();
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(from, to).m_82400_(0.45);
        EntityHitResult closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (Entity entity : this.m_9236_().m_6249_(this, sweep,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_()
                        && e != this.m_19749_())) {

            AABB box = entity.m_20191_().m_82400_(0.25);
            if (box.m_82390_(from)) return new EntityHitResult(entity, from);
            Optional<Vec3> point = box.m_82371_(from, to);
            if (point.isPresent()) {
                double distSqr = from.m_82557_(point.get());
                if (distSqr < closestDistSqr) {
                    closestDistSqr = distSqr;
                    closest = new EntityHitResult(entity, point.get());
                }
            }
        }
        return closest;
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 150.0 * 150.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (throwerUUID != null) tag.m_128362_("Thrower", throwerUUID);
        tag.m_128347_("Distance", distanceTraveled);
        // Target ids, the stale flag, the forced aim point, the delay and the damage settings are
        // not written. After a reload the target is found again by the nearest-entity search, and
        // damage uses the config ratio with a multiplier of 1.0.
        tag.m_128379_("AimLocked", aimLocked);
        tag.m_128347_("AimX", aimPoint.f_82479_);
        tag.m_128347_("AimY", aimPoint.f_82480_);
        tag.m_128347_("AimZ", aimPoint.f_82481_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) throwerUUID = tag.m_128342_("Thrower");
        distanceTraveled = tag.m_128459_("Distance");
        aimLocked = tag.m_128471_("AimLocked");
        aimPoint = new Vec3(tag.m_128459_("AimX"), tag.m_128459_("AimY"), tag.m_128459_("AimZ"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
