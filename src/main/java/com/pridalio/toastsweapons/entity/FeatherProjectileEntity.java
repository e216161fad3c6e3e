/*
 * A homing feather that carries an item snapshot for rendering. The constructor only places it;
 * the velocity comes from elsewhere. Each server tick, m_8119_ adds the current speed to
 * distanceTraveled and curves toward the target that targetLock keeps, at unchanged speed. It then
 * tests the step against blocks and, with a swept box, finds the entity the step's segment reaches
 * first. An entity hit deals direct damage, fires FeatherShardsItem.aoeCone centred on the target,
 * and discards the feather. The thrower UUID and distance persist through tag save and load.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.client.FeatherItemProjectile;
import com.pridalio.toastsweapons.item.FeatherShardsItem;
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
import net.minecraft.server.level.ServerLevel;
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
 * Thrown feather projectile.
 *
 * Each tick it gently curves toward the nearest in-range enemy, keeping its speed.
 * On an entity hit it deals direct damage and fires a damage cone pointing away from
 * the thrower. Any solid-block contact discards it.
 */
public class FeatherProjectileEntity extends ClientSimulatedProjectile implements FeatherItemProjectile {

    /**
     * Holds lock state between ticks; adopt receives the nearest enemy each tick, and its possibly
     * null result drives steering.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    /** The ItemStack so the renderer can draw the item model mid-flight. */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(FeatherProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    /**
     * Summed from each tick's pre-steering motion, then saved and loaded.
     */
    private double distanceTraveled;

    public FeatherProjectileEntity(EntityType<? extends FeatherProjectileEntity> type, Level level) {
        super(type, level);
    }

    public FeatherProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.FEATHER_PROJECTILE.get(), level);
        // The feather starts 0.3 below the y value from m_20188_; this constructor sets no
        // velocity.
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        // Spawn slightly below the thrower's eyes.
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3D, thrower.m_20189_());
        this.m_20242_(true);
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
     * Same formula as the other projectile but with FEATHER_SWING_DAMAGE_RATIO; e.g. (6 + 0) ×
     * 0.75 = 4.5.
     */
    private float getDamage(Player thrower) {
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(thrower.m_21205_(), MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.FEATHER_SWING_DAMAGE_RATIO.get().floatValue();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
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
        if (isFading()) return;

        Entity throwerEntity = m_19749_();
        if (!(throwerEntity instanceof Player thrower)) {
            this.m_146870_();
            return;
        }
        if (throwerUUID == null) throwerUUID = thrower.m_20148_();

        Vec3 motion = this.m_20184_();
        // Added before steering, so it counts the velocity carried in from the previous tick.
        distanceTraveled += motion.m_82553_();

        // Gentle home every tick (line of sight, current speed kept).
        LivingEntity locked = targetLock.adopt(m_9236_(), m_19749_(),
                findNearestEnemy(thrower, ToastsWeaponsConfig.FEATHER_SWING_TRACK_RANGE.get()));
        if (locked != null) {
            // The goal is the centre of the target's bounding box, not a point from its base and
            // height.
            Vec3 toGoal = locked.m_20191_().m_82399_().m_82546_(this.m_20182_());
            if (toGoal.m_82556_() > 6.25E-3D) {
                // The current motion length is passed as the speed, so homing bends the path
                // without speeding it up or slowing it down.
                this.m_20256_(ProjectileTrackingUtil.steerWithLineOfSight(m_9236_(), m_20182_(),
                        m_20182_().m_82549_(toGoal), motion, toGoal, motion.m_82553_()));
                motion = this.m_20184_();
            }
        }

        // ---- Manual collision along this tick's motion ----
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);

        // Any solid block in the path discards the feather.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                thrower));
        // Only a BLOCK result discards here.
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            this.m_146870_();
            return;
        }

        // The box spans the step's endpoints and is grown 0.4 on every side to gather candidates
        // for the precise test below.
        AABB sweepBox = new AABB(from, to).m_82400_(0.4D);
        EntityHitResult entityHit = findHitEntity(sweepBox, from, to);
        if (entityHit != null) {
            onHitEntity(entityHit, thrower);
            return;
        }

        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Each candidate's box, grown 0.3, is clipped against the from-to segment; candidates the
     * segment misses are ignored, and the nearest crossing point wins, e.g. a crossing 0.5 along
     * the step beats one 1.2 along it.
     */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_6249_(this, sweepBox,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != m_19749_())) {
            if (!(entity instanceof LivingEntity)) continue;
            AABB targetBox = entity.m_20191_().m_82400_(0.3D);
            Optional<Vec3> clipResult = targetBox.m_82371_(from, to);
            if (clipResult.isPresent()) {
                double distSq = from.m_82557_(clipResult.get());
                if (distSq < closestDistSq) {
                    closestDistSq = distSq;
                    closest = new EntityHitResult(entity, clipResult.get());
                }
            }
        }
        return closest;
    }

    /** Auto-track target: nearest hittable enemy within range. */
    private LivingEntity findNearestEnemy(Player thrower, double range) {
        // The query is a cube, so the squared-range test trims it to a sphere around the feather;
        // ties keep the first entity found.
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

    /** Damages the hit target, then fires a damage cone from it and discards the feather. */
    private void onHitEntity(EntityHitResult hit, Player thrower) {
        Entity target = hit.m_82443_();

        if (target instanceof LivingEntity living) {
            living.f_19802_ = 0;
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower));

            // Cone centered on the target, pointing from the thrower's mid-body through the target.
            Vec3 torsoPos = living.m_20191_().m_82399_();
            // Points from the thrower's mid-height to the target's centre, normalized; e.g.
            // thrower at y 64 with height 1.8 and target centre at (5, 64.9, 0) from origin x and
            // z gives (1, 0, 0).
            Vec3 outward = torsoPos.m_82546_(thrower.m_20182_().m_82520_(0.0D, thrower.m_20206_() * 0.5D, 0.0D)).m_82541_();
            // The ServerLevel cast depends on this call coming only from the server-side branch of
            // the tick; the cone's radius and damage ratio come from config.
            FeatherShardsItem.aoeCone((ServerLevel) this.m_9236_(), thrower, torsoPos, outward, null,
                    ToastsWeaponsConfig.FEATHER_FAN_RADIUS.get(), 60.0D,
                    ToastsWeaponsConfig.FEATHER_FAN_DAMAGE_RATIO.get());
        }
        // Runs for every entity hit, so a feather never strikes twice.
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        double d = 100.0D;
        // Returns true below 100 squared, a 100 radius when the argument is a squared distance.
        return distance < d * d;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the thrower UUID and distance are kept.
        if (throwerUUID != null) tag.m_128362_("Thrower", throwerUUID);
        tag.m_128347_("Distance", distanceTraveled);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) throwerUUID = tag.m_128342_("Thrower");
        distanceTraveled = tag.m_128459_("Distance");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet is what lets clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
