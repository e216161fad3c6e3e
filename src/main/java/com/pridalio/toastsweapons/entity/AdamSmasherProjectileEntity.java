/*
 * Runs a server-side thrown-weapon projectile with three modes. Normal throws arc under a manual
 * gravity step, rage throws fly straight, and bombs steer each tick toward the nearest hittable
 * entity. Each tick adds the step length to the distance travelled and starts a fade at the mode's
 * limit. It then adjusts the motion, sweeps the step for an entity hit and, outside bomb mode, for
 * a block hit, and moves only when nothing was hit. Damage is recomputed from the owner's live
 * attack damage and weapon enchantments. Rage hits and guts rage blasts spawn a new bomb instance
 * above a target, passing on the slam id so explode() can route damage through CyberwareRitual.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.CyberwareRitual;
import com.pridalio.toastsweapons.item.AdamSmasherItem;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class AdamSmasherProjectileEntity extends ClientSimulatedProjectile {

    /**
     * Stored mode values; they choose the distance limit, damage ratio, gravity, homing, block
     * collision and render distance, and are saved under "Mode".
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RAGE = 1;
    public static final int MODE_BOMB = 2;

    /**
     * Used only on the guts rage block-impact path, where adopt() receives the level, the owner
     * and the nearest enemy, and its result decides which entity gets the bomb.
     */
    private final ProjectileTargetLock targetLock = new ProjectileTargetLock();

    /**
     * Item shown on the projectile, synced to clients through the entity data; defaults to the
     * empty stack.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.m_135353_(AdamSmasherProjectileEntity.class, EntityDataSerializers.f_135033_);

    /**
     * Subtracted from vertical speed once per tick, only for normal throws without guts; every
     * constructor turns the entity's built-in gravity off.
     */
    private static final double GRAVITY = 0.05;
    /**
     * Bomb range in blocks along its flight path; unlike the other two modes it is not read from
     * config.
     */
    private static final double BOMB_MAX_DISTANCE = 5.0;

    private UUID throwerUUID;
    private int mode = MODE_NORMAL;
    /**
     * Sum of per-tick motion lengths in blocks; saved so a reloaded projectile keeps only its
     * remaining range.
     */
    private double distanceTraveled;
    /**
     * Set only by the bomb constructor, from the struck target, and kept across saves.
     */
    private UUID targetUUID;
    // Guts on impact: normal mode -> AoE explosion; rage mode -> AoE explosion plus a rage bomb.
    private boolean guts;
    // Uniquely hit entities tracker (prevents double-hits)
    private final Set<UUID> hitEntities = new HashSet<>();
    // When positive, explode() tags its damage as a Cyberware slam.
    private int slamId = -1;

    /**
     * spawnBomb copies this instance's value onto each bomb it creates, so the id follows the
     * chain.
     */
    public void setSlamId(int slamId) { this.slamId = slamId; }
    public int getSlamId() { return slamId; }

    public AdamSmasherProjectileEntity(EntityType<? extends AdamSmasherProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns at the thrower's x and z, 0.2 below eye height; no velocity is set here, so the
     * caller supplies the motion.
     */
    public AdamSmasherProjectileEntity(Level level, LivingEntity thrower, int mode) {
        super(toastsweapons.ADAM_SMASHER_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.mode = mode;
        this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.2, thrower.m_20189_());
        // Built-in gravity is off; normal mode applies its own GRAVITY step in the tick instead.
        this.m_20242_(true);
    }

    /**
     * Builds a bomb: the mode is forced to MODE_BOMB, the given direction is used as the per-tick
     * velocity, and the target's UUID is recorded, while guts stays false.
     */
    public AdamSmasherProjectileEntity(Level level, LivingEntity thrower,
                                       double spawnX, double spawnY, double spawnZ,
                                       double dirX, double dirY, double dirZ,
                                       UUID targetUUID) {
        super(toastsweapons.ADAM_SMASHER_PROJECTILE.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.mode = MODE_BOMB;
        this.targetUUID = targetUUID;
        this.m_6034_(spawnX, spawnY, spawnZ);
        this.m_20334_(dirX, dirY, dirZ);
        this.m_20242_(true);
    }

    public void setItem(ItemStack stack) {
        // Stores a copy, so later changes to the caller's stack do not alter what is shown.
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public int getMode() {
        return mode;
    }

    public void setGuts(boolean guts) {
        this.guts = guts;
    }

    public boolean isGuts() {
        return guts;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the item slot with an empty default, so getItem returns the empty stack before
        // setItem runs.
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6094_() {
        // Returning false keeps other entities from pushing the projectile off its computed path.
        return false;
    }

    /**
     * Range in blocks per mode; rage and normal read config on every call, so a config change also
     * affects projectiles already in flight.
     */
    private double getMaxDistance() {
        if (mode == MODE_RAGE) return ToastsWeaponsConfig.ADAM_SMASHER_RAGE_MAX_DISTANCE.get();
        if (mode == MODE_BOMB) return BOMB_MAX_DISTANCE;
        return ToastsWeaponsConfig.ADAM_SMASHER_NORMAL_MAX_DISTANCE.get();
    }

    /**
     * Multiplier on the owner's live damage for direct hits and bomb blasts; guts blasts pass
     * their own ratio instead.
     */
    private double getDamageRatio() {
        if (mode == MODE_RAGE) return ToastsWeaponsConfig.ADAM_SMASHER_RAGE_DAMAGE_RATIO.get();
        if (mode == MODE_BOMB) return ToastsWeaponsConfig.ADAM_SMASHER_BOMB_DAMAGE_RATIO.get();
        return ToastsWeaponsConfig.ADAM_SMASHER_NORMAL_DAMAGE_RATIO.get();
    }

    // Always computes damage from the player's current weapon so the projectile
    // reflects live attributes (enchants, potions, swapped weapon).
    private float getRealtimeDamage(Player thrower) {
        return getRealtimeDamage(thrower, getDamageRatio());
    }

    /**
     * Adds the attack damage attribute to the held weapon's enchantment bonus for an unspecified
     * mob type, then scales the sum: attribute 8 plus bonus 1 at ratio 1.5 gives 13.5.
     */
    private float getRealtimeDamage(Player thrower, double ratio) {
        ItemStack weaponStack = thrower.m_21205_();
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
        return (float) ((attrDamage + enchDamage) * ratio);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The parent tick runs on both sides; everything after this return runs only on the
        // server.
        if (this.m_9236_().f_46443_) return;

        if (this.isFading()) return;

        // An owner that is missing or not a player removes the projectile, since every damage path
        // needs a player source.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        // Refills the UUID from the live owner when none was loaded from save data.
        if (throwerUUID == null) {
            throwerUUID = thrower.m_20148_();
        }

        Vec3 motion = this.m_20184_();

        // Track distance
        distanceTraveled += motion.m_82553_();
        // The step is counted before any hit test, so a step that crosses the limit fades instead
        // of sweeping: with limit 20, 19.5 travelled and a step of 1.0, the total reaches 20.5 and
        // no hit is checked.
        if (distanceTraveled >= getMaxDistance()) {
            beginFade();
            return;
        }

        // Start of this tick's sweep, captured before gravity or homing changes the motion.
        Vec3 from = this.m_20182_();

        // Normal (non-guts) throws arc under gravity
        if (mode == MODE_NORMAL && !guts) {
            // Applied after `from` is captured and before `to` is built, so this tick's sweep
            // already follows the bent path; a vertical speed of 0.3 becomes 0.25.
            this.m_20334_(motion.f_82479_, motion.f_82480_ - GRAVITY, motion.f_82481_);
            motion = this.m_20184_();
        }

        // Bomb homing: recalculate direction each tick toward the nearest enemy
        if (mode == MODE_BOMB) {
            // The search box is the projectile's own box grown by 8 blocks; if no enemy is inside
            // it, the motion stays unchanged.
            LivingEntity nearest = findNearestEnemy(thrower);
            if (nearest != null) {
                Vec3 toGoal = new Vec3(
                    nearest.m_20185_() - this.m_20185_(),
                    nearest.m_20186_() + nearest.m_20206_() * 0.5 - this.m_20186_(),
                    nearest.m_20189_() - this.m_20189_()
                );
                // 0.0025 is 0.05 squared, so steering is skipped once the bomb is within 0.05
                // blocks of the goal's centre, where the goal vector is almost zero.
                if (toGoal.m_82556_() > 0.0025) {
                    // Config speed is per second; dividing by 20 ticks gives blocks per tick, so
                    // 30 becomes 1.5.
                    double homeSpeed = ToastsWeaponsConfig.ADAM_SMASHER_BOMB_FLIGHT_SPEED.get() / 20.0;
                    // The steered motion comes from ProjectileTrackingUtil, given the current
                    // motion, the goal vector and the speed; it is written back so the next tick
                    // starts from it.
                    motion = ProjectileTrackingUtil.steerWithLineOfSight(
                            m_9236_(), this.m_20182_(), this.m_20182_().m_82549_(toGoal), motion, toGoal, homeSpeed);
                    this.m_20256_(motion);
                }
            }
        }

        // Compute the world-position for this tick after gravity/homing adjustments.
        Vec3 to = from.m_82549_(motion);

        // Entity hit detection via swept AABB.
        AABB entitySweep = new AABB(from, to).m_82400_(0.5);
        // The query box is the step's bounds grown by 0.5, and findHitEntity then ray-tests each
        // candidate, keeping only real crossings.
        EntityHitResult hitResult = findHitEntity(entitySweep, from, to, thrower);
        // Entities are tested before blocks, so an entity crossed in this step is hit even when a
        // block also lies on the segment.
        if (hitResult != null) {
            onEntityHit(hitResult, thrower);
            return;
        }

        // Bomb mode: no block collisions — the entity hit check above is the only trigger.
        // Rage and normal modes check blocks so they terminate on walls/terrain.
        if (mode != MODE_BOMB) {
            // Clips against collision shapes and ignores fluids, so water and lava do not stop the
            // projectile.
            BlockHitResult blockHit = m_9236_().m_45547_(new ClipContext(
                    from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    this));
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                // Guts + normal: AoE explosion. Guts + rage: AoE explosion, then a rage bomb
                // on the nearest enemy if the blast hurt anything.
                if (guts && mode == MODE_NORMAL) {
                    explodeGuts(thrower);
                } else if (guts && mode == MODE_RAGE) {
                    // Uses this projectile's own entity id as the slam id before the blast, so
                    // explode() routes its damage through CyberwareRitual and any following bomb
                    // inherits the id.
                    this.slamId = this.m_19879_(); // AoE hits count as a slam
                    boolean damaged = explode(thrower, ToastsWeaponsConfig.ADAM_SMASHER_GUTS_EXPLOSION_RADIUS.get(),
                            getRealtimeDamage(thrower, ToastsWeaponsConfig.ADAM_SMASHER_GUTS_RAGE_DAMAGE_RATIO.get()));
                    if (damaged) {
                        // The nearest enemy is searched from the impact point after the blast, and
                        // targetLock.adopt gives the final entity; a null result spawns no bomb.
                        LivingEntity nearest = targetLock.adopt(m_9236_(), m_19749_(), findNearestEnemy(thrower));
                        if (nearest != null) spawnBomb(thrower, nearest);
                    }
                }
                // Every block hit that is not a miss removes the projectile; throws without guts
                // deal no damage when they strike a wall.
                this.m_146870_();
                return;
            }
        }

        // No collision — advance position
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /**
     * Returns the hittable non-owner entity with the smallest squared distance to the projectile
     * inside the 8-block scan box, or null when the box holds none.
     */
    private LivingEntity findNearestEnemy(Player thrower) {
        double trackRange = 8.0;
        AABB scanBox = this.m_20191_().m_82400_(trackRange);
        List<LivingEntity> entities = m_9236_().m_6443_(LivingEntity.class, scanBox, e ->
            ProjectileTrackingUtil.isHittable(e, thrower) && e != thrower
        );
        LivingEntity closest = null;
        double minDist = Double.MAX_VALUE;
        for (LivingEntity e : entities) {
            double d = this.m_20280_(e);
            if (d < minDist) { minDist = d; closest = e; }
        }
        return closest;
    }

    /**
     * Among alive, pickable, non-owner entities not yet hit, keeps the living one whose box, grown
     * by 0.3, the segment crosses nearest to `from`, compared by squared distance.
     */
    private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to, Player thrower) {
        EntityHitResult closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_6249_(this, sweepBox, e ->
                e.m_6084_() && e.m_6087_() && e != m_19749_()
                && !hitEntities.contains(e.m_20148_()))) {
            if (entity instanceof LivingEntity living) {
                AABB targetBox = living.m_20191_().m_82400_(0.3);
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

    private void onEntityHit(EntityHitResult hitResult, Player thrower) {
        Entity target = hitResult.m_82443_();
        // findHitEntity returns only living entities; any other entity simply removes the
        // projectile.
        if (!(target instanceof LivingEntity living)) {
            this.m_146870_();
            return;
        }

        // Bomb: explode on contact rather than deal direct damage.
        if (mode == MODE_BOMB) {
            // Bombs deal no direct damage; the blast uses the bomb radius and the bomb damage
            // ratio around the contact point.
            explode(thrower);
            this.m_146870_();
            return;
        }

        // Guts: AoE explosion on contact; in rage mode a rage bomb follows if the blast hurt anything.
        if (guts && mode == MODE_NORMAL) {
            explodeGuts(thrower);
            hitEntities.add(living.m_20148_());
            this.m_146870_();
            return;
        }
        if (guts && mode == MODE_RAGE) {
            this.slamId = this.m_19879_(); // tag the AoE as a slam for Cyberware
            boolean damaged = explode(thrower, ToastsWeaponsConfig.ADAM_SMASHER_GUTS_EXPLOSION_RADIUS.get(),
                    getRealtimeDamage(thrower, ToastsWeaponsConfig.ADAM_SMASHER_GUTS_RAGE_DAMAGE_RATIO.get()));
            hitEntities.add(living.m_20148_());
            // The bomb goes to the entity struck directly, not the nearest one, and only if the
            // blast damaged something.
            if (damaged) spawnBomb(thrower, living);
            this.m_146870_();
            return;
        }

        // Direct hit — bypass i-frames.
        living.f_19802_ = 0;
        // Credited to the thrower as a player attack, scaled by the current mode's ratio.
        living.m_6469_(thrower.m_269291_().m_269075_(thrower), getRealtimeDamage(thrower));
        hitEntities.add(living.m_20148_());

        if (mode == MODE_NORMAL) {
            // Only direct normal-mode hits advance the item's hit counter; guts and bomb hits
            // returned earlier.
            AdamSmasherItem.incrementHitCounter(thrower);
            this.m_146870_();
        } else if (mode == MODE_RAGE) {
            spawnBomb(thrower, living);
            this.m_146870_();
        }
    }

    private void spawnBomb(Player thrower, LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;

        // The bomb starts 5 blocks above the target's feet; for a target 1.8 tall the aim point is
        // 0.9 up, giving (0, -4.1, 0), which normalises to straight down.
        double BOMB_SPAWN_HEIGHT = 5.0;
        double spawnX = target.m_20185_();
        double spawnY = target.m_20186_() + BOMB_SPAWN_HEIGHT;
        double spawnZ = target.m_20189_();

        // Aim at target's center (chest height), not feet.
        Vec3 targetCenter = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
        Vec3 spawn = new Vec3(spawnX, spawnY, spawnZ);
        Vec3 dir = targetCenter.m_82546_(spawn);
        // Falls back to straight down when the aim vector is near zero length, so normalising
        // never divides by zero.
        if (dir.m_82556_() < 1.0E-6) {
            dir = new Vec3(0, -1, 0);
        }
        dir = dir.m_82541_();
        double speed = ToastsWeaponsConfig.ADAM_SMASHER_BOMB_FLIGHT_SPEED.get() / 20.0;

        AdamSmasherProjectileEntity bomb = new AdamSmasherProjectileEntity(
            m_9236_(), thrower,
            spawnX, spawnY, spawnZ,
            dir.f_82479_ * speed, dir.f_82480_ * speed, dir.f_82481_ * speed,
            target.m_20148_()
        );
        // Display the rage weapon on the bomb.
        bomb.setItem(new ItemStack(toastsweapons.ADAMS_RAGE_ITEM.get()));
        bomb.setSlamId(this.slamId); // carry the slam id so a bomb hit also counts as a slam
        // The bomb ticks on its own from here on; the caller removes this projectile right after.
        serverLevel.m_7967_(bomb);
    }

    /**
     * Contact blast for bombs: bomb radius with the mode's damage ratio.
     */
    private void explode(Player thrower) {
        explode(thrower, ToastsWeaponsConfig.ADAM_SMASHER_BOMB_EXPLOSION_RADIUS.get(), getRealtimeDamage(thrower));
    }

    private void explodeGuts(Player thrower) {
        explode(thrower, ToastsWeaponsConfig.ADAM_SMASHER_GUTS_EXPLOSION_RADIUS.get(),
                getRealtimeDamage(thrower, ToastsWeaponsConfig.ADAM_SMASHER_GUTS_DAMAGE_RATIO.get()));
    }

    // Returns true if the blast actually damaged at least one entity.
    private boolean explode(Player thrower, double radius, float damage) {
        boolean damaged = false;
        int slam = slamId;
        // The blast area is the projectile's box grown by the radius on every axis, so it is a
        // cube that reaches farther along the diagonals than the radius.
        AABB blastBox = this.m_20191_().m_82400_(radius);
        // Hits every alive living entity except the thrower, without the hittable filter used for
        // homing.
        List<Entity> nearby = m_9236_().m_6249_(this, blastBox, e ->
            e instanceof LivingEntity && e.m_6084_() && e != thrower
        );
        for (Entity entity : nearby) {
            LivingEntity living = (LivingEntity) entity;
            living.f_19802_ = 0; // AoE secondary — bypass i-frames
            // A single hurt call that returns true makes the method return true, and that result
            // gates the follow-up rage bomb.
            boolean hurt = slam > 0
                    ? CyberwareRitual.runAsSlamDamage(slam, () -> living.m_6469_(thrower.m_269291_().m_269075_(thrower), damage))
                    : living.m_6469_(thrower.m_269291_().m_269075_(thrower), damage);
            if (hurt) damaged = true;
        }

        // Explosion particles and sound
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // Six explosion particles spread over half the radius on each axis, plus an explosion
            // sound at pitch 0.8, sent from the server.
            serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(),
                6, radius * 0.5, radius * 0.5, radius * 0.5, 0.0);
            serverLevel.m_6263_(null,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0f, 0.8f);
        }
        return damaged;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Extended render distance, farther for rage and bomb modes
        double renderDist = (mode == MODE_NORMAL) ? 100.0 : 150.0;
        // `distance` is squared, so the limits are 10000 for normal mode and 22500 for rage and
        // bomb.
        return distance < renderDist * renderDist;
    }

    /**
     * Only the thrower, mode, distance, guts and target are written; after a reload, slamId starts
     * at -1, the hit set is empty and the target lock is new.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (throwerUUID != null) tag.m_128362_("Thrower", throwerUUID);
        tag.m_128405_("Mode", mode);
        tag.m_128347_("Distance", distanceTraveled);
        tag.m_128379_("Guts", guts);
        if (targetUUID != null) tag.m_128362_("Target", targetUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) throwerUUID = tag.m_128342_("Thrower");
        // A missing key reads as 0, so data without it loads as MODE_NORMAL with no distance and
        // no guts.
        mode = tag.m_128451_("Mode");
        distanceTraveled = tag.m_128459_("Distance");
        guts = tag.m_128471_("Guts");
        if (tag.m_128403_("Target")) targetUUID = tag.m_128342_("Target");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet lets clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
