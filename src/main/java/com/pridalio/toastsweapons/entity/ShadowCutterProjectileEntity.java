/*
 * Drives a slash projectile that the server moves in a straight line each tick by its current
 * motion, adding configured downward pull, and that fades once its summed travel reaches a
 * configured distance. Each tick it sweeps its box along the motion, discards itself on any block
 * collision, and otherwise strikes the first living entity in the sweep other than its owner.
 * Damage comes from the thrower's attack attribute plus the source weapon's enchantment bonus,
 * scaled by a config ratio. The Shadow Swallow enchantment on the source weapon decides whether a
 * hit stacks an effect on the thrower or applies rotting to the target, and thrower, distance,
 * swallow flag and weapon persist through NBT.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.effect.ShadowRottingEffect;
import com.pridalio.toastsweapons.toastsweapons;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * Shadow Cutter projectile — a directional slash travelling forward in the facing direction.
 */
public class ShadowCutterProjectileEntity extends ClientSimulatedProjectile
{
    /**
     * Synced item stack, registered with an empty default in m_8097_, so both sides see the same
     * stack.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(ShadowCutterProjectileEntity.class, EntityDataSerializers.f_135033_);

    /**
     * Written to NBT; the tick fills it from the owner when it is null.
     */
    private UUID throwerUUID;
    /**
     * Sum of the motion lengths of every server tick, compared against the configured maximum.
     */
    private double distanceTraveled;
    /**
     * Set from the source weapon's enchantment level or from NBT; chooses which effect a hit
     * applies.
     */
    private boolean swallow;
    /**
     * When left empty, getDamage falls back to the thrower's held item.
     */
    private ItemStack sourceWeapon = ItemStack.f_41583_;

    public ShadowCutterProjectileEntity(EntityType<? extends ShadowCutterProjectileEntity> type, Level level)
    {
        super(type, level);
    }

    public ShadowCutterProjectileEntity(Level level, LivingEntity thrower)
    {
        super(toastsweapons.SHADOW_CUTTER_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        // Yaw is turned from degrees to radians; the offset is 0.3 times (cos, sin), so yaw 0
        // shifts +0.3 on X, and yaw 90 shifts +0.3 on Z.
        float yaw = thrower.m_146908_() * ((float)Math.PI / 180F);
        double leftX = 0.3 * Math.cos(yaw);
        double leftZ = 0.3 * Math.sin(yaw);
        // Spawns 1.2 blocks above the thrower's feet, plus the sideways offset.
        this.m_6034_(thrower.m_20185_() + leftX, thrower.m_20186_() + 1.2, thrower.m_20189_() + leftZ);
        // The tick applies its own configured gravity to the motion instead.
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack)
    {
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem()
    {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public void setSourceWeapon(ItemStack stack)
    {
        this.sourceWeapon = stack.m_41777_();
        // True only when the given stack carries Shadow Swallow at level 1 or more.
        this.swallow = EnchantmentHelper.m_44843_(toastsweapons.SHADOW_SWALLOW.get(), stack) > 0;
    }

    private static float getSpeed() { return ToastsWeaponsConfig.SHADOW_CLEAVER_PROJECTILE_SPEED.get().floatValue() / 20.0F; }

    // ============================================================
    // Damage scaling
    // ============================================================

    private float getDamage(Player thrower)
    {
        ItemStack weaponStack = this.sourceWeapon.m_41619_() ? thrower.m_21205_() : this.sourceWeapon;
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = ToastsWeaponsConfig.SHADOW_CLEAVER_PROJECTILE_DAMAGE_RATIO.get().floatValue();
        // Example: attribute 7, enchantment bonus 1.25, ratio 0.5 gives (7 + 1.25) * 0.5 = 4.125.
        return (attrDamage + enchDamage) * ratio;
    }

    private static float getMaxDistance() { return (float) ToastsWeaponsConfig.SHADOW_CLEAVER_PROJECTILE_MAX_DISTANCE.get(); }

    private static double getGravityAcceleration() { return ToastsWeaponsConfig.SHADOW_CLEAVER_PROJECTILE_GRAVITY.get(); }

    // ============================================================
    // Synced data
    // ============================================================

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() { return false; }

    // ============================================================
    // Tick
    // ============================================================

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // All movement and hit logic runs on the server only; fading is left to the base class.
        if (this.m_9236_().f_46443_) return;
        if (isFading()) return;

        double gravity = getGravityAcceleration();
        if (gravity > 0)
        {
            // Pull builds up over time: with gravity 0.05, the vertical motion drops by 0.15 after
            // three ticks.
            this.m_20256_(this.m_20184_().m_82520_(0, -gravity, 0));
        }

        // Damage needs a Player, so an ownerless shot or a shot owned by a non-player is
        // discarded.
        if (!(this.m_19749_() instanceof Player))
        {
            this.m_146870_();
            return;
        }

        Player thrower = (Player) this.m_19749_();
        // Covers projectiles built through the type-only constructor or loaded without a UUID.
        if (this.throwerUUID == null)
        {
            this.throwerUUID = thrower.m_20148_();
        }

        Vec3 motion = this.m_20184_();

        this.distanceTraveled += motion.m_82553_();
        // Example: at 2 blocks per tick and a maximum of 30, the 15th tick reaches 30 and fades
        // without moving.
        if (this.distanceTraveled >= getMaxDistance())
        {
            this.beginFade();
            return;
        }

        // Stretches the bounding box along the motion so this tick's whole path is tested.
        AABB sweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);

        Iterable<VoxelShape> blocks = this.m_9236_().m_186434_(this, sweepBox);
        // Any block collision shape in the path discards the shot outright.
        if (blocks.iterator().hasNext())
        {
            this.m_146870_();
            return;
        }

        EntityHitResult hitResult = findHitEntity(sweepBox);
        if (hitResult != null)
        {
            onHitEntity(hitResult, thrower);
            return;
        }

        // Only reached when nothing was hit, so the position advances by exactly one motion step.
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
    }

    private EntityHitResult findHitEntity(AABB sweepBox)
    {
        // Keeps entities that are alive, pickable and not the owner; the first living one in
        // iteration order wins.
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e -> e.m_6084_() && e.m_6087_() && e != this.m_19749_()))
        {
            if (entity instanceof LivingEntity)
            {
                return new EntityHitResult(entity);
            }
        }
        return null;
    }

    private void onHitEntity(EntityHitResult hitResult, Player thrower)
    {
        Entity target = hitResult.m_82443_();
        if (target instanceof LivingEntity)
        {
            LivingEntity living = (LivingEntity) target;

            // Reset i-frames
            living.f_19802_ = 0;

            float damage = getDamage(thrower);
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), damage);

            if (this.swallow)
            {
                // Apply Shadow Swallow effect on the player
                int maxStacks = ToastsWeaponsConfig.SHADOW_SWALLOW_MAX_STACKS.get();
                MobEffectInstance existing = thrower.m_21124_(toastsweapons.SHADOW_SWALLOW_EFFECT.get());
                // Stacks are capped at maxStacks - 1: with a maximum of 5, amplifier 2 becomes 3,
                // while amplifier 4 stays 4.
                int amplifier = existing != null ? Math.min(existing.m_19564_() + 1, maxStacks - 1) : 0;
                thrower.m_7292_(new MobEffectInstance(toastsweapons.SHADOW_SWALLOW_EFFECT.get(), -1, amplifier));
            }
            else
            {
                // Apply Shadow Rotting DoT on the hit entity (uses config duration)
                int durationTicks = (int)(ToastsWeaponsConfig.SHADOW_ROTTING_DURATION.get() * 20);
                // Config seconds are turned to ticks (4.5 s gives 90); zero or less disables the
                // rotting.
                if (durationTicks > 0)
                {
                    MobEffectInstance existing = living.m_21124_(toastsweapons.SHADOW_ROTTING.get());
                    // Unlike swallow, this amplifier rises by one per hit with no cap.
                    int amplifier = existing != null ? existing.m_19564_() + 1 : 0;
                    // Records the thrower on the target before the effect is applied.
                    ShadowRottingEffect.storePlayerOnEntity(living, thrower);
                    living.m_7292_(new MobEffectInstance(toastsweapons.SHADOW_ROTTING.get(), durationTicks, amplifier));
                }
            }
        }

        // Discarded after any hit, living or not.
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance)
    {
        double renderDist = getMaxDistance() + 20.0f;
        // The limit is squared, so the argument is a squared distance: a maximum of 30 gives 50,
        // compared against 2500.
        return distance < renderDist * renderDist;
    }

    // ============================================================
    // NBT persistence
    // ============================================================

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        if (this.throwerUUID != null)
        {
            tag.m_128362_("Thrower", this.throwerUUID);
        }
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128379_("Swallow", this.swallow);
        // An empty weapon is not saved, so after loading it stays at its empty default.
        if (!this.sourceWeapon.m_41619_())
        {
            tag.m_128365_("SourceWeapon", this.sourceWeapon.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower"))
        {
            this.throwerUUID = tag.m_128342_("Thrower");
        }
        // Missing keys read as 0 and false.
        this.distanceTraveled = tag.m_128459_("Distance");
        this.swallow = tag.m_128471_("Swallow");
        if (tag.m_128441_("SourceWeapon"))
        {
            this.sourceWeapon = ItemStack.m_41712_(tag.m_128469_("SourceWeapon"));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Uses Forge's spawn packet so the client creates this modded entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
