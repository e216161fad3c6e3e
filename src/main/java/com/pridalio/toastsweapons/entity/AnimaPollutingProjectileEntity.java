/*
 * Flies a server-side projectile straight along its motion until it covers the configured
 * distance, hits a block or strikes a living entity. Each tick adds the step length to the
 * distance, clips the step against blocks, then sweeps it for the nearest living entity, and moves
 * only when neither was found. A strike deals the owner's live attack damage times a config ratio.
 * It also records the thrower on the target through AnimaPollutingEffect and applies or raises a
 * stacking effect.
 */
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

public class AnimaPollutingProjectileEntity extends ClientSimulatedProjectile {

    /**
     * Item shown by the projectile, synced to clients; empty until setItem is called.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(AnimaPollutingProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    /**
     * Blocks covered so far, summed from per-tick motion lengths; saved so a reloaded projectile
     * keeps only its remaining range.
     */
    private double distanceTraveled;

    public AnimaPollutingProjectileEntity(EntityType<? extends AnimaPollutingProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns at the thrower's x and z, 0.3 below eye height, with built-in gravity off; the caller
     * sets the motion.
     */
    public AnimaPollutingProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.ANIMA_POLLUTING_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3, thrower.m_20189_());
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack) {
        // Stores a copy, so later edits to the caller's stack do not change the display.
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    // Simple straight-line projectile — no gravity, flat velocity the whole flight.
    private static float getSpeed() {
        return ToastsWeaponsConfig.ANIMA_POLLUTING_SPEED.get().floatValue() / 20.0f;
    }

    // Always computes damage from the player's current weapon so the projectile
    // reflects live attributes (enchants, potions, swapped weapon).
    private float getDamage(Player thrower) {
        // Adds the attack damage attribute to the held weapon's enchantment bonus for an
        // unspecified mob type, then scales the sum by config: 10 plus 2 at ratio 0.5 gives 6.
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = ToastsWeaponsConfig.ANIMA_POLLUTING_DAMAGE_RATIO.get().floatValue();
        return (attrDamage + enchDamage) * ratio;
    }

    /**
     * Read from config on each call, so changes also apply to projectiles in flight.
     */
    private static float getMaxDistance() {
        return ToastsWeaponsConfig.ANIMA_POLLUTING_MAX_DISTANCE.get().floatValue();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() {
        // Returning false keeps other entities from pushing the projectile.
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Clients run only the parent tick; hits and movement are decided on the server.
        if (this.m_9236_().f_46443_) return;

        if (this.isFading()) return;

        // A missing or non-player owner removes the projectile, since the damage source needs a
        // player.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        if (throwerUUID == null) {
            throwerUUID = thrower.m_20148_();
        }

        Vec3 motion = this.m_20184_();

        // Distance-based fade-out
        distanceTraveled += motion.m_82553_();
        // The step is counted before any collision test, so a step that passes the limit fades
        // untested: with limit 30, 29.4 travelled and a step of 0.8, the total reaches 30.2.
        if (distanceTraveled >= getMaxDistance()) {
            beginFade();
            return;
        }

        // Swept block collision
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                this.m_20182_(),
                this.m_20182_().m_82549_(motion),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        // Blocks are tested before entities, so any block on this step removes the projectile and
        // no entity in the same step is struck.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_146870_();
            return;
        }

        // Entity hit detection via swept AABB
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // The query box, grown by 0.5, gathers candidates; findHitEntity then ray-tests each one.
        AABB sweepBox = new AABB(from, to).m_82400_(0.5);
        EntityHitResult hitResult = findHitEntity(sweepBox, from, to);
        if (hitResult != null) {
            onHitEntity(hitResult, thrower);
            return;
        }

        // No collision — advance.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Returns the alive, pickable, non-owner living entity whose box, grown by 0.3, the segment
     * crosses nearest to `from`; returns null when none is crossed.
     */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e ->
                e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            if (!(entity instanceof LivingEntity)) continue;
            AABB targetBox = entity.m_20191_().m_82400_(0.3);
            Optional<Vec3> hit = targetBox.m_82371_(from, to);
            if (hit.isPresent()) {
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
            living.f_19802_ = 0; // direct hit — bypass i-frames
            // The thrower is the damage source, and the invulnerability timer is cleared just
            // before so the hit lands.
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), this.getDamage(thrower));
            // Stack the effect one level per hit, capped at the configured maximum.
            int durationTicks = (int)(ToastsWeaponsConfig.ANIMAPOLLUTING_DURATION.get() * 20);
            // Config duration is in seconds, so 4.0 gives 80 ticks; at zero or less no effect is
            // applied, though the damage above still lands.
            if (durationTicks > 0) {
                // The thrower is recorded on the target before the effect is added.
                AnimaPollutingEffect.storePlayerOnEntity(living, thrower);
                MobEffectInstance existing = living.m_21124_(toastsweapons.ANIMA_POLLUTING.get());
                // Each hit raises the amplifier by one, up to the max level minus one: with a max
                // of 3, successive hits give 0, 1, 2, 2.
                int amplifier = existing != null
                        ? Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.ANIMAPOLLUTING_MAX_LEVEL.get() - 1)
                        : 0;
                living.m_7292_(new MobEffectInstance(toastsweapons.ANIMA_POLLUTING.get(), durationTicks, amplifier));
            }
        }
        // Every entity contact removes the projectile, whether or not the entity was living.
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared against a squared distance, so the limit is 70 blocks, or 4900 squared.
        double renderDist = 70.0;
        return distance < renderDist * renderDist;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (throwerUUID != null) {
            tag.m_128362_("Thrower", throwerUUID);
        }
        tag.m_128347_("Distance", distanceTraveled);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) {
            throwerUUID = tag.m_128342_("Thrower");
        }
        // A missing key reads as 0, which restarts the range.
        distanceTraveled = tag.m_128459_("Distance");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet lets clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
