/*
 * A thrown knife whose server tick works in one of two modes. At aria level 0 it bounces off block
 * faces a limited number of times; above 0 it homes on enemies and passes through blocks. In both
 * modes it deals the thrower's scaled attack damage to the first living entity its step crosses.
 * It fades once farther than a configured distance from its owner, and is removed on a hit, when
 * bounces run out, or when its owner is not a player. Hits at level 0 apply a stacking Modest or
 * Heavens Ablution effect chosen by the synced humility flag, while hits above 0 heal the thrower
 * and report the healing actually gained.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.effect.HeavensAblutionEffect;
import com.pridalio.toastsweapons.effect.ModestEffect;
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
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class HeavensKnifeProjectileEntity extends ClientSimulatedProjectile {

    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(HeavensKnifeProjectileEntity.class, EntityDataSerializers.f_135033_);
    /**
     * Synced flag that selects both the damage ratio and which effect a hit applies; it is
     * restored from the tags on load.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_HUMILITY = SynchedEntityData.m_135353_(HeavensKnifeProjectileEntity.class, EntityDataSerializers.f_135035_);

    private UUID throwerUUID;
    /**
     * Incremented each server tick and saved with the entity.
     */
    private int lifeTicks;
    /**
     * Block bounces so far; the knife is removed on the bounce that takes it past the configured
     * count.
     */
    private int bounceCount;
    /**
     * 0 means the bouncing, effect-applying mode; any positive value turns on homing, block
     * pass-through and healing, with healing scaled by the level.
     */
    private int ariaLevel;

    public HeavensKnifeProjectileEntity(EntityType<? extends HeavensKnifeProjectileEntity> type, Level level) {
        super(type, level);
    }

    public HeavensKnifeProjectileEntity(Level level, LivingEntity thrower, double spawnX, double spawnY, double spawnZ, double dirX, double dirY, double dirZ, boolean isHumility, int ariaLevel) {
        super(toastsweapons.HEAVENS_KNIFE_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_6034_(spawnX, spawnY, spawnZ);
        // The configured per-second speed over 20 ticks gives blocks per tick. The direction is
        // not normalized, so a unit vector is needed to get the configured speed, e.g. (0,0,1) at
        // 30 gives 1.5 per tick.
        double speed = ToastsWeaponsConfig.HEAVENS_KNIFE_FLIGHT_SPEED.get() / 20.0D;
        this.m_20334_(dirX * speed, dirY * speed, dirZ * speed);
        this.m_20242_(true);
        this.f_19804_.m_135381_(DATA_IS_HUMILITY, isHumility);
        this.ariaLevel = ariaLevel;
    }

    public void setItem(ItemStack stack) { this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_()); }
    public ItemStack getItem() { return this.f_19804_.m_135370_(DATA_ITEM); }
    public boolean isHumility() { return this.f_19804_.m_135370_(DATA_IS_HUMILITY); }

    /**
     * (attack attribute + main-hand enchantment bonus) times the humility or normal ratio; e.g. 8
     * + 0 at ratio 0.75 gives 6.
     */
    private float getDamage(Player thrower) {
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = this.isHumility()
                ? ToastsWeaponsConfig.HEAVENS_KNIFE_HUMILITY_DAMAGE_RATIO.get().floatValue()
                : ToastsWeaponsConfig.HEAVENS_KNIFE_DAMAGE_RATIO.get().floatValue();
        return (attrDamage + enchDamage) * ratio;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_IS_HUMILITY, false);
    }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server-only; a fading knife neither moves nor hits.
        if (this.m_9236_().f_46443_) return;
        if (this.isFading()) return;

        if (this.m_19749_() instanceof Player thrower) {
            if (this.throwerUUID == null) this.throwerUUID = thrower.m_20148_();
            this.lifeTicks++;

            // Check distance from thrower
            double maxDistance = ToastsWeaponsConfig.HEAVENS_KNIFE_MAX_DISTANCE.get();
            // E.g. with a maximum of 64, fading starts on the first tick the knife is more than 64
            // blocks from the thrower.
            if (this.distanceFromThrower() > maxDistance) {
                this.beginFade();
                return;
            }

            Vec3 from = this.m_20182_();
            Vec3 motion = this.m_20184_();

            // Aria tracking: home toward nearest enemy
            if (this.ariaLevel > 0) {
                LivingEntity target = targetLock.adopt(this.m_9236_(), this.m_19749_(), findNearestEnemy(ToastsWeaponsConfig.HEAVENS_VAULT_ARIA_TRACKING_RANGE.get()));
                if (target != null) {
                    // Aims at mid-height above the target's feet position, and passes the current
                    // speed to steerTowards for the new velocity.
                    Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
                    if (toTarget.m_82556_() > 0.0025D) {
                        double speed = motion.m_82553_();
                        motion = ProjectileTrackingUtil.steerTowards(motion, toTarget, speed);
                        this.m_20256_(motion);
                    }
                }
            }

            // The step's end uses the motion after any homing.
            Vec3 to = from.m_82549_(motion);

            // Block collision check (level 0 only). At non-zero aria levels the
            // knife passes through blocks and only checks entity hits (handled below).
            if (this.ariaLevel == 0 && !this.m_9236_().m_8055_(new net.minecraft.core.BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_))).m_60795_()) {
                // Bounce off walls: compute actual block collision point and surface normal
                ClipContext clipContext = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
                // Only the block containing the step's end point triggers this test, and the ray
                // clip then finds the exact point and face. A miss here, such as a block with no
                // collision shape, falls through to the entity check.
                HitResult blockHit = this.m_9236_().m_45547_(clipContext);

                if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
                    Vec3 hitPos = blockHit.m_82450_();
                    this.bounceCount++;

                    // E.g. with a count of 3, the fourth block hit removes the knife instead of
                    // reflecting it.
                    if (this.bounceCount > ToastsWeaponsConfig.HEAVENS_KNIFE_BOUNCE_COUNT.get()) {
                        this.m_146870_();
                        return;
                    }

                    // Compute reflection direction using the face normal (not block position)
                    Vec3 normal = getNormalAt(blockHit);
                    // The reflection v - 2(v·n)n flips the velocity component along the normal;
                    // with n = (0,-1,0), a velocity of (1,-1,0) becomes (1,1,0).
                    motion = motion.m_82546_(normal.m_82490_(2.0 * motion.m_82526_(normal)));
                    this.m_20256_(motion);
                    // The knife snaps to the hit point and ends the tick, so no entity check runs
                    // on a bounce tick.
                    this.m_6034_(hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_);
                    return;
                }
            }

            // Entity hit detection
            AABB sweepBox = new AABB(from, to).m_82400_(0.5D);
            EntityHitResult hitResult = findHitEntity(sweepBox, from, to);

            if (hitResult != null) {
                onHitEntity(hitResult, thrower);
                return;
            }

            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            this.m_146870_();
        }
    }

    /**
     * Returns the vector opposite the hit face's direction; the reflection formula gives the same
     * result for n and -n, so the sign does not change the bounce. Results that are not block hits
     * get straight up.
     */
    private Vec3 getNormalAt(HitResult blockHit) {
        if (blockHit instanceof net.minecraft.world.phys.BlockHitResult bhr) {
            return switch (bhr.m_82434_()) {
                case UP -> new Vec3(0, -1, 0);
                case DOWN -> new Vec3(0, 1, 0);
                case NORTH -> new Vec3(0, 0, 1);
                case SOUTH -> new Vec3(0, 0, -1);
                case WEST -> new Vec3(1, 0, 0);
                case EAST -> new Vec3(-1, 0, 0);
            };
        }
        return new Vec3(0, 1, 0);
    }

    /**
     * Returns 0 when there is no stored thrower id or no loaded owner, so the range check never
     * fades the knife in those cases.
     */
    private double distanceFromThrower() {
        if (this.throwerUUID == null) return 0;
        Entity owner = this.m_19749_();
        if (owner == null) return 0;
        return Math.sqrt(this.m_20280_(owner));
    }

    /**
     * Same segment-against-padded-box test as the feather: the living entity whose 0.3-padded box
     * the step enters nearest its start wins, or null when none is crossed.
     */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e -> e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
            if (entity instanceof LivingEntity) {
                AABB entityBox = entity.m_20191_().m_82400_(0.3D);
                java.util.Optional<Vec3> clip = entityBox.m_82371_(from, to);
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

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        if (hitResult.m_82443_() instanceof LivingEntity living) {
            // Clearing the invulnerability timer lets rapid knives each deal damage.
            living.f_19802_ = 0;
            float damage = this.getDamage(thrower);
            living.m_6469_(thrower.m_269291_().m_269075_(thrower), damage);

            // Heal thrower on aria hits
            if (this.ariaLevel > 0) {
                double healRatio = ToastsWeaponsConfig.HEAVENS_VAULT_ARIA_HEAL_RATIO.get();
                // Heal = damage × configured ratio × aria level, e.g. 10 × 0.1 × 2 = 2.
                float healAmount = (float) (damage * healRatio * this.ariaLevel);
                if (healAmount > 0 && !thrower.m_21224_()) {
                    // Only the part that fits under max health counts as effective, e.g. at 19 of
                    // 20 health a heal of 2 yields 1. The full amount is still passed to heal, and
                    // only the effective part is recorded.
                    float effective = Math.min(healAmount, thrower.m_21233_() - thrower.m_21223_());
                    thrower.m_5634_(healAmount);
                    if (effective > 0 && thrower instanceof net.minecraft.server.level.ServerPlayer serverThrower) {
                        com.pridalio.toastsweapons.core.AngelsRingRitual.recordAriaHeal(serverThrower, effective);
                    }
                }
            }

            // Apply effect (non-aria hits only)
            if (this.ariaLevel == 0) {
                if (this.isHumility()) {
                    // The duration is configured in seconds, e.g. 2.5 gives 50 ticks; a zero
                    // duration skips both the effect and the thrower record.
                    int durationTicks = (int) (ToastsWeaponsConfig.HEAVENS_KNIFE_MODEST_DURATION.get() * 20.0D);
                    if (durationTicks > 0) {
                        // The thrower is recorded on the target before the effect is applied.
                        ModestEffect.storePlayerOnEntity(living, thrower);
                        MobEffectInstance existing = living.m_21124_(toastsweapons.MODEST_EFFECT.get());
                        // Each hit raises the existing amplifier by one, up to max level minus
                        // one; with max level 3, successive hits give 0, 1, 2, 2.
                        int amplifier = existing != null ? Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.HEAVENS_KNIFE_MODEST_MAX_LEVEL.get() - 1) : 0;
                        living.m_7292_(new MobEffectInstance(toastsweapons.MODEST_EFFECT.get(), durationTicks, amplifier));
                    }
                } else {
                    int durationTicks = (int) (ToastsWeaponsConfig.HEAVENS_KNIFE_ABLUTION_DURATION.get() * 20.0D);
                    if (durationTicks > 0) {
                        HeavensAblutionEffect.storePlayerOnEntity(living, thrower);
                        MobEffectInstance existing = living.m_21124_(toastsweapons.HEAVENS_ABLUTION_EFFECT.get());
                        // Stacks the same way as Modest, capped by the ablution max level.
                        int amplifier = existing != null ? Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.HEAVENS_KNIFE_ABLUTION_MAX_LEVEL.get() - 1) : 0;
                        living.m_7292_(new MobEffectInstance(toastsweapons.HEAVENS_ABLUTION_EFFECT.get(), durationTicks, amplifier));
                    }
                }
            }
        }
        // The knife is removed after any entity hit, living or not.
        this.m_146870_();
    }

    private LivingEntity findNearestEnemy(double range) {
        LivingEntity closest = null;
        // Starting the best distance at range squared keeps only entities strictly within range, a
        // sphere inside the cubic search box.
        double closestDistSq = range * range;
        AABB searchBox = this.m_20191_().m_82400_(range);

        for (Entity entity : this.m_9236_().m_6249_(this, searchBox, e ->
                ProjectileTrackingUtil.isHittable(e, this.m_19749_()) && e.m_6087_() && e != this.m_19749_()
                        && e instanceof LivingEntity)) {
            double distSq = this.m_20280_(entity);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = (LivingEntity) entity;
            }
        }
        return closest;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the knife renders within 150 blocks.
        double renderDist = 150.0D;
        return distance < renderDist * renderDist;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
        tag.m_128405_("LifeTicks", this.lifeTicks);
        tag.m_128405_("BounceCount", this.bounceCount);
        tag.m_128379_("IsHumility", this.isHumility());
        tag.m_128405_("AriaLevel", this.ariaLevel);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
        this.lifeTicks = tag.m_128451_("LifeTicks");
        this.bounceCount = tag.m_128451_("BounceCount");
        // The flag is written back into synced data so clients see the restored value.
        this.f_19804_.m_135381_(DATA_IS_HUMILITY, tag.m_128471_("IsHumility"));
        this.ariaLevel = tag.m_128451_("AriaLevel");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet is what creates the entity on clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
