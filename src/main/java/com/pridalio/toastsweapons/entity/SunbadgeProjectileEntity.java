/*
 * A server-driven thrown projectile has two modes, chosen by a synced flag. The straight mode
 * applies a short sunburn on impact; the rainy mode homes on a target and applies rain erosion. On
 * each server tick it checks fading and ownership and adds the step to its travelled distance. It
 * fades at the mode's maximum distance and removes itself when the step meets a block. Otherwise
 * it sweeps the step for a living entity, hitting the first one found and removing itself. In
 * rainy mode it then keeps or acquires a target by entity id, steers toward the target's
 * mid-height through a shared utility, and moves.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * サンバッジ投擲 投擲物エンティティ。
 *
 * 光芒の陽弾：直進、着弾で灼熱状態異常付与（サンバーン）
 * 雨流しの焔：ターゲット追尾、着弾で己蝕状態異常付与（レインエロージョン）
 */
public class SunbadgeProjectileEntity extends ClientSimulatedProjectile {

    /**
     * Kept across ticks. Each time a new target is chosen, the nearest visible candidate passes
     * through it, and its result becomes the tracked target.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(SunbadgeProjectileEntity.class, EntityDataSerializers.f_135033_);
    /**
     * The mode flag is synced data rather than a plain field so clients see the same mode. It
     * defaults to the straight, sunburn mode.
     */
    private static final EntityDataAccessor<Boolean> DATA_RAINY =
            SynchedEntityData.m_135353_(SunbadgeProjectileEntity.class, EntityDataSerializers.f_135035_);

    private UUID throwerUUID;
    private double distanceTraveled;
    /**
     * Set only when a new target is adopted. A stored target that stops being hittable is replaced
     * on the same tick it fails the check.
     */
    private int targetId = -1;  // 追尾中の敵のエンティティID（雨流し専用）

    public SunbadgeProjectileEntity(EntityType<? extends SunbadgeProjectileEntity> type, Level level) {
        super(type, level);
    }

    public SunbadgeProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.SUNBADGE_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        // Spawns at the thrower's eye height lowered by 0.3. This constructor sets no velocity.
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3, thrower.m_20189_());
    }

    public void setItem(ItemStack stack) {
        // Stores a copy, so later edits to the caller's stack do not change the synced value.
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public void setRainy(boolean rainy) {
        this.f_19804_.m_135381_(DATA_RAINY, rainy);
    }

    private boolean useRainy() {
        return this.f_19804_.m_135370_(DATA_RAINY);
    }

    /**
     * The config speed is per second and is divided by 20 for a per-tick step, so 30 becomes 1.5
     * blocks per tick. Only the homing steer uses it.
     */
    private float getSpeed() {
        if (useRainy()) {
            return ToastsWeaponsConfig.RAINY_SUNBADGE_FLIGHT_SPEED.get().floatValue() / 20.0f;
        } else {
            return ToastsWeaponsConfig.SUNBLAZE_SUNBADGE_FLIGHT_SPEED.get().floatValue() / 20.0f;
        }
    }

    /**
     * The formula is the same as the starry sub-shot's: for example, attack 8 plus a bonus of 2
     * with ratio 0.75 gives 7.5. The ratio comes from whichever mode the synced flag selects.
     */
    private float getDamage(Player thrower) {
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = useRainy() ?
                ToastsWeaponsConfig.RAINY_SUNBADGE_DAMAGE_RATIO.get().floatValue() :
                ToastsWeaponsConfig.SUNBLAZE_SUNBADGE_DAMAGE_RATIO.get().floatValue();
        return (attrDamage + enchDamage) * ratio;
    }

    /**
     * In blocks, compared with the running sum of step lengths, including steered steps.
     */
    private float getMaxDistance() {
        if (useRainy()) {
            return ToastsWeaponsConfig.RAINY_SUNBADGE_MAX_DISTANCE.get().floatValue();
        } else {
            return ToastsWeaponsConfig.SUNBLAZE_SUNBADGE_MAX_DISTANCE.get().floatValue();
        }
    }

    /**
     * Only rainy mode reads this. A value of zero or less turns homing off.
     */
    private float getTrackRange() {
        return ToastsWeaponsConfig.RAINY_SUNBADGE_TRACK_RANGE.get().floatValue();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        // Both synced values need defaults before any set call.
        this.f_19804_.m_135372_(DATA_RAINY, false);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Flight logic runs only on the server. Clients run only the parent tick.
        if (this.m_9236_().f_46443_) return;

        // フェード中は何もしない
        if (isFading()) return;

        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        if (throwerUUID == null) {
            throwerUUID = thrower.m_20148_();
        }

        Vec3 motion = this.m_20184_();
        // Length is added before any check, so a step that would reach the maximum is replaced by
        // a fade. At 1.5 blocks per tick with a 30-block limit, the shot fades on its 20th counted
        // tick after 19 moves.
        distanceTraveled += motion.m_82553_();

        // 最大飛距離チェック
        if (distanceTraveled >= getMaxDistance()) {
            beginFade();
            return;
        }

        // ブロック衝突チェック
        net.minecraft.world.phys.BlockHitResult blockHit = this.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                this.m_20182_(), this.m_20182_().m_82549_(motion),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        // The ray covers the whole next step against block collision shapes, ignoring fluids. Any
        // block hit removes the shot at once, without a fade.
        if (blockHit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
            // ブロック衝突で消滅
            this.m_146870_();
            return;
        }

        // エンティティ衝突チェック
        AABB sweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        // The current bounds are stretched along the motion, so the box covers every position of
        // the coming step.
        EntityHitResult hitResult = findHitEntity(sweepBox);

        if (hitResult != null) {
            onHitEntity(hitResult, thrower);
            // The tick ends here because onHitEntity has already removed the projectile.
            return;
        }

        // 雨流し: ターゲットへ向けて進路を補正
        if (useRainy() && getTrackRange() > 0) {
            // 捕捉済みのターゲットをIDで維持
            Entity target = this.m_9236_().m_6815_(targetId);
            // The kept target is reused only while it is a living entity the tracking utility
            // still counts as hittable by the thrower. Otherwise control falls through to choosing
            // a new one.
            if (target instanceof LivingEntity living && ProjectileTrackingUtil.isHittable(living, thrower)) {
                // The aim point is the target's horizontal position at half its height, relative
                // to the projectile.
                Vec3 toTarget = new Vec3(
                        living.m_20185_() - this.m_20185_(),
                        living.m_20186_() + living.m_20206_() * 0.5 - this.m_20186_(),
                        living.m_20189_() - this.m_20189_());
                double distanceSqr = toTarget.m_82556_();
                // Closer than 0.05 blocks (0.05² = 0.0025), no steering is done and control falls
                // through to the next step.
                if (distanceSqr > 0.0025) {
                    Vec3 desiredEnd = this.m_20182_().m_82549_(toTarget);
                    // The utility returns a new velocity from the current one, the desired
                    // direction and the per-tick speed, with line of sight to the desired end
                    // taken into account. That result replaces both the stored motion and this
                    // tick's move.
                    motion = ProjectileTrackingUtil.steerWithLineOfSight(this.m_9236_(), this.m_20182_(),
                            desiredEnd, motion, toTarget, getSpeed());
                    this.m_20256_(motion);
                    this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                    // Returning skips the straight move at the end, so the shot is not moved twice
                    // in one tick.
                    return;
                }
            }
            // 視線の通る最寄りの敵を新たに捕捉
            LivingEntity newTarget = targetLock.adopt(this.m_9236_(), this.m_19749_(), findTarget(thrower));
            // A null result leaves targetId unchanged, and the shot flies straight on its current
            // motion this tick.
            if (newTarget != null) {
                // The id is kept so later ticks can look the target up directly instead of
                // rescanning.
                targetId = newTarget.m_19879_();
                Vec3 toTarget = new Vec3(
                        newTarget.m_20185_() - this.m_20185_(),
                        newTarget.m_20186_() + newTarget.m_20206_() * 0.5 - this.m_20186_(),
                        newTarget.m_20189_() - this.m_20189_());
                double distanceSqr = toTarget.m_82556_();
                // Same 0.05-block threshold as for a kept target.
                if (distanceSqr > 0.0025) {
                    Vec3 desiredEnd = this.m_20182_().m_82549_(toTarget);
                    motion = ProjectileTrackingUtil.steerWithLineOfSight(this.m_9236_(), this.m_20182_(),
                            desiredEnd, motion, toTarget, getSpeed());
                    this.m_20256_(motion);
                    this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
                    return;
                }
            }
        }

        // 移動
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
    }

    private LivingEntity findTarget(Player thrower) {
        double trackRange = getTrackRange();
        // Homing disabled by config means no scan is made.
        if (trackRange <= 0) return null;
        // The scan is a cube around the projectile, so its corners reach farther than the range
        // itself.
        AABB scanBox = this.m_20191_().m_82400_(trackRange);
        List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, scanBox,
                e -> ProjectileTrackingUtil.isHittable(e, thrower) && e != thrower && e != this.m_19749_());

        Vec3 pos = this.m_20182_();
        LivingEntity closest = null;
        double minDist = Double.MAX_VALUE;

        for (LivingEntity e : entities) {
            Vec3 targetPos = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
            // Candidates whose mid-height point is blocked from the projectile's position are
            // skipped before the distance comparison.
            if (!hasLineOfSight(pos, targetPos)) continue;

            // Nearest by squared distance between positions, among the visible candidates.
            double d = this.m_20280_(e);
            if (d < minDist) {
                minDist = d;
                closest = e;
            }
        }
        return closest;
    }

    private boolean hasLineOfSight(Vec3 from, Vec3 to) {
        net.minecraft.world.phys.BlockHitResult result =
                this.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                        from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        // The target counts as visible if the ray reaches no block, or if it stops within about
        // 0.7 blocks of the target point (squared distance under 0.5), so a target standing
        // against a wall still counts.
        return result.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS ||
                result.m_82450_().m_82557_(to) < 0.5;
    }

    private EntityHitResult findHitEntity(AABB sweepBox) {
        // Returns the first living entity in list order, not the nearest. Candidates must be
        // alive, pickable and not the owner.
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e ->
                e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            if (entity instanceof LivingEntity) {
                return new EntityHitResult(entity);
            }
        }
        return null;
    }

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        Entity target = hitResult.m_82443_();

        if (target instanceof LivingEntity living) {
            if (useRainy()) {
                // Config seconds times 20. For example, 5 gives 100 ticks at amplifier 0, and the
                // effect is applied again on every rainy hit.
                int duration = ToastsWeaponsConfig.RAIN_EROSION_DURATION.get() * 20;
                living.m_7292_(new MobEffectInstance(
                        toastsweapons.RAIN_EROSION.get(), duration, 0));
            } else {
                // Sunburn is added only when absent, so repeated hits do not extend it beyond its
                // 60 ticks (three seconds).
                boolean hasSunburn = living.m_21023_(toastsweapons.SUNBURN.get());
                if (!hasSunburn) {
                    living.m_7292_(new MobEffectInstance(
                            toastsweapons.SUNBURN.get(), 60, 0));
                }
            }
            // 無敵時間をリセットして直接ダメージ
            living.f_19802_ = 0;
            // Damage is computed after the effect is applied and dealt with a player-attack source
            // from the thrower.
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower));
        }

        // 命中後消滅
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // Maximum distance plus 20 blocks, squared because the argument is squared. A maximum of
        // 30 gives 50² = 2500.
        double renderDist = getMaxDistance() + 20.0F;
        return distance < renderDist * renderDist;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (throwerUUID != null) {
            tag.m_128362_("Thrower", throwerUUID);
        }
        tag.m_128347_("Distance", distanceTraveled);
        tag.m_128405_("TargetId", targetId);
        // The mode is saved from synced data.
        tag.m_128379_("Rainy", useRainy());
        // The item is written only when it is not empty. On load, a missing key leaves the empty
        // default.
        if (!getItem().m_41619_()) {
            tag.m_128365_("Item", getItem().m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) {
            throwerUUID = tag.m_128342_("Thrower");
        }
        distanceTraveled = tag.m_128459_("Distance");
        // Entity ids are assigned per session, so a saved id does not name the same entity here.
        targetId = -1;
        // Restored through setRainy, so the synced value, and with it the mode clients see,
        // matches the saved data.
        setRainy(tag.m_128471_("Rainy"));
        if (tag.m_128441_("Item")) {
            setItem(ItemStack.m_41712_(tag.m_128469_("Item")));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the client can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
