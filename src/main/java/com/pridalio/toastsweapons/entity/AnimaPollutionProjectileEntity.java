package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.effect.AnimaPollutingEffect;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.Optional;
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

/**
 * Anima pollution projectile. In plain mode it drops straight down at the configured speed; in
 * Spirit Slayer mode it keeps its current motion in a straight line. Motion and hits are handled
 * on the server only.
 *
 * <p>On entity hit it deals damage based on the thrower's attack damage and applies the
 * "anima polluting" effect, remembering the thrower on the target.
 */
public class AnimaPollutionProjectileEntity extends ClientSimulatedProjectile {

    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
        SynchedEntityData.m_135353_(AnimaPollutionProjectileEntity.class, EntityDataSerializers.f_135033_);
    /** Spawn yaw. Stored as data only; not used for motion. */
    private static final EntityDataAccessor<Float> DATA_YAW =
        SynchedEntityData.m_135353_(AnimaPollutionProjectileEntity.class, EntityDataSerializers.f_135029_);
    /** Spirit Slayer flag - straight-line motion, fades after 10 wu. When false: plain anima pollution, falls and fades after 50 wu. */
    private static final EntityDataAccessor<Boolean> DATA_SPIRIT_SLAYER =
        SynchedEntityData.m_135353_(AnimaPollutionProjectileEntity.class, EntityDataSerializers.f_135035_);

    /** UUID of the throwing player. */
    private UUID throwerUUID;
    /** Accumulated distance traveled in world units. Spirit Slayer begins fading at 10 wu, plain mode at 50 wu. */
    private double distanceTraveled;

    public AnimaPollutionProjectileEntity(EntityType<? extends AnimaPollutionProjectileEntity> pType, Level pLevel) {
        super(pType, pLevel);
    }

    /**
     * Sets the owner and keeps its UUID as well, so the UUID can be saved and written to the tag.
     */
    public AnimaPollutionProjectileEntity(Level level, LivingEntity thrower, double spawnX, double spawnY, double spawnZ, float yaw) {
        super(toastsweapons.ANIMA_POLLUTION_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(spawnX, spawnY, spawnZ);
        this.f_19804_.m_135381_(DATA_YAW, yaw);
        // Motion is set explicitly each tick, so vanilla gravity stays off.
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }

    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }

    /**
     * The config value is per second and a tick is 1/20 s. For example, 10 gives 0.5 wu per tick,
     * so plain mode reaches its 50 wu fade after 100 ticks.
     */
    private static float getSpeed() { return ToastsWeaponsConfig.ANIMA_POLLUTION_SPEED.get().floatValue() / 20f; }

    private float getDamage(Player thrower) {
        // Attack damage attribute plus enchantment bonus, scaled by the ratio of the current mode.
        var weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = isSpiritSlayer()
            ? ToastsWeaponsConfig.ANIMA_GREATSWORD_SPIRIT_SLAYER_DAMAGE_RATIO.get().floatValue()
            : ToastsWeaponsConfig.ANIMA_POLLUTION_DAMAGE_RATIO.get().floatValue();
        // Example: 8 attack damage, 2 enchantment bonus and a ratio of 0.5 give 5 damage.
        return (attrDamage + enchDamage) * ratio;
    }

    public float getSpawnYaw() { return this.f_19804_.m_135370_(DATA_YAW); }

    /** See {@link #DATA_SPIRIT_SLAYER}. Read in {@link #m_8119_} to choose between the falling and straight-line motion branches. */
    public void setSpiritSlayer(boolean spiritSlayer) { this.f_19804_.m_135381_(DATA_SPIRIT_SLAYER, spiritSlayer); }

    public boolean isSpiritSlayer() { return this.f_19804_.m_135370_(DATA_SPIRIT_SLAYER); }

    @Override protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_YAW, 0f);
        this.f_19804_.m_135372_(DATA_SPIRIT_SLAYER, false);
    }

    @Override public boolean m_6094_() { return false; }

    @Override public void m_8119_() {
        super.m_8119_();
        // Motion and hits run on the server only.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // While fading, the projectile neither moves nor hits anything.
        if (this.isFading()) {
            return;
        }
        // Damage and the effect need a Player thrower, so any other owner removes the projectile.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }
        // Refills the UUID when it is missing, for example after loading a tag without "Thrower".
        if (this.throwerUUID == null) this.throwerUUID = thrower.m_20148_();
        if (this.isSpiritSlayer()) {
            // Straight line along the current motion, no block collision.
            Vec3 motion = this.m_20184_();
            // Distance is added before the move, so the tick that crosses 10 wu fades without
            // moving or hitting. A zero motion never reaches the limit.
            this.distanceTraveled += motion.m_82553_();
            if (this.distanceTraveled >= 10.0) {
                this.beginFade();
                return;
            }
            Vec3 from = this.m_20182_();
            Vec3 to = from.m_82549_(motion);
            // The 0.5 inflation only gathers candidates. findHitEntity does the exact segment
            // test.
            AABB sweepBox = new AABB(from, to).m_82400_(0.5);
            EntityHitResult hitResult = findHitEntity(sweepBox, from, to);
            if (hitResult != null) {
                onHitEntity(hitResult, thrower);
                return;
            }
            // Position is set directly, so blocks never stop this mode.
            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            return;
        }
        // Plain anima pollution: fall straight down at constant speed.
        Vec3 motion = new Vec3(0, -getSpeed(), 0);
        // Overwritten every tick, so any velocity given at spawn is ignored in plain mode.
        this.m_20256_(motion);
        this.distanceTraveled += motion.m_82553_();
        if (this.distanceTraveled >= 50.0) {
            this.beginFade();
            return;
        }
        // Block collision - if we'd hit a block this tick, remove the projectile entirely.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(this.m_20182_(), this.m_20182_().m_82549_(motion), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_146870_();
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        AABB sweepBox = new AABB(from, to).m_82400_(0.5);
        EntityHitResult hitResult = findHitEntity(sweepBox, from, to);
        if (hitResult != null) {
            onHitEntity(hitResult, thrower);
            return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Sweeps for living entities along the segment from {@code from} to {@code to}, with each
     * target's bbox slightly inflated. Returns the closest hit, or null.
     */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        // Never hits its own owner. Only entities passing both checks are tested.
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e -> e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            if (!(entity instanceof LivingEntity)) continue;
            var targetBox = entity.m_20191_().m_82400_(0.3);
            Optional<Vec3> hit = targetBox.m_82371_(from, to);
            if (hit.isPresent()) {
                // Squared distances are compared, which keeps the order without a square root.
                // Only the nearest entry point wins, so one projectile hits one target.
                double distSq = from.m_82557_(hit.get());
                if (distSq < closestDistSq) {
                    closestDistSq = distSq;
                    closest = new EntityHitResult(entity, hit.get());
                }
            }
        }
        return closest;
    }

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        if (hitResult.m_82443_() instanceof LivingEntity living) {
            // Clear the damage-invulnerability counter so back-to-back hits all land.
            living.f_19802_ = 0;
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower));
            // Apply the "anima polluting" effect and remember the thrower on the target.
            int durationTicks = (int) (ToastsWeaponsConfig.ANIMAPOLLUTING_DURATION.get() * 20.0);
            if (durationTicks > 0) {
                AnimaPollutingEffect.storePlayerOnEntity(living, thrower);
                // Each hit raises the level by one, capped at the configured maximum.
                MobEffectInstance existing = living.m_21124_(toastsweapons.ANIMA_POLLUTING.get());
                // The first hit gives amplifier 0. With a max level of 3 the amplifier stops at 2,
                // and with a max level of 1 it stays 0.
                int amplifier = existing == null ? 0 : Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.ANIMAPOLLUTING_MAX_LEVEL.get() - 1);
                living.m_7292_(new MobEffectInstance(toastsweapons.ANIMA_POLLUTING.get(), durationTicks, amplifier));
            }
        }
        // The projectile is removed after any entity hit.
        this.m_146870_();
    }

    /** Renders up to 70 blocks away. */
    @Override
    public boolean m_6783_(double distance) {
        double renderDist = 70.0;
        // The argument is a squared distance, so 70 becomes 4900.
        return distance < renderDist * renderDist;
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        // Distance is always saved, so the fade point survives a reload.
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128379_("SpiritSlayer", this.isSpiritSlayer());
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing tag leaves the UUID null until the next server tick refills it.
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        this.distanceTraveled = tag.m_128459_("Distance");
        this.setSpiritSlayer(tag.m_128471_("SpiritSlayer"));
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
