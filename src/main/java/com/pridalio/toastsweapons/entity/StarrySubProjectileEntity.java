/*
 * A server-driven projectile flies straight for five blocks and pierces living entities, damaging
 * each one once and stacking a light or dark starry effect on it. On each server tick, after the
 * parent tick, it checks for fading, a player owner and any launch delay. It then adds the step
 * length to its travelled distance and sweeps that step for the nearest living entity it has not
 * yet hit. It applies that hit and moves to the step's end. A set of hit UUIDs and a hit counter
 * limit how many targets one shot can pierce. The damage ratio depends on the polaris flag unless
 * an override is set.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.EverstarRitual;
import com.pridalio.toastsweapons.effect.StarryDarkEffect;
import com.pridalio.toastsweapons.effect.StarryLightEffect;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * 前方へ直進する投擲物。
 * 命中時にライト/ダークの状態効果を付与する。
 */
public class StarrySubProjectileEntity extends ClientSimulatedProjectile {

    /**
     * Synced item stack, defined as empty in the data setup method, so a client can read whatever
     * stack the server sets.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(StarrySubProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    private double distanceTraveled;
    /**
     * UUIDs of entities already struck. The hit sweep filters them out, so a piercing shot damages
     * each entity at most once, even while it still overlaps that entity on later ticks.
     */
    private final java.util.Set<java.util.UUID> hitEntities = new java.util.HashSet<>();
    /**
     * Counts successful hits. Reaching the configured maximum number of penetrations discards the
     * projectile.
     */
    private int hitCount;

    private boolean isLightSub;
    private boolean polaris;
    private int spawnDelay;  // 時間差発射用
    private float damageOverride = -1f;  // ダメージ上書き値（負値=設定値を使う）

    public StarrySubProjectileEntity(EntityType<? extends StarrySubProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    public StarrySubProjectileEntity(Level level, LivingEntity thrower,
                                      double spawnX, double spawnY, double spawnZ,
                                      double dirX, double dirY, double dirZ,
                                      boolean isLightSub) {
        super(toastsweapons.STARRY_SUB_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.isLightSub = isLightSub;
        this.m_6034_(spawnX, spawnY, spawnZ);
        // The velocity is the given direction as is, so its length is both the distance covered
        // per tick and the amount added to distanceTraveled. For example, a unit vector gives one
        // block per tick.
        this.m_20334_(dirX * 1.0, dirY * 1.0, dirZ * 1.0);
        // Gravity is off, so the flight stays a straight line.
        this.m_20242_(true);
    }

    /**
     * Stores a copy, so later edits to the caller's stack do not change the synced value.
     */
    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }
    public boolean isLightSub() { return isLightSub; }
    public void setPolaris(boolean polaris) { this.polaris = polaris; }
    public void setSpawnDelay(int spawnDelay) { this.spawnDelay = spawnDelay; }
    /** ダメージを上書きする（負値で設定値に戻る） */
    public void setDamageOverride(float damage) { this.damageOverride = damage; }

    /** ダメージ計算（（攻撃力 + エンチャント補正） × 倍率） */
    private float getDamage(Player thrower) {
        // 上書き値があればそれを使う
        if (damageOverride >= 0) return damageOverride;

        // Reads the thrower's current main-hand item at hit time, not the stack stored on the
        // projectile. An override of exactly 0 is still returned as is.
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = polaris ?
                ToastsWeaponsConfig.STARRY_POLARIS_SUB_DAMAGE_RATIO.get().floatValue() :
                ToastsWeaponsConfig.STARRY_SUB_PROJECTILE_DAMAGE_RATIO.get().floatValue();
        // Example: attack 6 plus an enchantment bonus of 1.25 against the undefined mob type, with
        // ratio 0.5, gives (6 + 1.25) × 0.5 = 3.625.
        return (attrDamage + enchDamage) * ratio;
    }

    private static int getMaxPenetrations() {
        // Read from the config on every call, so a changed config value applies to shots already
        // in flight.
        return ToastsWeaponsConfig.STARRY_SUB_PROJECTILE_MAX_PENETRATIONS.get();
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

        // All movement and hit logic below runs only on the server. Clients run only the parent
        // tick.
        if (this.m_9236_().f_46443_) return;

        // Once fading has begun, the projectile neither moves nor hits.
        if (isFading()) return;

        // A missing owner, or one that is not a player, removes the projectile, because damage and
        // effects are credited to a player.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        // Entities built through the type-only constructor start without a thrower UUID. It is
        // filled in from the live owner on the first server tick.
        if (throwerUUID == null) {
            throwerUUID = thrower.m_20148_();
        }

        // 時間差発射のカウントダウン
        if (spawnDelay > 0) {
            // While delayed, no distance or hits are counted. A delay of 3 holds the projectile in
            // place for three ticks.
            spawnDelay--;
            return;  // ディレイ中は移動しない
        }

        Vec3 motion = this.m_20184_();
        // Distance is added before the fade check, so the step that would reach 5.0 is never
        // taken. At one block per tick, the shot moves four times and fades on its fifth counted
        // tick.
        distanceTraveled += motion.m_82553_();

        // 距離チェック（5ブロックでフェード開始）
        if (distanceTraveled >= 5.0) {
            beginFade();
            return;
        }

        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // The box spans the whole step, widened by 0.5, so fast motion cannot skip over an entity
        // lying between two positions.
        AABB entitySweepBox = new AABB(from, to).m_82400_(0.5);
        EntityHitResult hitResult = findHitEntity(entitySweepBox, from, to);

        if (hitResult != null) {
            onHitEntity(hitResult, thrower);
        }

        // The move happens even after a hit, so a piercing shot keeps going through its target.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /** 移動線分と交差する最も近い生物を探す。始点が既にヒットボックス内ならその生物を返す。 */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        // Candidates must be alive, pickable, not the owner and not already hit. Only one entity
        // is hit per tick.
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e ->
                e.m_6084_() && e.m_6087_() && e != this.m_19749_()
                        && !hitEntities.contains(e.m_20148_()))) {
            if (!(entity instanceof LivingEntity)) {
                continue;
            }
            // Each target box grows by 0.3 on every side, so slightly near misses still connect.
            AABB targetBox = entity.m_20191_().m_82400_(0.3);
            if (targetBox.m_82390_(from)) {
                // 始点が既にヒットボックス内
                return new EntityHitResult(entity, from);
            }
            // Clipping the segment gives the entry point. The entity with the smallest squared
            // distance from the start to its entry point wins.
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

    private LivingEntity findEntityByUUID(UUID uuid) {
        for (Entity entity : this.m_9236_().m_6249_(this,
                this.m_20191_().m_82400_(ToastsWeaponsConfig.STARRY_POLARIS_TRACKING_RANGE.get()),
                e -> e instanceof LivingEntity && ProjectileTrackingUtil.isHittable(e, this.m_19749_()) && e.m_20148_().equals(uuid))) {
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    private LivingEntity findNearestEnemy(Player thrower, double range) {
        double rangeSq = range * range;
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Entity entity : this.m_9236_().m_6249_(this,
                this.m_20191_().m_82400_(range),
                e -> e instanceof LivingEntity && ProjectileTrackingUtil.isHittable(e, this.m_19749_()) && e != this.m_19749_()
                        && !hitEntities.contains(e.m_20148_()))) {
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
            // The UUID is recorded before damage, so the entity is excluded from later sweeps
            // whatever the hurt call does.
            hitEntities.add(living.m_20148_());
            hitCount++;
            // Clearing the hurt cooldown lets this hit land even if the entity was just damaged by
            // another source.
            living.f_19802_ = 0;

            float subDamage = this.getDamage(thrower);
            // The hurt call, with a player-attack source from the thrower, runs inside the ritual
            // wrapper rather than directly.
            EverstarRitual.runAsStarryNightDamage(() ->
                    living.m_6469_(thrower.m_269291_().m_269075_(thrower), subDamage));

            // 状態効果付与（付与したプレイヤーも記録）
            int durationTicks = (int)(ToastsWeaponsConfig.STARRY_EFFECT_DURATION.get() * 20);
            // Duration is the config value in seconds times 20 ticks, truncated. For example, 2.5
            // becomes 50 ticks, while anything under 0.05 gives 0 and skips the effect.
            if (durationTicks > 0) {
                if (isLightSub) {
                    // The thrower is recorded on the entity before the effect instance is applied.
                    StarryLightEffect.storePlayerOnEntity(living, thrower);
                    MobEffectInstance existing = living.m_21124_(toastsweapons.STARRY_LIGHT_EFFECT.get());
                    // Each hit raises the existing amplifier by one, capped at max level − 1
                    // because amplifiers start at 0. With max level 3, successive hits give
                    // amplifiers 0, 1, 2, 2.
                    int amplifier = existing != null ?
                            Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.STARRY_EFFECT_MAX_LEVEL.get() - 1) : 0;
                    living.m_7292_(new MobEffectInstance(toastsweapons.STARRY_LIGHT_EFFECT.get(), durationTicks, amplifier));
                } else {
                    StarryDarkEffect.storePlayerOnEntity(living, thrower);
                    MobEffectInstance existing = living.m_21124_(toastsweapons.STARRY_DARK_EFFECT.get());
                    // Same stacking rule as the light branch, applied to the dark effect.
                    int amplifier = existing != null ?
                            Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.STARRY_EFFECT_MAX_LEVEL.get() - 1) : 0;
                    living.m_7292_(new MobEffectInstance(toastsweapons.STARRY_DARK_EFFECT.get(), durationTicks, amplifier));
                }
            }

            // With max penetrations 3, the third distinct entity hit discards the shot. A value of
            // 1 or less makes the first hit final.
            if (hitCount >= getMaxPenetrations()) {
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so it is compared with 50² = 2500.
        double renderDist = 50.0;
        return distance < renderDist * renderDist;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Saves distance, mode flags, delay and hit count so a reloaded shot resumes where it left
        // off. The thrower UUID is written only when known.
        super.m_7380_(tag);
        if (throwerUUID != null) {
            tag.m_128362_("Thrower", throwerUUID);
        }
        tag.m_128347_("Distance", distanceTraveled);
        tag.m_128379_("IsLightSub", isLightSub);
        tag.m_128379_("Polaris", polaris);
        tag.m_128405_("SpawnDelay", spawnDelay);
        tag.m_128405_("HitCount", hitCount);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) {
            throwerUUID = tag.m_128342_("Thrower");
        }
        // Missing keys read as 0 or false, so partial data resumes as an undelayed, unpierced dark
        // shot with no distance travelled.
        distanceTraveled = tag.m_128459_("Distance");
        isLightSub = tag.m_128471_("IsLightSub");
        polaris = tag.m_128471_("Polaris");
        spawnDelay = tag.m_128451_("SpawnDelay");
        hitCount = tag.m_128451_("HitCount");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the client can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
