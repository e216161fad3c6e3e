/*
 * Flies a needle in a straight line at a configured speed and deals damage on the server. Each
 * tick, after the server-side checks, it adds the step length to its distance and starts fading
 * once the configured maximum is reached. A block on the step's segment despawns it. Otherwise it
 * sweeps the segment for the nearest living entity it has not struck, damages that entity and
 * moves on. The set of struck ids lets it pierce any number of entities while hitting each of them
 * only once.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;
import com.pridalio.toastsweapons.util.DamageUtil;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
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
 * A straight-flying needle projectile. It damages each living entity it passes through once, despawns when it
 * touches a block, and fades out after its maximum distance. Physics and damage run on the server.
 */
public class CosmosNeedleEntity extends ClientSimulatedProjectile {

    public static final float MODEL_SIZE = 1.0f;

    /**
     * Synced item stack so clients can read which item to show. setItem stores a copy, so later
     * changes to the caller's stack do not reach the needle.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(
            CosmosNeedleEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    private double distanceTraveled;
    private final Set<UUID> hitEntities = new HashSet<>();
    private double damageMultiplier = 1.0;

    public CosmosNeedleEntity(EntityType<? extends CosmosNeedleEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The velocity is the normalized direction scaled to the configured per-tick speed, with
     * gravity turned off. A near-zero direction, such as (0,0,0), falls back to +Z.
     */
    public CosmosNeedleEntity(Level level, LivingEntity thrower, Vec3 from, Vec3 dir) {
        super(toastsweapons.COSMOS_NEEDLE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        double speed = AnimSpeed.projectileSpeedPerTick(ToastsWeaponsConfig.COSMOS_ARK_NEEDLE_SPEED.get());
        Vec3 d = dir.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : dir.m_82541_();
        this.m_20256_(d.m_82490_(speed));
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }

    /**
     * The item entry must be registered with an empty default before setItem or getItem can use
     * it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * Adds the owner's attack-damage attribute to the main-hand enchantment bonus, then scales by
     * the config ratio and the multiplier. For example, attack 8, bonus 1.25, ratio 0.5 and
     * multiplier 2 give 9.25 × 0.5 × 2 = 9.25.
     */
    private float getDamage(Player thrower) {
        ItemStack weapon = thrower.m_21205_();
        float attr = (float) thrower.m_21133_(Attributes.f_22281_);
        float ench = EnchantmentHelper.m_44833_(weapon, MobType.f_21640_);
        return (float) ((attr + ench) * ToastsWeaponsConfig.COSMOS_ARK_NEEDLE_DAMAGE_RATIO.get()
                * damageMultiplier);
    }

    /** Scales the hit damage. */
    public void setDamageMultiplier(double multiplier) { this.damageMultiplier = multiplier; }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) return;

        // Fading: no advancing, no more targets struck.
        if (isFading()) return;

        // An owner that is missing or not a player ends the needle, because damage and the damage
        // source both need a player.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }
        if (throwerUUID == null) throwerUUID = thrower.m_20148_();

        Vec3 motion = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // Distance is counted before the check, so the tick that reaches the limit fades without
        // moving. For example, at speed 2 and a maximum of 30, the needle fades on its fifteenth
        // step.
        distanceTraveled += motion.m_82553_();
        if (distanceTraveled >= ToastsWeaponsConfig.COSMOS_ARK_NEEDLE_MAX_DISTANCE.get()) {
            beginFade();
            return;
        }

        // A block in the path despawns the needle.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // The block test runs before the entity sweep. If both a block and an entity lie on this
        // tick's segment, the needle despawns without dealing damage, even when the entity is
        // nearer.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_146870_();
            return;
        }

        // Sweep against living entities not yet hit by this needle.
        EntityHitResult hit = findHitEntity(from, to);
        // At most one entity is struck per tick. It is recorded before damage is dealt, so later
        // sweeps skip it, and the needle keeps flying.
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            hitEntities.add(living.m_20148_());
            DamageUtil.hurt(living, thrower.m_269291_().m_269075_(thrower), getDamage(thrower), 0.7);
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Gathers living, alive, pickable entities in the segment's box widened by 0.45, skipping the
     * owner and entities already struck. Each entity's box is grown by 0.25. If the start point is
     * already inside one, that entity is returned at once. Otherwise the hit is the nearest
     * segment intersection by squared distance, or null.
     */
    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(from, to).m_82400_(0.45);
        EntityHitResult closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (Entity entity : this.m_9236_().m_6249_(this, sweep,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_()
                        && e != this.m_19749_() && !hitEntities.contains(e.m_20148_()))) {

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

    /**
     * The argument is a squared distance, so the needle renders within 150 blocks (22500).
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 150.0 * 150.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The thrower id is written only when known, so loading checks for the key before reading
        // it.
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
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
