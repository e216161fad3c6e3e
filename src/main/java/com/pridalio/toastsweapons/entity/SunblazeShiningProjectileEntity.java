/*
 * Server-driven homing projectile that moves by its velocity each tick and fades out once its
 * summed step lengths reach a configured distance. It is removed when it touches a block or
 * strikes a living entity, and the hit deals damage based on the throwing player's attack stats. A
 * synced rainy flag picks between two config sets for speed, travel limit, tracking radius and
 * damage ratio, and rainy hits also apply a timed effect. Each server tick checks, in order, the
 * distance limit, a block clip, an entity sweep, steering toward a locked or newly found target,
 * and then the position step. The thrower UUID and the travelled distance persist in saved data,
 * while the target lock is cleared on load.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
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

public class SunblazeShiningProjectileEntity extends ClientSimulatedProjectile {

    /**
     * Both keys are registered against this class, so the client renderer can read the display
     * item and the rainy flag, which otherwise live only on the server.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(SunblazeShiningProjectileEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Boolean> DATA_RAINY = SynchedEntityData.m_135353_(SunblazeShiningProjectileEntity.class, EntityDataSerializers.f_135035_);

    private java.util.UUID throwerUUID;
    /**
     * Sum of the velocity lengths counted at the start of each server tick; it is compared against
     * the active travel limit.
     */
    private double distanceTraveled;
    /**
     * Entity id of the current homing target, or -1 for none; it is only trusted while that entity
     * is still a hittable living entity.
     */
    private int targetId = -1;
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    public SunblazeShiningProjectileEntity(EntityType<? extends SunblazeShiningProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    public SunblazeShiningProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.SUNBLAZE_SHINING_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3, thrower.m_20189_());
    }

    // ── Data accessors ───────────────────────────────────────────────────────

    public void setItem(ItemStack stack) {
        // A copy is stored, so later changes to the caller's stack do not change what the
        // projectile shows.
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public void setRainy(boolean rainy) {
        this.f_19804_.m_135381_(DATA_RAINY, rainy);
    }

    public boolean isRainy() {
        return this.f_19804_.m_135370_(DATA_RAINY);
    }

    private boolean useRainy() {
        return isRainy();
    }

    // ── Config-backed stats ──────────────────────────────────────────────────

    private static float getSpeed() {
        // The config value is per second and is divided by 20 ticks, so a setting of 40 gives a
        // step of 2 blocks per tick.
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_SHINING_FLIGHT_SPEED.get().floatValue() / 20.0f;
    }

    private float getSpeedInstance() {
        if (this.useRainy()) {
            return ToastsWeaponsConfig.RAINY_SHINING_FLIGHT_SPEED.get().floatValue() / 20.0f;
        }
        return getSpeed();
    }

    private float getDamage(Player thrower) {
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_); // enchantment bonus against the undefined mob type
        float ratio = this.useRainy()
                ? ToastsWeaponsConfig.RAINY_SHINING_DAMAGE_RATIO.get().floatValue()
                : ToastsWeaponsConfig.BROKEN_SUNBLAZE_SHINING_DAMAGE_RATIO.get().floatValue();
        // Example: attack attribute 7, enchantment bonus 1 and ratio 0.5 give (7 + 1) * 0.5 = 4
        // damage; the mode is read at hit time, so a flag change in flight changes the ratio used.
        return (attrDamage + enchDamage) * ratio;
    }

    private static float getMaxDistance() {
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_SHINING_MAX_DISTANCE.get().floatValue();
    }

    private float getMaxDistanceInstance() {
        if (this.useRainy()) {
            return ToastsWeaponsConfig.RAINY_SHINING_MAX_DISTANCE.get().floatValue();
        }
        return getMaxDistance();
    }

    private static float getTrackRange() {
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_SHINING_TRACK_RANGE.get().floatValue();
    }

    private float getTrackRangeInstance() {
        if (this.useRainy()) {
            return ToastsWeaponsConfig.RAINY_SHINING_TRACK_RANGE.get().floatValue();
        }
        return getTrackRange();
    }

    // ── Entity data ──────────────────────────────────────────────────────────

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are an empty stack and non-rainy, so a projectile spawned without setItem
        // renders only through the base renderer.
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_RAINY, false);
    }

    // Not pushable; entity collisions are handled by the findHitEntity sweep.
    @Override
    public boolean m_6094_() {
        return false;
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        // The parent tick runs first on both sides; everything after it is server-only, and
        // clients rely on the parent class for their simulation.
        super.m_8119_();

        if (this.m_9236_().f_46443_) return;
        // A fading projectile no longer moves, collides or homes here.
        if (this.isFading()) return;

        // Damage is taken from the player's attributes, so a projectile whose owner is missing or
        // is not a player is removed instead of flying on.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        // Restores the UUID when it was not set by the thrower constructor or by loaded data.
        if (this.throwerUUID == null) this.throwerUUID = thrower.m_20148_();

        // Count the distance of this tick's step.
        Vec3 motion = this.m_20184_();
        // The velocity is counted before any steering this tick, so the step taken and the step
        // counted can differ on a tick when the speed changes.
        this.distanceTraveled += motion.m_82553_();

        // Travel distance limit
        if (this.distanceTraveled >= this.getMaxDistanceInstance()) {
            this.beginFade();
            return;
        }

        // Traces the segment this tick's step would cover, so thin walls cannot be skipped by a
        // fast step; fluids are ignored.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                this.m_20182_(), this.m_20182_().m_82549_(motion),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_146870_();
            return;
        }

        // The bounding box is stretched along the whole step, so entities anywhere on the path
        // count as hit before the projectile moves.
        AABB sweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        EntityHitResult hitResult = this.findHitEntity(sweepBox);
        if (hitResult != null) {
            this.onHitEntity(hitResult, thrower);
            return;
        }

        // A tracking range of 0 or less turns homing off, and the projectile then flies straight.
        if (this.getTrackRangeInstance() > 0.0f) {
            // First choice is the already locked target, as long as it is still hittable.
            Entity lockedEntity = this.m_9236_().m_6815_(this.targetId);
            if (lockedEntity instanceof LivingEntity locked
                    && ProjectileTrackingUtil.isHittable(locked, thrower)) {
                Vec3 toLocked = new Vec3(
                        locked.m_20185_() - this.m_20185_(),
                        (locked.m_20186_() + locked.m_20206_() * 0.5) - this.m_20186_(),
                        locked.m_20189_() - this.m_20189_());
                // A squared length of 0.0025 is 0.05 blocks; closer than that, the direction to
                // the target is too short to steer by, so the code falls through to a new search.
                if (toLocked.m_82556_() > 0.0025) {
                    motion = ProjectileTrackingUtil.steerWithLineOfSight(
                            this.m_9236_(), this.m_20182_(), this.m_20182_().m_82549_(toLocked), motion, toLocked, this.getSpeedInstance());
                    // The steered vector becomes both the stored velocity and this tick's step, so
                    // the next tick's distance count and clip use the new speed.
                    this.m_20256_(motion);
                    this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                    return;
                }
            }

            // Otherwise search for a new target.
            LivingEntity target = this.targetLock.adopt(this.m_9236_(), this.m_19749_(), this.findTarget(thrower));
            if (target != null) {
                // Storing the id makes this target the first choice on later ticks, ahead of a
                // fresh search.
                this.targetId = target.m_19879_();
                Vec3 toTarget = new Vec3(
                        target.m_20185_() - this.m_20185_(),
                        (target.m_20186_() + target.m_20206_() * 0.5) - this.m_20186_(),
                        target.m_20189_() - this.m_20189_());
                if (toTarget.m_82556_() > 0.0025) {
                    motion = ProjectileTrackingUtil.steerWithLineOfSight(
                            this.m_9236_(), this.m_20182_(), this.m_20182_().m_82549_(toTarget), motion, toTarget, this.getSpeedInstance());
                    this.m_20256_(motion);
                    this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                    return;
                }
            }
        }

        // No target to steer toward: keep flying in the current direction.
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
    }

    // ── Target acquisition ───────────────────────────────────────────────────

    private LivingEntity findTarget(Player thrower) {
        double range = this.getTrackRangeInstance();
        if (range <= 0.0) return null;
        // The search box is the current bounding box grown by the range on every side, so it is a
        // cube, not a sphere.
        AABB searchBox = this.m_20191_().m_82400_(range);
        List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, searchBox,
                e -> ProjectileTrackingUtil.isHittable(e, thrower) && e != thrower && e != this.m_19749_());

        Vec3 origin = this.m_20182_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        for (LivingEntity candidate : candidates) {
            Vec3 targetCenter = new Vec3(
                    candidate.m_20185_(),
                    candidate.m_20186_() + candidate.m_20206_() * 0.5,
                    candidate.m_20189_());

            // Candidates hidden behind blocks are skipped, so the projectile does not lock onto
            // targets it cannot reach in a straight line.
            if (!this.hasLineOfSight(origin, targetCenter)) continue;

            // Distances are compared as squares, which gives the same order as real distances
            // without a square root.
            double dist = this.m_20280_(candidate);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }

        return best;
    }

    private boolean hasLineOfSight(Vec3 origin, Vec3 target) {
        BlockHitResult los = this.m_9236_().m_45547_(new ClipContext(
                origin, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A blocked ray still counts as clear when the block hit lies within a squared distance of
        // 0.5 of the target centre, so a target standing against a wall stays visible.
        return los.m_6662_() == HitResult.Type.MISS
                || los.m_82450_().m_82557_(target) < 0.5;
    }

    private EntityHitResult findHitEntity(AABB sweepBox) {
        // The first living entity in the swept box is returned, in the order the level lists them;
        // the owner is excluded, so the projectile cannot hit its thrower.
        for (Entity candidate : this.m_9236_().m_6249_(this, sweepBox,
                e -> e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            if (candidate instanceof LivingEntity) {
                return new EntityHitResult(candidate);
            }
        }
        return null;
    }

    // ── Hit resolution ───────────────────────────────────────────────────────

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        Entity target = hitResult.m_82443_();
        if (target instanceof LivingEntity livingTarget) {
            if (this.useRainy()) {
                int durationTicks = ToastsWeaponsConfig.RAIN_EROSION_DURATION.get() * 20;
                livingTarget.m_7292_(new MobEffectInstance(toastsweapons.RAIN_EROSION.get(), durationTicks, 0));
            }
            // Resetting the invulnerability counter lets this hit deal damage even right after
            // another hit on the same target.
            livingTarget.f_19802_ = 0;
            // The damage source is built from the thrower, so kill credit and knockback direction
            // come from the player, not the projectile.
            livingTarget.m_6469_(thrower.m_269291_().m_269075_(thrower), this.getDamage(thrower));
        }
        // The projectile is removed after any entity hit, so it never pierces.
        this.m_146870_();
    }

    // ── Render distance ──────────────────────────────────────────────────────

    @Override
    public boolean m_6783_(double distance) {
        // Render distance is compared as a square: a non-rainy max distance of 60 gives a range of
        // 80 and a threshold of 6400.
        double range = (double)(getMaxDistance() + 20.0f);
        return distance < range * range;
    }

    // ── NBT ──────────────────────────────────────────────────────────────────

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128347_("Distance", this.distanceTraveled);
        // The id is written but ignored on load.
        tag.m_128405_("TargetId", this.targetId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        this.distanceTraveled = tag.m_128459_("Distance");
        // Entity ids are assigned per session, so a saved id does not name the same entity here.
        this.targetId = -1;
    }

    // ── Networking ───────────────────────────────────────────────────────────

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet, so the client builds this entity with the modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
