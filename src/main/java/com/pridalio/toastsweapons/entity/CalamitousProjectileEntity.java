/*
 * A thrown projectile flies straight from a player, damages the first living entity it reaches,
 * then lodges in that entity and follows it at a fixed offset. A static map records which
 * projectiles are lodged in each target, so a per-target cap can be kept and every lodged
 * projectile can be launched again as a fan. m_8119_ runs one of three modes in order of
 * precedence: flying off, free flight, or lodged. onHitEntity moves a projectile from free flight
 * into the lodged mode, while flyOffAllStuck or the cap moves it from lodged into fly-off. Synced
 * data entries mirror this state for clients, and m_7380_ and m_7378_ save and restore it, finding
 * the lodged target again by UUID.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.networking.CameraShakePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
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
import net.minecraftforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CalamitousProjectileEntity extends ClientSimulatedProjectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Integer> DATA_STUCK_TARGET = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_STUCK_OFFSET = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Boolean> DATA_FLYING_OFF = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_SPIN_OFFSET = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Vector3f> DATA_ENTRY_DIR = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> DATA_TRAIL_PROMINENCE = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_KNOCK_RING = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Vector3f> DATA_MOTION = SynchedEntityData.m_135353_(CalamitousProjectileEntity.class, EntityDataSerializers.f_268676_);

    // Target entity id -> ids of the projectiles stuck in it, oldest first
    private static final Map<Integer, List<Integer>> STUCK_MAP = new HashMap<>();

    /**
     * Margin passed to m_82400_ on the swept box in findHitEntity, so entities slightly outside
     * the exact path still become candidates.
     */
    private static final double HITBOX_FORGIVENESS = 0.3;

    /**
     * Set in the thrower constructor, filled from the owner in m_8119_ if still null, and saved
     * under the "Thrower" key.
     */
    private UUID throwerUUID;
    /**
     * Running sum of step lengths in the current flight; flyOff sets it back to 0 and m_8119_
     * compares it with the max-distance config of the current mode.
     */
    private double distanceTraveled;
    /**
     * Counts update steps in the current flight and feeds the trail; it is not saved, so it
     * restarts at 0 after loading.
     */
    private int flightTicks;

    /**
     * The trail reaches full prominence after 24 blocks or 50 steps, whichever comes first.
     */
    private static final double TRAIL_FULL_DISTANCE = 24.0;
    private static final int TRAIL_FULL_TICKS = 50;

    /**
     * A value of -1 means no target is known by id; if stuckTargetUUID is also null, m_8119_
     * treats the projectile as being in free flight.
     */
    private int stuckTargetId = -1;
    /**
     * Survives saving, unlike the id, and resolveStuckTarget uses it to find the target again on
     * the server.
     */
    private UUID stuckTargetUUID;
    /**
     * Projectile position minus target position at the moment of impact; each lodged step adds it
     * back to the target's position.
     */
    private Vec3 stuckOffset = Vec3.f_82478_;
    /**
     * Counts lodged steps in which the target cannot be found; once it passes 100, the projectile
     * is removed.
     */
    private int stuckResolveTicks;
    /**
     * Lodged lifetime in steps, compared with the configured seconds times 20 and carried over
     * through "StuckTicks".
     */
    private int stuckTicks;

    /**
     * Server-side copy of DATA_FLYING_OFF; only flyOff and m_7378_ set it, and nothing here clears
     * it.
     */
    private boolean flyingOff;
    /**
     * Ids of entities already damaged during the current fly-off; flyOff clears it, so each launch
     * can hit an entity again.
     */
    private final Set<Integer> flyOffHitSet = new HashSet<>();

    /**
     * Strength passed to m_147240_ by onHitWeight.
     */
    private static final float HIT_KNOCKBACK = 0.45F;
    /**
     * Camera shake sent only to the thrower when a new hit knocks out the oldest lodged
     * projectile.
     */
    private static final float KNOCK_SHAKE_STRENGTH = 0.2F;
    private static final int KNOCK_SHAKE_TICKS = 3;

    /**
     * Length of the spawned CalamitousBoltEntity, and how far past the target's box center its
     * origin is placed.
     */
    private static final double BOLT_LENGTH = 4.0;
    private static final double BOLT_BEHIND_OFFSET = 0.4;


    public CalamitousProjectileEntity(EntityType<? extends CalamitousProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Records both the owner through m_5602_ and the UUID; m_20242_(true) is also reapplied on
     * lodging, fly-off and load.
     */
    public CalamitousProjectileEntity(Level level, LivingEntity thrower) {
        super(toastsweapons.CALAMITOUS_PROJECTILE.get(), level);
        m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.m_20242_(true);
    }

    /**
     * The synced stack is the m_41777_ result of the argument, and m_7378_ reuses this setter for
     * the saved stack.
     */
    public void setItem(ItemStack stack) {
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public ItemStack getItem() {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    /**
     * Adds the thrower's m_21133_ attribute value to the enchantment bonus of the m_21205_ stack,
     * then scales the sum by the projectile damage ratio; for example, 8 plus 2 with a ratio of
     * 0.5 gives 5.
     */
    private float getDamage(Player thrower) {
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(thrower.m_21205_(), MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.CALAMITOUS_PROJECTILE_DAMAGE_RATIO.get().floatValue();
    }

    /**
     * Same sum as getDamage, scaled by the fly-off ratio instead, and used for every entity a
     * fly-off sweep damages.
     */
    private static float getFlyOffDamage(Player thrower) {
        float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(thrower.m_21205_(), MobType.f_21640_);
        return (attrDamage + enchDamage) * ToastsWeaponsConfig.CALAMITOUS_FLYOFF_DAMAGE_RATIO.get().floatValue();
    }

    /**
     * Counts ids recorded for the target, whether or not those projectiles are still loaded;
     * flyOffAllStuck is what skips missing ones.
     */
    public static int getStuckCount(LivingEntity target) {
        List<Integer> list = STUCK_MAP.get(target.m_19879_());
        return list == null ? 0 : list.size();
    }

    /**
     * The list is taken out of the map before any flyOff call, so each projectile's
     * removeFromStuckMap finds no list for this target. The base direction runs from the thrower's
     * eye to the target's box center; if the two lie within 0.001 blocks, the thrower's look
     * vector is used instead. Returns how many projectiles were launched.
     */
    public static int flyOffAllStuck(LivingEntity target, Player thrower) {
        List<Integer> list = STUCK_MAP.remove(target.m_19879_());
        if (list == null) return 0;

        Vec3 eye = thrower.m_20299_(1.0F);
        Vec3 center = target.m_20191_().m_82399_();
        Vec3 forwardAway = center.m_82546_(eye);
        forwardAway = forwardAway.m_82556_() < 1.0E-6 ? thrower.m_20154_() : forwardAway.m_82541_();

        // First projectile flies straight, the rest fan out alternately left and right
        double baseTilt = Math.toRadians(25.0);
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            Entity e = target.m_9236_().m_6815_(list.get(i));
            // Missing or m_213877_ entries are skipped without advancing count, so the fan stays
            // gap-free.
            if (!(e instanceof CalamitousProjectileEntity proj) || proj.m_213877_()) continue;
            if (count == 0) {
                proj.flyOff(thrower, forwardAway);
            } else {
                // count 1 gives +25°, count 2 gives -25°, count 3 gives +50° and count 4 gives
                // -50°, so projectiles alternate sides at growing angles.
                int level = (count + 1) / 2;
                boolean toLeft = count % 2 == 1;
                double tilt = (toLeft ? 1.0 : -1.0) * baseTilt * level;
                proj.flyOff(thrower, tiltLeftRight(forwardAway, tilt));
            }
            count++;
        }
        return count;
    }

    /**
     * Rotates the normalized direction by angle radians about world +Y and normalizes the result;
     * the vertical component is kept, so a straight-up direction does not change.
     */
    private static Vec3 tiltLeftRight(Vec3 dir, double angle) {
        Vec3 axis = dir.m_82541_();
        Vec3 up = new Vec3(0, 1, 0);
        Vector3f v = new Vector3f((float) axis.f_82479_, (float) axis.f_82480_, (float) axis.f_82481_);
        new Quaternionf().rotationAxis((float) angle, (float) up.f_82479_, (float) up.f_82480_, (float) up.f_82481_).transform(v);
        return new Vec3(v.x(), v.y(), v.z()).m_82541_();
    }

    /**
     * Returns early when the id is negative. Otherwise, Integer.valueOf makes List.remove drop
     * this id as an element rather than as an index, and an emptied list is removed so
     * getStuckCount reads 0. The synced target goes back to -1 and the offset to zero.
     */
    private void removeFromStuckMap() {
        if (stuckTargetId < 0) return;
        List<Integer> list = STUCK_MAP.get(stuckTargetId);
        if (list != null) {
            list.remove(Integer.valueOf(this.m_19879_()));
            if (list.isEmpty()) {
                STUCK_MAP.remove(stuckTargetId);
            }
        }
        stuckTargetId = -1;
        stuckTargetUUID = null;
        stuckResolveTicks = 0;
        this.f_19804_.m_135381_(DATA_STUCK_TARGET, -1);
        this.f_19804_.m_135381_(DATA_STUCK_OFFSET, new Vector3f());
    }

    /**
     * Id lookup works on either side; the UUID fallback runs only when f_46443_ is false on a
     * ServerLevel, and null is returned when both fail.
     */
    private Entity resolveStuckTarget() {
        if (stuckTargetId >= 0) {
            Entity e = this.m_9236_().m_6815_(stuckTargetId);
            if (e != null) return e;
        }
        if (stuckTargetUUID != null && !this.m_9236_().f_46443_
                && this.m_9236_() instanceof ServerLevel sl) {
            return sl.m_8791_(stuckTargetUUID);
        }
        return null;
    }

    /**
     * Defaults: no item, target -1, zero offset and motion, not flying off, no knock ring, and
     * entry direction +Z.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_STUCK_TARGET, -1);
        this.f_19804_.m_135372_(DATA_STUCK_OFFSET, new Vector3f());
        this.f_19804_.m_135372_(DATA_FLYING_OFF, false);
        this.f_19804_.m_135372_(DATA_SPIN_OFFSET, 0.0F);
        this.f_19804_.m_135372_(DATA_ENTRY_DIR, new Vector3f(0, 0, 1));
        this.f_19804_.m_135372_(DATA_TRAIL_PROMINENCE, 0.0F);
        this.f_19804_.m_135372_(DATA_KNOCK_RING, false);
        this.f_19804_.m_135372_(DATA_MOTION, new Vector3f());
    }

    public float getTrailProminence() {
        return this.f_19804_.m_135370_(DATA_TRAIL_PROMINENCE);
    }

    /**
     * Takes the larger of distance over 24 and steps over 50, capped at 1; for example, 12 blocks
     * in 10 steps gives max(0.5, 0.2) = 0.5. The synced value is written only on a change of at
     * least 0.02, so small changes do not rewrite it.
     */
    private void updateTrailProminence() {
        double byDistance = distanceTraveled / TRAIL_FULL_DISTANCE;
        double byTime = flightTicks / (double) TRAIL_FULL_TICKS;
        float p = (float) Math.min(1.0, Math.max(byDistance, byTime));
        if (Math.abs(p - this.f_19804_.m_135370_(DATA_TRAIL_PROMINENCE)) >= 0.02F) {
            this.f_19804_.m_135381_(DATA_TRAIL_PROMINENCE, p);
        }
    }

    public Vec3 getEntryDir() {
        Vector3f v = this.f_19804_.m_135370_(DATA_ENTRY_DIR);
        return new Vec3(v.x, v.y, v.z);
    }

    public int getStuckTargetId() {
        return this.f_19804_.m_135370_(DATA_STUCK_TARGET);
    }

    public Vec3 getStuckOffset() {
        Vector3f v = this.f_19804_.m_135370_(DATA_STUCK_OFFSET);
        return new Vec3(v.x, v.y, v.z);
    }

    public boolean isFlyingOff() {
        return this.f_19804_.m_135370_(DATA_FLYING_OFF);
    }

    public boolean hasKnockRing() {
        return this.f_19804_.m_135370_(DATA_KNOCK_RING);
    }

    @Override
    public Vec3 getSyncedMotion() {
        Vector3f v = this.f_19804_.m_135370_(DATA_MOTION);
        return new Vec3(v.x, v.y, v.z);
    }

    /**
     * Does nothing when f_46443_ is set or while isFading() is true; otherwise it writes the
     * motion only when some component differs from the synced copy by at least 1e-6.
     */
    private void syncMotionToClient() {
        if (this.m_9236_().f_46443_) return;

        if (isFading()) return;
        Vec3 m = this.m_20184_();
        Vector3f cur = this.f_19804_.m_135370_(DATA_MOTION);
        if (Math.abs(cur.x - m.f_82479_) >= 1.0E-6 || Math.abs(cur.y - m.f_82480_) >= 1.0E-6 || Math.abs(cur.z - m.f_82481_) >= 1.0E-6) {
            this.f_19804_.m_135381_(DATA_MOTION, new Vector3f((float) m.f_82479_, (float) m.f_82480_, (float) m.f_82481_));
        }
    }

    public float getSpinOffset() {
        return this.f_19804_.m_135370_(DATA_SPIN_OFFSET);
    }

    /**
     * The config speed is divided by 20 to get blocks per step; for example, 40 gives 2 blocks per
     * step along dir, which callers pass already normalized. Distance, steps, trail and hit set
     * are reset, so the fly-off gets its own range and can hit entities again. The spin offset is
     * a random value scaled by 360.
     */
    public void flyOff(Player thrower, Vec3 dir) {
        this.removeFromStuckMap();
        double speed = ToastsWeaponsConfig.CALAMITOUS_FLYOFF_SPEED.get() / 20.0;
        this.m_20256_(dir.m_82490_(speed));
        this.m_20242_(true);
        this.flyingOff = true;
        this.distanceTraveled = 0.0;
        this.flightTicks = 0;
        this.f_19804_.m_135381_(DATA_TRAIL_PROMINENCE, 0.0F);
        this.flyOffHitSet.clear();
        this.f_19804_.m_135381_(DATA_FLYING_OFF, true);
        this.f_19804_.m_135381_(DATA_SPIN_OFFSET, this.m_9236_().f_46441_.m_188501_() * 360.0F);

        this.syncMotionToClient();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Everything below runs only when f_46443_ is false; clients see the result through synced
        // data.
        if (this.m_9236_().f_46443_) {
            return;
        }

        this.syncMotionToClient();

        // A projectile whose owner is no longer a Player is removed at once, so every later step
        // can rely on a thrower.
        if (!(this.m_19749_() instanceof Player thrower)) {
            this.m_146870_();
            return;
        }

        if (throwerUUID == null) {
            throwerUUID = thrower.m_20148_();
        }

        // Fly-off comes first, so a launched projectile never lodges again. It ends when its speed
        // drops below 1e-4 or any block lies along the step, and it fades after passing the
        // fly-off max distance.
        if (flyingOff) {
            Vec3 motion = this.m_20184_();
            double speed = motion.m_82553_();
            if (speed < 1.0E-4) {
                this.m_146870_();
                return;
            }
            distanceTraveled += speed;
            flightTicks++;
            updateTrailProminence();
            if (distanceTraveled > ToastsWeaponsConfig.CALAMITOUS_FLYOFF_MAX_DISTANCE.get()) {
                beginFade();
                return;
            }
            Vec3 from = this.m_20182_();
            Vec3 to = from.m_82549_(motion);
            BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                this.m_146870_();
                return;
            }
            // Fly-off passes through entities: it damages every new living entity in the swept box
            // and keeps moving the full step.
            AABB sweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
            float flyoffDamage = getFlyOffDamage(thrower);
            for (Entity entity : this.m_9236_().m_6249_(this, sweepBox, e ->
                    e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
                // Each entity is hit at most once per fly-off
                if (flyOffHitSet.add(entity.m_19879_())) {
                    // f_19802_ is zeroed before each m_6469_ call here and in onHitEntity; the
                    // sound and knockback follow only when m_6469_ returns true.
                    entity.f_19802_ = 0;
                    if (entity.m_6469_(thrower.m_269291_().m_269075_(thrower), flyoffDamage)) {
                        this.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                                toastsweapons.FLYING_SWORD_HIT_SOUND.get(), SoundSource.PLAYERS,
                                0.4F * ToastsWeaponsConfig.CALAMITOUS_FLYING_SWORD_HIT_SOUND_VOLUME.get().floatValue(), 1.0F);
                        onHitWeight(entity);
                    }
                }
            }
            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            return;
        }

        // Free flight, with neither id nor UUID set. Near-zero motion (squared length below 1e-8)
        // is replaced with the thrower's look vector times the configured speed divided by 20.
        if (stuckTargetId < 0 && stuckTargetUUID == null) {
            Vec3 motion = this.m_20184_();
            double speed = ToastsWeaponsConfig.CALAMITOUS_PROJECTILE_SPEED.get() / 20.0;
            if (motion.m_82556_() < 1.0E-8) {
                Vec3 look = thrower.m_20154_();
                this.m_20256_(look.m_82490_(speed));
                motion = this.m_20184_();
            }
            distanceTraveled += motion.m_82553_();
            flightTicks++;
            updateTrailProminence();
            if (distanceTraveled > ToastsWeaponsConfig.CALAMITOUS_PROJECTILE_MAX_DISTANCE.get()) {
                this.beginFade();
                return;
            }
            Vec3 from = this.m_20182_();
            Vec3 to = from.m_82549_(motion);
            BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // Any block along the step removes the projectile before entities are checked.
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                this.m_146870_();
                return;
            }
            EntityHitResult hitResult = findHitEntity(from, to);
            if (hitResult != null) {
                onHitEntity(hitResult, thrower);
                return;
            }
            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            // Lodged mode: follow the target while it is a LivingEntity for which m_6084_ holds;
            // otherwise count failed resolves.
            Entity target = resolveStuckTarget();
            if (target instanceof LivingEntity lt && lt.m_6084_()) {
                // Target re-resolved (e.g. after loading): register under its current id
                if (stuckTargetId != lt.m_19879_()) {
                    stuckTargetId = lt.m_19879_();
                    stuckTargetUUID = lt.m_20148_();
                    this.f_19804_.m_135381_(DATA_STUCK_TARGET, stuckTargetId);
                    this.f_19804_.m_135381_(DATA_STUCK_OFFSET,
                            new Vector3f((float) stuckOffset.f_82479_, (float) stuckOffset.f_82480_, (float) stuckOffset.f_82481_));
                    STUCK_MAP.computeIfAbsent(stuckTargetId, k -> new ArrayList<>()).add(this.m_19879_());
                }
                Vec3 targetPos = target.m_20182_();
                this.m_6034_(targetPos.f_82479_ + stuckOffset.f_82479_, targetPos.f_82480_ + stuckOffset.f_82480_, targetPos.f_82481_ + stuckOffset.f_82481_);
                stuckTicks++;
                // The lifetime is in seconds, so a config of 30 ends the projectile after 600
                // steps.
                if (stuckTicks >= ToastsWeaponsConfig.CALAMITOUS_STUCK_MAX_LIFETIME_SECONDS.get() * 20) {
                    removeFromStuckMap();
                    this.m_146870_();
                }
            } else {
                stuckResolveTicks++;
                if (stuckResolveTicks > 100) {
                    removeFromStuckMap();
                    this.m_146870_();
                }
            }
        }
    }

    /**
     * The step's swept box, grown by HITBOX_FORGIVENESS, gathers candidates with the same filter
     * used for fly-off. A single candidate is returned without a ray test; with several, the ray
     * test of m_37287_ decides, and if no ray hits, the candidate whose box center is nearest the
     * start point by squared distance is chosen.
     */
    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        Vec3 motion = to.m_82546_(from);
        AABB sweep = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_).m_82400_(HITBOX_FORGIVENESS);
        List<Entity> candidates = this.m_9236_().m_6249_(this, sweep, e ->
                e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != this.m_19749_());
        if (candidates.isEmpty()) return null;
        if (candidates.size() == 1) return new EntityHitResult(candidates.get(0));
        EntityHitResult rayHit = ProjectileUtil.m_37287_(this, from, to, sweep,
                e -> e instanceof LivingEntity && e.m_6084_() && e.m_6087_() && e != this.m_19749_(),
                Double.MAX_VALUE);
        if (rayHit != null) return rayHit;
        // No ray hit: fall back to the candidate closest to the start point
        Entity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Entity candidate : candidates) {
            double dist = candidate.m_20191_().m_82399_().m_82557_(from);
            if (dist < closestDist) {
                closestDist = dist;
                closest = candidate;
            }
        }
        return closest == null ? null : new EntityHitResult(closest);
    }

    /**
     * Uses only the horizontal part of the current motion; with no horizontal motion nothing
     * happens, otherwise the negated unit direction goes to m_147240_.
     */
    private void onHitWeight(Entity hit) {
        if (hit instanceof LivingEntity target) {
            Vec3 flat = new Vec3(this.m_20184_().f_82479_, 0.0, this.m_20184_().f_82481_);
            if (flat.m_82556_() < 1.0E-6) return;
            Vec3 dir = flat.m_82541_();
            target.m_147240_(HIT_KNOCKBACK, -dir.f_82479_, -dir.f_82481_);
            return;
        }
    }

    /**
     * Order matters here: damage, sound and bolt come first, then the cap is applied, then this
     * projectile registers. A target that is not living, or for which m_6084_ fails, ends the
     * projectile with no damage.
     */
    private void onHitEntity(EntityHitResult hitResult, Player thrower) {
        if (!(hitResult.m_82443_() instanceof LivingEntity target) || !target.m_6084_()) {
            this.m_146870_();
            return;
        }

        int maxStuck = ToastsWeaponsConfig.CALAMITOUS_MAX_STUCK.get();
        // May create an empty list; if the target no longer passes m_6084_ after the hit, that
        // empty list is removed again below.
        List<Integer> list = STUCK_MAP.computeIfAbsent(target.m_19879_(), k -> new ArrayList<>());

        target.f_19802_ = 0;
        boolean hurt = target.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower));
        if (hurt) onHitWeight(target);
        // The hit sound plays at the projectile's position whether or not m_6469_ returned true.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                toastsweapons.FLYING_SWORD_HIT_SOUND.get(), SoundSource.PLAYERS,
                0.4F * ToastsWeaponsConfig.CALAMITOUS_FLYING_SWORD_HIT_SOUND_VOLUME.get().floatValue(), 1.0F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = target.m_20191_().m_82399_();

            // Bolt points from the thrower's waist through the target and starts just behind it
            Vec3 waist = thrower.m_20182_().m_82520_(0.0, thrower.m_20206_() * 0.55, 0.0);
            Vec3 away = center.m_82546_(waist);
            away = away.m_82556_() < 1.0E-8 ? new Vec3(0, 0, 1) : away.m_82541_();
            Vec3 origin = center.m_82549_(away.m_82490_(BOLT_BEHIND_OFFSET));
            serverLevel.m_7967_(new CalamitousBoltEntity(serverLevel, origin, away,
                    serverLevel.f_46441_.m_188505_(), (float) BOLT_LENGTH));
        }

        if (!target.m_6084_()) {
            if (list.isEmpty()) STUCK_MAP.remove(target.m_19879_());
            this.m_146870_();
            return;
        }

        // At the stuck limit the oldest projectile is knocked out and sent flying
        if (list.size() >= maxStuck) {
            // Here remove takes an int index, unlike the element removal in removeFromStuckMap, so
            // it returns the oldest id.
            int oldestId = list.remove(0);
            Entity oldest = this.m_9236_().m_6815_(oldestId);
            if (oldest instanceof CalamitousProjectileEntity oldProj) {
                oldProj.f_19804_.m_135381_(DATA_KNOCK_RING, true);
                this.m_9236_().m_6263_(null, oldest.m_20185_(), oldest.m_20186_(), oldest.m_20189_(),
                        toastsweapons.SCISSOR_SNAP_SOUND.get(), SoundSource.PLAYERS,
                        0.7F * ToastsWeaponsConfig.CALAMITOUS_FLYING_SWORD_HIT_SOUND_VOLUME.get().floatValue(), 1.0F);
                if (thrower instanceof ServerPlayer serverPlayer) {
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                            new CameraShakePacket(KNOCK_SHAKE_STRENGTH, KNOCK_SHAKE_TICKS));
                }
                // With a cap of 1, the list is empty at this point, so the old projectile's
                // removeFromStuckMap drops the map entry; computeIfAbsent below puts the same list
                // back.
                oldProj.flyOff(thrower, thrower.m_20154_().m_82541_());
            }
            if (!target.m_6084_()) {
                list.clear();
                STUCK_MAP.remove(target.m_19879_());
                this.m_146870_();
                return;
            }
        }

        STUCK_MAP.computeIfAbsent(target.m_19879_(), k -> list).add(this.m_19879_());
        this.stuckTargetId = target.m_19879_();
        this.stuckTargetUUID = target.m_20148_();
        // The offset is taken before motion is zeroed, at the projectile's position where the hit
        // was detected.
        this.stuckOffset = this.m_20182_().m_82546_(target.m_20182_());
        this.stuckTicks = 0;
        this.f_19804_.m_135381_(DATA_STUCK_TARGET, target.m_19879_());
        this.f_19804_.m_135381_(DATA_STUCK_OFFSET,
                new Vector3f((float) stuckOffset.f_82479_, (float) stuckOffset.f_82480_, (float) stuckOffset.f_82481_));

        // Entry direction comes from the motion at impact, or from the vector toward the target's
        // box center if the motion is near zero, and finally falls back to +Z.
        Vec3 entry = this.m_20184_();
        if (entry.m_82556_() < 1.0E-6) {
            Vec3 toCenter = target.m_20191_().m_82399_().m_82546_(this.m_20182_());
            entry = toCenter.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : toCenter;
        }
        entry = entry.m_82541_();
        this.f_19804_.m_135381_(DATA_ENTRY_DIR,
                new Vector3f((float) entry.f_82479_, (float) entry.f_82480_, (float) entry.f_82481_));

        // Zeroing motion and syncing it right away means clients stop using the flight velocity
        // once the projectile is lodged.
        this.m_20256_(Vec3.f_82478_);
        this.m_20242_(true);
        this.syncMotionToClient();
    }

    @Override
    protected Vec3 clientFlightVelocity() {
        Vec3 synced = this.getSyncedMotion();
        return synced.m_82556_() > 1.0E-8 ? synced : super.clientFlightVelocity();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_) {
            this.removeFromStuckMap();
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6783_(double distance) {
        double renderDist = 100.0;
        return distance < renderDist * renderDist;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (throwerUUID != null) tag.m_128362_("Thrower", throwerUUID);
        tag.m_128347_("Distance", distanceTraveled);
        CompoundTag itemTag = new CompoundTag();
        this.getItem().m_41739_(itemTag);
        tag.m_128365_("ItemStack", itemTag);
        if (stuckTargetUUID != null) tag.m_128362_("StuckTargetUUID", stuckTargetUUID);
        tag.m_128379_("Stuck", stuckTargetId >= 0 || stuckTargetUUID != null);
        tag.m_128347_("StuckOX", stuckOffset.f_82479_);
        tag.m_128347_("StuckOY", stuckOffset.f_82480_);
        tag.m_128347_("StuckOZ", stuckOffset.f_82481_);
        tag.m_128405_("StuckTicks", stuckTicks);
        Vec3 entry = getEntryDir();
        tag.m_128347_("EntryDirX", entry.f_82479_);
        tag.m_128347_("EntryDirY", entry.f_82480_);
        tag.m_128347_("EntryDirZ", entry.f_82481_);
        tag.m_128379_("FlyingOff", flyingOff);
        if (flyingOff) {
            Vec3 m = this.m_20184_();
            tag.m_128347_("FlyOffX", m.f_82479_);
            tag.m_128347_("FlyOffY", m.f_82480_);
            tag.m_128347_("FlyOffZ", m.f_82481_);
            tag.m_128350_("FlyOffSpin", getSpinOffset());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Thrower")) throwerUUID = tag.m_128342_("Thrower");
        distanceTraveled = tag.m_128459_("Distance");
        if (tag.m_128441_("ItemStack")) setItem(ItemStack.m_41712_(tag.m_128469_("ItemStack")));
        stuckOffset = new Vec3(tag.m_128459_("StuckOX"), tag.m_128459_("StuckOY"), tag.m_128459_("StuckOZ"));
        if (tag.m_128441_("EntryDirX")) {
            Vec3 entry = new Vec3(tag.m_128459_("EntryDirX"), tag.m_128459_("EntryDirY"), tag.m_128459_("EntryDirZ"));
            // A near-zero saved entry direction is ignored, leaving the +Z default.
            if (entry.m_82556_() > 1.0E-6) {
                entry = entry.m_82541_();
                this.f_19804_.m_135381_(DATA_ENTRY_DIR,
                        new Vector3f((float) entry.f_82479_, (float) entry.f_82480_, (float) entry.f_82481_));
            }
        }
        boolean stuck = tag.m_128471_("Stuck");
        if (stuck) {
            // Entity ids are not stable across loads; the target is re-resolved by UUID while ticking
            stuckTargetUUID = tag.m_128403_("StuckTargetUUID") ? tag.m_128342_("StuckTargetUUID") : null;
            stuckTargetId = -1;
            stuckResolveTicks = 0;
            stuckTicks = tag.m_128451_("StuckTicks");
            this.f_19804_.m_135381_(DATA_STUCK_TARGET, -1);
            this.f_19804_.m_135381_(DATA_STUCK_OFFSET,
                    new Vector3f((float) stuckOffset.f_82479_, (float) stuckOffset.f_82480_, (float) stuckOffset.f_82481_));
        }
        // Restores the fly-off motion and spin directly, without calling flyOff, so distance and
        // hit set are not reset again.
        if (tag.m_128471_("FlyingOff")) {
            flyingOff = true;
            this.f_19804_.m_135381_(DATA_FLYING_OFF, true);
            this.m_20242_(true);
            this.m_20256_(new Vec3(tag.m_128459_("FlyOffX"), tag.m_128459_("FlyOffY"), tag.m_128459_("FlyOffZ")));
            this.f_19804_.m_135381_(DATA_SPIN_OFFSET, tag.m_128457_("FlyOffSpin"));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
