/*
 * A homing projectile that draws an item snapshot in flight. The thrower constructor aims it at
 * aimPos at the configured speed. Each server tick, m_8119_ re-aims a collapsed velocity and
 * counts lifeTicks. After STRAIGHT_TICKS it steers at the target that targetLock keeps, adds the
 * step to distanceTraveled, then tests the step against blocks and entities before moving itself.
 * throwerUUID, aimPos, distanceTraveled and lifeTicks go into the tag save and come back on load.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.client.FeatherItemProjectile;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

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
 * Projectile launched toward {@code aimPos}.
 *
 * It flies straight for the first few ticks, then homes on the nearest enemy in range,
 * steering with line of sight. It is discarded on any block contact and fades out once
 * it has travelled the configured max distance.
 *
 * Damage (server side only): base × DETERMINATION_DAMAGE_RATIO, once, on hit.
 */
public class DeterminationProjectileEntity extends ClientSimulatedProjectile implements FeatherItemProjectile {

    /**
     * Keeps lock state across ticks; each tick adopt is given that tick's nearest enemy, and only
     * its result, possibly null, is used for steering.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    /** The ItemStack so the renderer can draw the item model mid-flight. */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(DeterminationProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    /**
     * Null after the type-and-level constructor until a tag load fills it; it sets the first
     * velocity and is the fallback target when motion collapses.
     */
    private Vec3 aimPos;
    /**
     * Running sum of per-tick motion lengths, in blocks, compared against
     * EXCALIBUR_DETERMINATION_MAX_DISTANCE.
     */
    private double distanceTraveled;
    /**
     * Counts only ticks that pass the server, fading and owner guards; because the test is
     * strictly greater than, steering starts on the sixth such tick.
     */
    private int lifeTicks;

    /** Ticks of straight, tracking-free flight after spawning. */
    private static final int STRAIGHT_TICKS = 5;

    public DeterminationProjectileEntity(EntityType<? extends DeterminationProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Requires a live thrower, because its position and UUID are read right away; the projectile
     * starts 0.2 above the y value from m_20188_ at the thrower's x and z.
     */
    public DeterminationProjectileEntity(Level level, LivingEntity thrower, Vec3 aimPos) {
        super(toastsweapons.DETERMINATION_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.aimPos = aimPos;
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() + 0.2D, thrower.m_20189_());
        this.m_20242_(true);

        Vec3 dir = aimPos.m_82546_(thrower.m_146892_());
        // The squared-length test rejects aim points within about 0.079 blocks; the velocity is
        // then left unset and the tick's zero-motion guard re-aims or discards it.
        if (dir.m_82556_() > 6.25E-3D) {
            // The config value is divided by 20 to get blocks per tick; for example a setting of
            // 30 gives 1.5, so the velocity is the unit direction scaled to length 1.5.
            double speed = ToastsWeaponsConfig.EXCALIBUR_DETERMINATION_SPEED.get() / 20.0D;
            this.m_20256_(dir.m_82541_().m_82490_(speed));
        }
    }

    /** Sets the item snapshot the renderer displays mid-flight. */
    public void setItem(ItemStack stack) {
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    @Override
    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    /**
     * Sums the thrower's attribute value and the enchantment bonus of the stack from m_21205_ for
     * MobType.f_21640_, then scales by the config ratio; e.g. (7 + 1.25) × 0.5 = 4.125, the same
     * for any target.
     */
    private float getDamage(Player thrower) {
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(thrower.m_21205_(), MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.EXCALIBUR_DETERMINATION_DAMAGE_RATIO.get().floatValue();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // A default must be registered here so getItem has a value before setItem is ever called.
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Once beginFade has run, homing, collision and damage below are all skipped.
        if (isFading()) return;

        Entity thrower = m_19749_();
        // Damage and the damage source need a Player, so a null or non-player owner ends the
        // projectile.
        if (!(thrower instanceof Player throwerPlayer)) {
            this.m_146870_();
            return;
        }
        // Refills the UUID when a loaded tag had no Thrower key.
        if (throwerUUID == null) throwerUUID = throwerPlayer.m_20148_();

        Vec3 motion = this.m_20184_();
        double speed = ToastsWeaponsConfig.EXCALIBUR_DETERMINATION_SPEED.get() / 20.0D;

        // Guard: if velocity is zero/degenerate, re-aim it at aimPos.
        if (motion.m_82556_() < 1.0E-8D) {
            // The fallback is measured from the thrower's current position, not the spawn point,
            // so a thrower standing on aimPos causes a discard.
            Vec3 fallback = aimPos.m_82546_(throwerPlayer.m_146892_());
            if (fallback.m_82556_() > 6.25E-3D) {
                this.m_20256_(fallback.m_82541_().m_82490_(speed));
                motion = this.m_20184_();
            } else {
                this.m_146870_();
                return;
            }
        }

        // Tracking after the straight-flight window.
        lifeTicks++;
        if (lifeTicks > STRAIGHT_TICKS) {
            LivingEntity locked = targetLock.adopt(m_9236_(), m_19749_(),
                    findNearestEnemy(throwerPlayer,
                            ToastsWeaponsConfig.EXCALIBUR_DETERMINATION_TRACK_RANGE.get()));
            if (locked != null) {
                // The goal is the target's vertical middle, its base y plus half its height.
                Vec3 toGoal = new Vec3(
                        locked.m_20185_() - this.m_20185_(),
                        locked.m_20186_() + locked.m_20206_() * 0.5D - this.m_20186_(),
                        locked.m_20189_() - this.m_20189_());
                if (toGoal.m_82556_() > 6.25E-3D) {
                    // Speed is passed from config, not from the current motion, so steering also
                    // restores the configured speed.
                    this.m_20256_(ProjectileTrackingUtil.steerWithLineOfSight(m_9236_(), m_20182_(),
                            m_20182_().m_82549_(toGoal), motion, toGoal, speed));
                    motion = this.m_20184_();
                }
            }
        }

        // Distance-based fade: travelled far → fade.
        distanceTraveled += motion.m_82553_();
        if (distanceTraveled > ToastsWeaponsConfig.EXCALIBUR_DETERMINATION_MAX_DISTANCE.get()) {
            beginFade();
            return;
        }

        // ---- Manual collision (server side only) ----
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);

        // Terrain: never continue THROUGH a block. Vanish before reaching it.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        // Any result other than MISS discards, so a hit is found before the move is made.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_146870_();
            return;
        }

        // Entities: sweep the bounding box along this tick's motion.
        AABB sweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        // The box covers the whole step, so a target anywhere along it can be struck, not only one
        // at the end point.
        EntityHitResult entityHit = findHitEntity(sweepBox);
        if (entityHit != null) {
            onHitEntity(entityHit, throwerPlayer);
            return;
        }

        // Reached only when the step met neither a block nor an entity; the position is advanced
        // here by hand.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Returns the first entity the level query yields that passes the filter, with no distance
     * ordering, and never the owner.
     */
    private EntityHitResult findHitEntity(AABB sweepBox) {
        for (Entity entity : m_9236_().m_6249_(this, sweepBox,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != m_19749_())) {
            return new EntityHitResult(entity);
        }
        return null;
    }

    private LivingEntity findNearestEnemy(Player thrower, double range) {
        // The query box is a cube grown by range, so the squared-distance test trims it to a
        // sphere; at range 16, an entity at offset (16, 16, 16) is about 27.7 away and is dropped.
        // Ties keep the first found.
        double rangeSq = range * range;
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82400_(range),
                e -> e instanceof LivingEntity && ProjectileTrackingUtil.isHittable(e, thrower) && e != m_19749_())) {
            if (!(entity instanceof LivingEntity living)) continue;
            double distSq = this.m_20280_(living);
            if (distSq < rangeSq && distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = living;
            }
        }
        return nearest;
    }

    private void onHitEntity(EntityHitResult hit, Player thrower) {
        Entity target = hit.m_82443_();
        if (target instanceof LivingEntity living) {
            living.f_19802_ = 0;
            // Damage is credited to the thrower; the projectile is discarded after any entity hit,
            // whether or not the target is living.
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower));
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        double d = 100.0D;
        // Returns true below 100 squared, so 100 acts as a radius when the argument is a squared
        // distance.
        return distance < d * d;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The UUID and aim keys are written only when set; distance and lifeTicks are always
        // written.
        if (throwerUUID != null) tag.m_128362_("Thrower", throwerUUID);
        if (aimPos != null) {
            tag.m_128347_("AimX", aimPos.f_82479_);
            tag.m_128347_("AimY", aimPos.f_82480_);
            tag.m_128347_("AimZ", aimPos.f_82481_);
        }
        tag.m_128347_("Distance", distanceTraveled);
        tag.m_128405_("LifeTicks", lifeTicks);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) throwerUUID = tag.m_128342_("Thrower");
        // aimPos is rebuilt even when the save skipped the Aim keys.
        aimPos = new Vec3(tag.m_128459_("AimX"), tag.m_128459_("AimY"), tag.m_128459_("AimZ"));
        distanceTraveled = tag.m_128459_("Distance");
        lifeTicks = tag.m_128451_("LifeTicks");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
