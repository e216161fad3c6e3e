/*
 * A thrown feather that, on the server, first hangs in place for a few ticks and then moves. After
 * that it either homes on the nearest hittable enemy or flies straight along the thrower's look
 * direction until it has covered a configured distance and fades. Each tick runs the parent tick
 * first, chooses a target through the shared ProjectileTargetLock, and steers with
 * ProjectileTrackingUtil. It then checks the step for a living entity it would cross and otherwise
 * moves to the step's end. The hover count, distance flown, tracking flag and thrower id are kept
 * in the saved tags, while the carried item reaches clients through synced entity data; the
 * feather is removed whenever its owner is not a player.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.client.FeatherItemProjectile;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class FeatherTracerProjectileEntity extends ClientSimulatedProjectile implements FeatherItemProjectile {

    /**
     * Every target choice goes through adopt(), and the value it returns, not the raw nearest
     * enemy, is what the feather steers at.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    /**
     * Synced item stack so the client side sees the same stack as the server; it is defined as an
     * empty stack until setItem is called.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(FeatherTracerProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    /**
     * Ticks left to hang still after spawning; each server tick decrements it and returns early,
     * so with the default 5 the feather first moves on the sixth tick.
     */
    private int hoverTicks = 5;
    /**
     * Running sum of per-tick speeds while flying straight without a target, compared against the
     * configured maximum straight distance.
     */
    private double distanceTraveled;
    /**
     * Set once a target is found and never cleared, so distance stops being counted after a lock;
     * if the lock is later lost the feather keeps its last velocity.
     */
    private boolean tracking;

    // Straight-line direction chosen at spawn (the thrower's look direction).
    private net.minecraft.world.phys.Vec3 straightDir;

    public FeatherTracerProjectileEntity(EntityType<? extends FeatherTracerProjectileEntity> type, Level level) {
        super(type, level);
    }

    public FeatherTracerProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.FEATHER_TRACER_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        // Starts at the thrower's x and z, 0.3 below eye height; no velocity is set here, so the
        // first straight-flight tick finds stalled motion and applies straightDir.
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3D, thrower.m_20189_());
        // With gravity off, velocity changes only through the steering and straight-flight code in
        // the tick.
        this.m_20242_(true);
        this.straightDir = thrower.m_20154_();// should be already normalized
    }

    /**
     * A copy is stored so later changes to the caller's stack do not alter the synced one.
     */
    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    @Override
    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }

    /**
     * Normalized so that scaling by speed later gives exactly speed blocks per tick.
     */
    public void setStraightDir(net.minecraft.world.phys.Vec3 dir) { this.straightDir = dir.m_82541_(); }

    /**
     * Attack-damage attribute plus the main-hand item's enchantment bonus, times the configured
     * ratio; e.g. attribute 7, bonus 1.25 and ratio 0.5 give 4.125.
     */
    private float getDamage(Player thrower) {
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(thrower.m_21205_(), MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.FEATHER_TRACER_DAMAGE_RATIO.get().floatValue();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All flight logic is server-only, and clients only run the parent tick; once fading, the
        // feather neither moves nor hits.
        if (this.m_9236_().f_46443_) return;
        if (this.isFading()) return;

        if (this.m_19749_() instanceof Player thrower) {
            if (this.throwerUUID == null) this.throwerUUID = thrower.m_20148_();

            // Brief hover period: hang in place before the feather commits to its direction.
            if (this.hoverTicks > 0) {
                this.hoverTicks--;
                return;
            }

            // Shooting speed (units/tick)
            double speed = ToastsWeaponsConfig.FEATHER_FLIGHT_SPEED.get() / 20.0D;
            LivingEntity target;

            // The tracking range is searched first, and the straight-flight range only if that
            // finds nothing.
            if (!this.tracking) {
                // Look for an enemy within tracking range to lock onto.
                target = targetLock.adopt(m_9236_(), m_19749_(), findNearestEnemy(thrower, ToastsWeaponsConfig.FEATHER_TRACER_TRACK_RANGE.get()));
                if (target != null) {
                    this.tracking = true;
                    // Aims at the centre of the target's bounding box, not at its feet.
                    Vec3 toGoal = target.m_20191_().m_82399_().m_82546_(m_20182_());
                    // Steering is skipped within 0.05 blocks of the centre (0.0025 squared); speed
                    // is the configured value over 20 ticks, e.g. 30 gives 1.5 blocks per tick.
                    if (toGoal.m_82556_() > 0.0025D) {
                        m_20256_(ProjectileTrackingUtil.steerWithLineOfSight(m_9236_(), m_20182_(), m_20182_().m_82549_(toGoal), m_20184_(), toGoal, speed));
                    }
                } else {
                    // No immediate lock: look for a target within the straight-flight tracking range.
                    target = targetLock.adopt(m_9236_(), m_19749_(), findNearestEnemy(thrower, ToastsWeaponsConfig.FEATHER_TRACER_STRAIGHT_TRACK_RANGE.get()));
                    if (target != null) {
                        // Commit to the target and steer toward it, keeping line of sight.
                        this.tracking = true;
                        Vec3 toGoal = target.m_20191_().m_82399_().m_82546_(m_20182_());
                        if (toGoal.m_82556_() > 0.0025D) {
                            m_20256_(ProjectileTrackingUtil.steerWithLineOfSight(m_9236_(), m_20182_(), m_20182_().m_82549_(toGoal), m_20184_(), toGoal, speed));
                        }
                    } else {
                        // No target: keep flying straight in the thrower's look
                        // direction, up to the maximum distance.
                        Vec3 motion = m_20184_();
                        // The current speed is added before any reset, so the first straight tick
                        // after hovering adds 0 because no velocity exists yet.
                        this.distanceTraveled += motion.m_82553_();
                        // E.g. with a maximum of 32 and speed 1.5, the feather fades once 22
                        // recorded steps reach 33.
                        if (this.distanceTraveled >= ToastsWeaponsConfig.FEATHER_TRACER_MAX_STRAIGHT.get()) {
                            this.beginFade();
                            return;
                        }
                        // Use the stored look direction once velocity has stalled
                        // (thrower may have looked somewhere else)
                        if (motion.m_82556_() < 0.001D) {
                            // Falls back to the thrower's current look only when no direction was
                            // stored, as after a reload.
                            if (this.straightDir == null) this.straightDir = thrower.m_20154_();
                            m_20256_(this.straightDir.m_82490_(speed));
                            motion = m_20184_();
                        }
                    }
                }
            } else {
                // Already tracking: keep steering toward the locked target.
                target = targetLock.adopt(m_9236_(), m_19749_(), findNearestEnemy(thrower, ToastsWeaponsConfig.FEATHER_TRACER_TRACK_RANGE.get()));
                if (target != null) {
                    Vec3 toGoal = target.m_20191_().m_82399_().m_82546_(m_20182_());
                    if (toGoal.m_82556_() > 0.0025D) {
                        m_20256_(ProjectileTrackingUtil.steerWithLineOfSight(m_9236_(), m_20182_(), m_20182_().m_82549_(toGoal), m_20184_(), toGoal, speed));
                    }
                }
            }

            // Movement / hit detection.
            Vec3 motion = m_20184_();
            Vec3 from = m_20182_();
            Vec3 to = from.m_82549_(motion);

            // The box spans this step's start and end, padded by 0.4 so entities beside the path
            // become candidates.
            AABB sweepBox = new AABB(from, to).m_82400_(0.4D);
            EntityHitResult hitResult = findHitEntity(sweepBox, from, to);

            // A hit ends the tick without moving, and onHitEntity removes the feather.
            if (hitResult != null) {
                onHitEntity(hitResult, thrower);
                return;
            }

            // The position is set directly to the step's end; nothing in this method tests blocks.
            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            // When the owner is missing or is not a player, the feather is removed.
            this.m_146870_();
        }
    }

    /**
     * Returns the living entity whose 0.3-padded box the segment enters nearest its start, or null
     * when the segment crosses none, even if entities overlap the sweep box.
     */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e ->
                e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            if (entity instanceof LivingEntity) {
                AABB entityBox = entity.m_20191_().m_82400_(0.3D);
                Optional<Vec3> clip = entityBox.m_82371_(from, to);
                if (clip.isPresent()) {
                    double distSq = from.m_82557_(clip.get());
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closest = new EntityHitResult(entity, clip.get());
                    }
                }
            }
        }
        return closest;
    }

    /**
     * The search box is a cube of half-width range, and the squared test trims it to a sphere;
     * e.g. with range 8, an entity at offset (7,7,0) is about 9.9 away and is skipped.
     */
    private LivingEntity findNearestEnemy(Player thrower, double range) {
        double rangeSq = range * range;
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Entity entity : this.m_9236_().m_6249_(this, this.m_20191_().m_82400_(range), e ->
                e instanceof LivingEntity && ProjectileTrackingUtil.isHittable(e, thrower) && e != this.m_19749_())) {
            if (entity instanceof LivingEntity living) {
                double distSq = this.m_20280_(living);
                if (distSq < rangeSq && distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearest = living;
                }
            }
        }
        return nearest;
    }

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        Entity target = hitResult.m_82443_();
        if (target instanceof LivingEntity living) {
            // Clearing the invulnerability timer lets each feather land even if the target was
            // hurt moments before.
            living.f_19802_ = 0;
            // Damage is credited to the thrower as a player attack.
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), this.getDamage(thrower));
        }
        // The feather is removed whether or not the hit entity was living.
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so comparing with 100 squared renders the feather
        // within 100 blocks.
        double renderDist = 100.0D;
        return distance < renderDist * renderDist;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128405_("HoverTicks", this.hoverTicks);
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128379_("Tracking", this.tracking);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        // Missing keys read as 0 or false, so tags without HoverTicks skip the hover.
        this.hoverTicks = tag.m_128451_("HoverTicks");
        this.distanceTraveled = tag.m_128459_("Distance");
        this.tracking = tag.m_128471_("Tracking");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet is what creates the entity on clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
