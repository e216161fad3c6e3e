/*
 * Server-side logic for a star projectile that flies straight or, in Polaris mode, steers each
 * tick toward the nearest unhit enemy. It adds up the distance it moves. Past the configured
 * maximum, a normal shot hovers and pulses damage, while a Polaris shot fades. Ticks spent
 * colliding with blocks count toward a five-block removal limit. A swept segment test finds entity
 * hits, which deal damage derived from the thrower, apply a stacking light or dark effect, and
 * spawn sub-projectiles of the opposite type once. The flight, hit and hover state is written to
 * and read back from NBT so the projectile resumes after saving.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.effect.StarryDarkEffect;
import com.pridalio.toastsweapons.effect.StarryLightEffect;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class StarryProjectileEntity extends ClientSimulatedProjectile {

    /**
     * Keeps the Polaris target across ticks: each steering tick passes a fresh nearest-enemy
     * candidate to adopt, whose result may be null and then means no steering that tick.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    /**
     * Synced item stack shown by the projectile; it is registered with an empty default in m_8097_
     * and replaced by setItem.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(StarryProjectileEntity.class, EntityDataSerializers.f_135033_);

    private UUID throwerUUID;
    /**
     * Sum of per-tick motion lengths, accumulated only while flying (not hovering), and compared
     * against the configured maximum distance.
     */
    private double distanceTraveled;
    /**
     * Once set it is never cleared, so postPenetrationDistance keeps adding across separate block
     * contacts.
     */
    private boolean hasPenetratedBlock;
    private double postPenetrationDistance;
    /** Entities already hit by this projectile (prevents double-tracking to same target). */
    private final Set<UUID> hitEntities = new HashSet<>();
    /** Number of entities hit so far. Projectile removed after Starry Max Hits. */
    private int hitCount;
    private boolean isLight;
    private boolean isStationary;   // true when hovering after max distance
    /**
     * Ticks spent hovering; drives both the pulse timing and the hover timeout, and is saved under
     * the "StationaryCooldown" key.
     */
    private int stationaryTicks;
    /**
     * Guards the sub-projectile spawn so it happens at most once per projectile, even when several
     * entities are struck.
     */
    private boolean hasSpawnedSubProjectile;
    private boolean subProjectileIsLight; // opposite of this projectile's type
    private boolean polaris; // entity-form Polaris Strike active

    /** Reflection constructor. */
    public StarryProjectileEntity(EntityType<? extends StarryProjectileEntity> type, Level level) {
        super(type, level);
    }

    /** Server-side constructor. */
    public StarryProjectileEntity(Level level, LivingEntity thrower, boolean isLight) {
        // The entity type follows the light flag, and the sub-projectile kind is set to the
        // opposite, so light shots spawn dark subs and vice versa.
        super(isLight
                        ? toastsweapons.STARRY_LIGHT_PROJECTILE.get()
                        : toastsweapons.STARRY_DARK_PROJECTILE.get(),
                level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.isLight = isLight;
        this.subProjectileIsLight = !isLight;
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3,
                thrower.m_20189_());
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack) {
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public boolean isLight() {
        return this.isLight;
    }

    public void setPolaris(boolean polaris) {
        this.polaris = polaris;
    }

    // ── Config Getters ──────────────────────────────────────────────────────────

    private static float getSpeed() {
        // Converts the configured speed to a per-tick step, e.g. 40 becomes 2.0 per tick; it is
        // used only as the fallback speed when Polaris steering starts from near-zero motion.
        return ToastsWeaponsConfig.STARRY_PROJECTILE_FLIGHT_SPEED.get().floatValue() / 20.0f;
    }

    /**
     * Read fresh on every hit, so it reflects the thrower's current main-hand item, e.g. attribute
     * 8 plus enchantment bonus 2.5 at ratio 0.5 gives (8 + 2.5) * 0.5 = 5.25.
     */
    private float getDamage(Player thrower) {
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        float ratio = ToastsWeaponsConfig.STARRY_PROJECTILE_DAMAGE_RATIO.get()
                .floatValue();
        return (attrDamage + enchDamage) * ratio;
    }

    private static float getMaxDistance() {
        return ToastsWeaponsConfig.STARRY_PROJECTILE_MAX_DISTANCE.get().floatValue();
    }

    private static int getMaxHits() {
        return ToastsWeaponsConfig.STARRY_PROJECTILE_MAX_HITS.get();
    }

    private static int getHoverDurationTicks() {
        // Seconds to ticks with truncation, e.g. 3.0 gives 60 and 2.49 gives 49.
        return (int) (ToastsWeaponsConfig.STARRY_PROJECTILE_HOVER_DURATION.get()
                * 20.0);
    }

    // ── Entity Data ─────────────────────────────────────────────────────────────

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registering the default here lets getItem return an empty stack before setItem is ever
        // called.
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    // ── Not Pushable ────────────────────────────────────────────────────────────

    @Override
    public boolean m_6094_() {
        return false;
    }

    // ── Tick ─────────────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        // The parent tick runs on both sides; everything after this line runs only on the server
        // and is skipped entirely once fading has begun.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (this.isFading()) return;

        // An instanceof test fails for a null owner too, so a projectile whose owner is missing or
        // is not a player is removed at once.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        // Refills the UUID when it is absent, for example after loading a tag that had no
        // "Thrower" entry.
        if (this.throwerUUID == null) {
            this.throwerUUID = thrower.m_20148_();
        }

        Vec3 motion = this.m_20184_();

        // ── Polaris steering ────────────────────────────────────────────────
        if (this.polaris) {
            // Polaris re-evaluates its target every tick, even while hovering, using candidates
            // within the configured tracking range.
            LivingEntity nearest = targetLock.adopt(
                    this.m_9236_(), this.m_19749_(),
                    findNearestEnemy(thrower, ToastsWeaponsConfig.STARRY_POLARIS_TRACKING_RANGE.get()));

            if (nearest != null) {
                Vec3 toGoal = nearest.m_20191_().m_82399_().m_82546_(this.m_20182_());
                // 0.0025 is 0.05 squared, so steering stops once the projectile is within 0.05
                // blocks of the target's box centre, avoiding steering toward a near-zero vector.
                if (toGoal.m_82556_() > 0.0025) {
                    double speed = motion.m_82553_();
                    if (speed < 0.001) {
                        speed = getSpeed();
                    }
                    // Steer toward the locked target, taking line of sight into account.
                    m_20256_(ProjectileTrackingUtil.steerWithLineOfSight(
                            this.m_9236_(), this.m_20182_(),
                            this.m_20182_().m_82549_(toGoal), motion, toGoal, speed));
                    // Re-read so the distance check and both collision sweeps below use the
                    // steered velocity, not the pre-steering one.
                    motion = this.m_20184_();
                }
            }
        }

        // ── Stationary hovering phase ──
        if (this.isStationary) {
            // Returning here skips the move at the end of the tick, so a hovering projectile stays
            // where it stopped.
            handleStationaryDamage(thrower);
            return;
        }

        // ── Distance check (Starry Max Distance exceeded -> hover phase) ────────
        this.distanceTraveled += motion.m_82553_();
        // E.g. at 1.5 per tick with a maximum of 30, the limit is reached on the 20th flying tick;
        // the projectile does not move on that tick.
        if (this.distanceTraveled >= getMaxDistance()) {
            if (this.polaris) {
                beginFade();
            } else {
                this.isStationary = true;
                this.stationaryTicks = 0;
            }
            return;
        }

        // ── Block penetration: removed after travelling 5 blocks through terrain ──
        net.minecraft.world.phys.AABB sweepBox = this.m_20191_()
                .m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        if (this.m_9236_().m_186434_(this, sweepBox).iterator().hasNext()) {
            if (!this.hasPenetratedBlock) {
                this.hasPenetratedBlock = true;
                this.postPenetrationDistance = 0;
            }
            this.postPenetrationDistance += motion.m_82553_();
            // E.g. at 1.0 per tick the projectile is removed on its fifth tick in contact with
            // blocks, whether those ticks are consecutive or not.
            if (this.postPenetrationDistance >= 5.0) {
                this.m_146870_();
                return;
            }
        }

        // ── Entity hit detection ────────────────────────────────────────────────
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // The box spans the current and next position grown by 0.5 only to gather candidates;
        // findHitEntity then does the exact segment test.
        net.minecraft.world.phys.AABB entitySweepBox = new net.minecraft.world.phys.AABB(from, to)
                .m_82400_(0.5);

        EntityHitResult hitResult = findHitEntity(entitySweepBox, from, to);

        if (hitResult != null) {
            // On a hit the projectile does not advance that tick; a non-Polaris shot continues
            // next tick, and the struck entity is excluded from later sweeps through hitEntities.
            onHitEntity(hitResult, thrower);
            // Polaris strikes are removed on impact, others once Starry Max Hits is reached
            if (this.polaris || this.hitCount >= getMaxHits()) {
                this.m_146870_();
            }
            return;
        }

        // Reached only when nothing was hit, so this is the only place normal flight moves the
        // projectile.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    // ── Stationary Damage ───────────────────────────────────────────────────────

    private void handleStationaryDamage(Player thrower) {
        // E.g. with 60 hover ticks, pulses land on ticks 4, 8, … 60 (15 pulses), and the fade
        // starts on tick 61.
        this.stationaryTicks++;

        // After Starry Hover Duration, begin the standard fade-out.
        if (this.stationaryTicks > getHoverDurationTicks()) {
            this.beginFade();
            return;
        }

        // Periodic hover damage every 4 ticks to nearby living entities.
        if (this.stationaryTicks % 4 == 0) {
            net.minecraft.world.phys.AABB damageBox = this.m_20191_().m_82400_(1.0);
            // Unlike the flight sweep, this query does not check hitEntities, so the same entity
            // can be struck on every pulse, and each strike counts toward the cap.
            List<Entity> targets = this.m_9236_().m_6249_(this, damageBox,
                    e -> e instanceof LivingEntity && e.m_6084_() && e != this.m_19749_());

            for (Entity entity : targets) {
                if (entity instanceof LivingEntity living) {
                    // Stops partway through the list once the cap is reached, so later entities in
                    // the box get no damage that pulse.
                    if (this.hitCount >= getMaxHits()) break;
                    // Reset invulnerability so hover damage always applies.
                    living.f_19802_ = 0;
                    // Damage is dealt inside the callback given to runAsStarryNightDamage, using a
                    // player-attack source attributed to the thrower.
                    float cutDamage = getDamage(thrower);
                    com.pridalio.toastsweapons.core.EverstarRitual.runAsStarryNightDamage(() ->
                            living.m_6469_(thrower.m_269291_().m_269075_(thrower),
                                    cutDamage));
                    // Slight knockback pulls entities toward projectile
                    Vec3 pullDir = this.m_20182_().m_82546_(living.m_20182_()).m_82541_();
                    // Adds 0.5 along the unit vector from the entity to the projectile, then flags
                    // the entity's motion as changed together with the new velocity.
                    living.m_20256_(living.m_20184_().m_82549_(pullDir.m_82490_(0.5)));
                    living.f_19864_ = true;
                    this.hitCount++;
                    this.hitEntities.add(living.m_20148_());
                }
            }
        }

        // Once Starry Max Hits is reached, remove immediately.
        if (this.hitCount >= getMaxHits()) {
            this.m_146870_();
        }
    }

    // ── First Hit ────────────────────────────────────────────────────────────────

    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        Entity target = hitResult.m_82443_();
        // findHitEntity returns only living entities, so this check mainly narrows the type for
        // the code below.
        if (target instanceof LivingEntity living) {
            // Reset invulnerability so the impact always applies.
            living.f_19802_ = 0;
            float hitDamage = getDamage(thrower);
            com.pridalio.toastsweapons.core.EverstarRitual.runAsStarryNightDamage(() ->
                    living.m_6469_(thrower.m_269291_().m_269075_(thrower),
                            hitDamage));
            Vec3 pullDir = m_20182_().m_82546_(living.m_20182_()).m_82541_();
            living.m_20256_(living.m_20184_().m_82549_(pullDir.m_82490_(0.5)));
            living.f_19864_ = true;
            this.hitCount++;
            this.hitEntities.add(living.m_20148_());

            // The effect is applied only on the flight impact; hover pulses deal damage and pull,
            // but apply no effect.
            applyEffect(living, thrower);

            // The spawn needs a ServerLevel for adding entities; the flag is set first, so only
            // the first qualifying hit spawns subs.
            if (!this.hasSpawnedSubProjectile && this.m_9236_() instanceof ServerLevel serverLevel) {
                this.hasSpawnedSubProjectile = true;

                if (this.polaris) {
                    spawnPolarisSubProjectiles(serverLevel, thrower, living);
                } else {
                    spawnSubProjectile(serverLevel, thrower, living);
                }
            }
        }
    }

    // ── Effect Application ──────────────────────────────────────────────────────

    private void applyEffect(LivingEntity target, Player thrower) {
        // A configured duration of zero or less disables the effect and skips storing the thrower.
        int durationTicks = (int) (ToastsWeaponsConfig.STARRY_EFFECT_DURATION.get()
                * 20.0);
        if (durationTicks > 0) {
            if (this.isLight) {
                // The thrower is recorded on the target before the effect instance is added.
                StarryLightEffect.storePlayerOnEntity(target, thrower);
                var existing = target.m_21124_(toastsweapons.STARRY_LIGHT_EFFECT
                        .get());
                // Stacks one level per hit up to max level minus one, e.g. with max level 3 the
                // amplifiers go 0, 1, 2, 2, …
                int amplifier = existing != null
                        ? Math.min(existing.m_19564_() + 1,
                        ToastsWeaponsConfig.STARRY_EFFECT_MAX_LEVEL
                                .get() - 1)
                        : 0;
                target.m_7292_(new MobEffectInstance(
                        toastsweapons.STARRY_LIGHT_EFFECT.get(),
                        durationTicks, amplifier));
            } else {
                StarryDarkEffect.storePlayerOnEntity(target, thrower);
                var existing = target.m_21124_(toastsweapons.STARRY_DARK_EFFECT
                        .get());
                int amplifier = existing != null
                        ? Math.min(existing.m_19564_() + 1,
                        ToastsWeaponsConfig.STARRY_EFFECT_MAX_LEVEL
                                .get() - 1)
                        : 0;
                target.m_7292_(new MobEffectInstance(
                        toastsweapons.STARRY_DARK_EFFECT.get(),
                        durationTicks, amplifier));
            }
        }
    }

    // ── Sub-Projectile Spawn (standard strike) ──────────────────────────────────

    private void spawnSubProjectile(ServerLevel serverLevel, Player thrower, LivingEntity target) {
        // Picks a point 2 blocks from the target's mid-height using random angles (theta around,
        // phi from the top), e.g. phi = π/2, theta = 0 puts it 2 blocks along +x with motion along
        // −x.
        RandomSource random = RandomSource.m_216327_();
        double theta = random.m_188500_() * Math.PI * 2.0;
        double phi = random.m_188500_() * Math.PI;
        double spawnX = target.m_20185_() + Math.sin(phi) * Math.cos(theta) * 2.0;
        double spawnY = target.m_20186_() + target.m_20206_() * 0.5 + Math.cos(phi) * 2.0;
        double spawnZ = target.m_20189_() + Math.sin(phi) * Math.sin(theta) * 2.0;

        Vec3 dirToTarget = new Vec3(
                target.m_20185_() - spawnX,
                target.m_20186_() + target.m_20206_() * 0.5 - spawnY,
                target.m_20189_() - spawnZ);
        // Divided by 20 like getSpeed to give a per-tick speed, which scales the unit direction
        // toward the target's mid-height.
        double spawnSpeed = (ToastsWeaponsConfig.STARRY_SUB_PROJECTILE_FLIGHT_SPEED
                .get()) / 20.0;
        Vec3 spawnMotion = dirToTarget.m_82541_().m_82490_(spawnSpeed);

        StarrySubProjectileEntity sub = new StarrySubProjectileEntity(this.m_9236_(),
                thrower, spawnX, spawnY, spawnZ,
                spawnMotion.f_82479_, spawnMotion.f_82480_, spawnMotion.f_82481_, this.subProjectileIsLight);
        // Sub-projectiles show the item of their own kind, which is the opposite of this
        // projectile's.
        sub.setItem(new ItemStack(this.subProjectileIsLight
                ? toastsweapons.STARRY_LIGHT_ITEM.get()
                : toastsweapons.STARRY_DARK_ITEM.get()));
        serverLevel.m_7967_(sub);
    }

    // ── Polaris Sub-Projectile Spawn ────────────────────────────────────────────

    private void spawnPolarisSubProjectiles(ServerLevel serverLevel, Player thrower,
                                            LivingEntity target) {
        // A configured count of zero spawns nothing; each sub gets its own random direction.
        int count = ToastsWeaponsConfig.STARRY_POLARIS_SUB_COUNT.get();
        RandomSource random = RandomSource.m_216327_();
        Vec3 center = new Vec3(target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_());

        for (int i = 0; i < count; i++) {
            double spawnX;
            double spawnY;
            double spawnZ;
            // Ring spawning: expanding shells around target, never spawn inside hitbox.
            double radius = 2.0;
            do {
                double theta = random.m_188500_() * Math.PI * 2.0;
                double phi = random.m_188500_() * Math.PI;
                spawnX = center.f_82479_ + Math.sin(phi) * Math.cos(theta) * radius;
                spawnY = center.f_82480_ + Math.cos(phi) * radius;
                spawnZ = center.f_82481_ + Math.sin(phi) * Math.sin(theta) * radius;
                radius += 0.5;
            } while (target.m_20191_().m_82400_(0.4).m_82393_(spawnX, spawnY, spawnZ));

            Vec3 dirToTarget = new Vec3(
                    target.m_20185_() - spawnX,
                    target.m_20186_() + target.m_20206_() * 0.5 - spawnY,
                    target.m_20189_() - spawnZ);
            double spawnSpeed = (ToastsWeaponsConfig.STARRY_SUB_PROJECTILE_FLIGHT_SPEED
                    .get()) / 20.0;
            Vec3 spawnMotion = dirToTarget.m_82541_().m_82490_(spawnSpeed);

            StarrySubProjectileEntity sub = new StarrySubProjectileEntity(this.m_9236_(),
                    thrower, spawnX, spawnY, spawnZ,
                    spawnMotion.f_82479_, spawnMotion.f_82480_, spawnMotion.f_82481_, this.subProjectileIsLight);
            sub.setItem(new ItemStack(this.subProjectileIsLight
                    ? toastsweapons.STARRY_LIGHT_ITEM.get()
                    : toastsweapons.STARRY_DARK_ITEM.get()));
            sub.setPolaris(true);
            // Staggered salvo instead of a single instantaneous burst.
            sub.setSpawnDelay(i * 2);
            serverLevel.m_7967_(sub);
        }
    }

    // ── Polaris Target Lock ─────────────────────────────────────────────────────

    /** Finds the nearest hittable living entity in range that has not been hit yet; used by [ProjectileTargetLock]. */
    private LivingEntity findNearestEnemy(Player thrower, double range) {
        // The box query is a cube of half-width range, and the squared-distance test trims it to a
        // sphere, e.g. range 16 keeps only candidates under 256.
        double rangeSq = range * range;
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        List<Entity> entities = this.m_9236_().m_6249_(this,
                this.m_20191_().m_82400_(range),
                e -> e instanceof LivingEntity
                        && com.pridalio.toastsweapons.util.ProjectileTrackingUtil.isHittable(e, this.m_19749_())
                        && e != this.m_19749_()
                        && !this.hitEntities.contains(e.m_20148_()));
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity living) {
                double distSq = this.m_20280_(living);
                if (distSq < rangeSq && distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearest = living;
                }
            }
        }
        // Null when no candidate qualifies, which the target lock receives as its candidate.
        return nearest;
    }

    // ── Entity Hit Detection ─────────────────────────────────────────────────────

    private EntityHitResult findHitEntity(net.minecraft.world.phys.AABB sweepBox,
                                          Vec3 from, Vec3 to) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;

        // Candidates must pass both boolean checks, must not be the owner, and must not already be
        // in hitEntities; non-living entities are then skipped in the loop.
        List<Entity> entities = this.m_9236_().m_6249_(this, sweepBox,
                e -> e.m_6084_() && e.m_6087_()
                        && e != this.m_19749_()
                        && !this.hitEntities.contains(e.m_20148_()));

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity) {
                net.minecraft.world.phys.AABB targetBox = entity.m_20191_().m_82400_(0.3);
                // Tests this tick's movement segment against the target box grown by 0.3, and
                // keeps the intersection nearest to the start point, so the first entity along the
                // path wins.
                Optional<Vec3> hit = targetBox.m_82371_(from, to);
                if (hit.isPresent()) {
                    double distSq = from.m_82557_(hit.get());
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closest = new EntityHitResult(entity, hit.get());
                    }
                }
            }
        }
        return closest;
    }

    // ── Rendering ────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6783_(double distance) {
        // Compared with a squared distance, so the projectile renders within 50 blocks (2500
        // squared).
        double renderDist = 50.0;
        return distance < renderDist * renderDist;
    }

    // ── NBT ──────────────────────────────────────────────────────────────────────

    @Override
    protected void m_7380_(CompoundTag tag) {
        // hitEntities and the target lock are not written, so after loading both start empty.
        super.m_7380_(tag);
        if (this.throwerUUID != null) {
            tag.m_128362_("Thrower", this.throwerUUID);
        }
        tag.m_128347_("Distance", this.distanceTraveled);
        tag.m_128379_("Penetrated", this.hasPenetratedBlock);
        tag.m_128347_("PostPenDist", this.postPenetrationDistance);
        tag.m_128379_("IsLight", this.isLight);
        tag.m_128379_("IsStationary", this.isStationary);
        tag.m_128405_("StationaryCooldown", this.stationaryTicks);
        tag.m_128379_("HasSpawnedSub", this.hasSpawnedSubProjectile);
        tag.m_128379_("SubIsLight", this.subProjectileIsLight);
        tag.m_128379_("Polaris", this.polaris);
        tag.m_128405_("HitCount", this.hitCount);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Thrower is read only if present; the other fields fall back to false or zero when their
        // keys are missing.
        if (tag.m_128403_("Thrower")) {
            this.throwerUUID = tag.m_128342_("Thrower");
        }
        this.distanceTraveled = tag.m_128459_("Distance");
        this.hasPenetratedBlock = tag.m_128471_("Penetrated");
        this.postPenetrationDistance = tag.m_128459_("PostPenDist");
        this.isLight = tag.m_128471_("IsLight");
        this.isStationary = tag.m_128471_("IsStationary");
        this.stationaryTicks = tag.m_128451_("StationaryCooldown");
        this.hasSpawnedSubProjectile = tag.m_128471_("HasSpawnedSub");
        this.subProjectileIsLight = tag.m_128471_("SubIsLight");
        this.polaris = tag.m_128471_("Polaris");
        this.hitCount = tag.m_128451_("HitCount");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the client creates a matching instance of this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
