/*
 * Runs a projectile that flies straight, then homes in on targets, on the server. After
 * STRAIGHT_TICKS ticks it passes the nearest hittable entity in range to
 * ProjectileTargetLock.adopt each tick and steers toward whatever that returns. Each tick it adds
 * its motion to distanceTraveled and begins a fade once past the configured maximum. It is removed
 * outright on any block in its path, and removed after one damage call when its swept box touches
 * a living entity. The thrower, distance and tick count are saved to NBT.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.client.FeatherItemProjectile;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Excalibur pledge projectile. Fades out once it exceeds its max distance. */
public class PledgeProjectileEntity extends ClientSimulatedProjectile implements FeatherItemProjectile {
    /**
     * adopt receives the level, the owner and this tick's nearest candidate, and returns the
     * entity to steer at, or null.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(PledgeProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    private double distanceTraveled;
    /**
     * Incremented before the comparison with STRAIGHT_TICKS, so homing first applies on the sixth
     * server tick.
     */
    private int lifeTicks;

    /** Ticks flying straight before homing locks in. */
    private static final int STRAIGHT_TICKS = 5;

    public PledgeProjectileEntity(EntityType<? extends PledgeProjectileEntity> type, Level level) { super(type, level); }

    /**
     * Velocity is the normalised direction times configured speed / 20, so a speed of 30 gives 1.5
     * per tick along dir.
     */
    public PledgeProjectileEntity(Level level, LivingEntity thrower, Vec3 dir) {
        super(toastsweapons.PLEDGE_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3, thrower.m_20189_());
        this.m_20242_(true);
        double speed = ToastsWeaponsConfig.EXCALIBUR_PLEDGE_SPEED.get() / 20.0;
        this.m_20256_(dir.m_82541_().m_82490_(speed));
    }

    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    @Override public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }

    /**
     * Computed at impact: attribute value plus the enchantment bonus for the m_21205_() stack,
     * scaled by the pledge ratio. For example, (7 + 0) × 1.5 = 10.5.
     */
    private float getDamage(Player thrower) {
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44833_(thrower.m_21205_(), net.minecraft.world.entity.MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.EXCALIBUR_PLEDGE_DAMAGE_RATIO.get().floatValue();
    }

    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_); }
    @Override public boolean m_6094_() { return false; }
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (isFading()) return;

        if (!(m_19749_() instanceof Player thrower)) { m_146870_(); return; }
        if (throwerUUID == null) throwerUUID = thrower.m_20148_();

        Vec3 motion = m_20184_();
        // Read from config every tick, so steering always uses the current value.
        double speed = ToastsWeaponsConfig.EXCALIBUR_PLEDGE_SPEED.get() / 20.0;

        // After the straight phase, home in on the enemy held by the target lock.
        lifeTicks++;
        if (lifeTicks > STRAIGHT_TICKS) {
            // findNearestEnemy is evaluated every tick after the straight phase, before adopt is
            // called, even while a lock is already held.
            LivingEntity nearest = targetLock.adopt(m_9236_(), m_19749_(),
                    findNearestEnemy(thrower, ToastsWeaponsConfig.EXCALIBUR_PLEDGE_TRACK_RANGE.get()));
            if (nearest != null) {
                Vec3 toGoal = new Vec3(
                        nearest.m_20185_() - m_20185_(),
                        nearest.m_20186_() + nearest.m_20206_() * 0.5 - m_20186_(),
                        nearest.m_20189_() - m_20189_());
                // Skips steering when the goal is within 0.05 (0.0025 squared), to avoid steering
                // toward a near-zero vector.
                if (toGoal.m_82556_() > 0.0025) {
                    m_20256_(ProjectileTrackingUtil.steerTowards(motion, toGoal, speed));
                    // Re-read so this tick's collision sweep uses the steered
                    // motion, not the stale pre-steer velocity.
                    motion = m_20184_();
                }
            }
        }

        distanceTraveled += motion.m_82553_();
        // Checked before both collision tests, so the tick that crosses the limit neither moves
        // nor hits. The projectile fades here instead of being removed at once.
        if (distanceTraveled > ToastsWeaponsConfig.EXCALIBUR_PLEDGE_MAX_DISTANCE.get()) {
            beginFade();
            return;
        }

        // Block collision
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        var blockHit = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        // Any block in this tick's path removes the projectile immediately, with no fade.
        if (blockHit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) { m_146870_(); return; }

        // Entity collision
        AABB sweepBox = m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        // The entity test runs only after the block test, so a wall in the path this tick stops
        // the projectile before it reaches entities beyond.
        EntityHitResult hitResult = findHitEntity(sweepBox);
        if (hitResult != null) { onHitEntity(hitResult, thrower); return; }

        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    private EntityHitResult findHitEntity(AABB sweepBox) {
        // Returns the first qualifying entity the query yields, not the nearest. Non-living, dead
        // and owner entities are excluded, as are those failing m_6087_().
        for (Entity entity : m_9236_().m_6249_(this, sweepBox,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != m_19749_())) {
            return new EntityHitResult(entity);
        }
        return null;
    }

    /** Scan for nearest enemy within range. */
    private LivingEntity findNearestEnemy(Player thrower, double range) {
        // Candidates come from the bounds grown by range and are kept only inside radius range;
        // range 10 accepts squared distances under 100. Unlike the axe, no monster or
        // line-of-sight filter is applied.
        double rangeSq = range * range;
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82400_(range),
                e -> e instanceof LivingEntity && ProjectileTrackingUtil.isHittable(e, thrower) && e != m_19749_())) {
            if (entity instanceof LivingEntity living) {
                double distSq = m_20280_(living);
                if (distSq < rangeSq && distSq < nearestDistSq) { nearestDistSq = distSq; nearest = living; }
            }
        }
        return nearest;
    }

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        Entity target = hitResult.m_82443_();
        if (target instanceof LivingEntity living) {
            living.f_19802_ = 0;
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower));
        }
        m_146870_(); // Disappear instantly on hit — no fade
    }

    /**
     * Fixed render range of 100, compared as a squared distance (10000).
     */
    @Override public boolean m_6783_(double distance) {
        double renderDist = 100.0;
        return distance < renderDist * renderDist;
    }

    /**
     * lifeTicks is saved so a reloaded pledge does not repeat its straight phase.
     */
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128405_("LifeTicks", this.lifeTicks);
    }

    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        this.distanceTraveled = tag.m_128459_("Distance");
        this.lifeTicks = tag.m_128451_("LifeTicks");
    }

    /**
     * Sends the Forge spawning packet so clients create this entity type.
     */
    @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
