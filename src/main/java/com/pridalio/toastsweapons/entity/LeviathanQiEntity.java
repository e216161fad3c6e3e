/*
 * A flying arc-shaped blade that, on the server, advances along its velocity each tick and damages
 * living entities lying on an arc of configured radius reaching 95 degrees either side of its
 * flight. It bursts into shard particles when it hits a block or exceeds its configured travel
 * distance. The arc lies in the plane of the flight direction and a lateral vector synced to
 * clients through entity data. Each tick sheds shards on a timer, clips against blocks, tests the
 * arc against living entities, then moves. Particles are placed on the same arc the hit test uses,
 * and the pierced set stops repeat hits.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class LeviathanQiEntity extends ClientSimulatedProjectile {
    /**
     * Shards are shed every 2 ticks, 2 per shed; a hit burst adds 14 more.
     */
    private static final int SHED_INTERVAL_TICKS = 2;
    private static final int SHED_COUNT = 2;
    /**
     * The shatter burst spreads 24 evenly spaced points over the arc, with 2 shards at each point.
     */
    private static final int SHATTER_STEPS = 24;
    private static final int SHATTER_PER_STEP = 2;
    /**
     * Half-angle of the arc: it reaches 95 degrees either side of the flight direction, just past
     * perpendicular.
     */
    private static final double SHATTER_ARC_DEGREES = 95.0;

    private static final double ARC_RADIAL_BAND = 1.0;

    private UUID throwerUUID;
    private float damage;
    private double distanceTraveled;
    private int lifeTicks;

    /**
     * Holds the UUIDs already hit, so each target takes damage once for the whole flight.
     */
    private final Set<UUID> pierced = new HashSet<>();

    /**
     * The lateral direction is synced so clients can orient the arc the same way as the server's
     * hit test.
     */
    private static final EntityDataAccessor<Vector3f> DATA_ARC_LATERAL = SynchedEntityData.m_135353_(LeviathanQiEntity.class, EntityDataSerializers.f_268676_);

    public LeviathanQiEntity(EntityType<? extends LeviathanQiEntity> type, Level level) {
        super(type, level);
    }

    protected void m_8097_() {
        super.m_8097_();
        // The zero vector is the default until a constructor stores a lateral; arcLateral then
        // falls back to one derived from the flight direction.
        this.f_19804_.m_135372_(DATA_ARC_LATERAL, new Vector3f());
    }

    public LeviathanQiEntity(Level level, Player thrower, Vec3 pos, Vec3 dir, Vec3 lateral, float damage) {
        super(toastsweapons.LEVIATHAN_QI.get(), level);
        this.m_5602_(thrower);
        this.throwerUUID = thrower.m_20148_();
        this.damage = damage;
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_20242_(true);

        // The configured speed is divided by 20 ticks, so it is read as blocks per second.
        double speed = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_SPEED.get() / 20.0;
        this.m_20256_(dir.m_82541_().m_82490_(speed));

        // The lateral is normalised before being stored as floats; a zero input stays zero and
        // triggers the fallback in arcLateral.
        Vec3 n = lateral.m_82541_();
        this.f_19804_.m_135381_(DATA_ARC_LATERAL, new Vector3f((float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_));
    }

    public Vec3 arcLateral() {
        Vector3f lateral = this.f_19804_.m_135370_(DATA_ARC_LATERAL);
        Vec3 vec = new Vec3((double) lateral.x(), (double) lateral.y(), (double) lateral.z());
        return vec.m_82556_() > 1.0E-8 ? vec : lateralOf(this.flightDir());
    }

    public EntityDimensions m_6972_(Pose pose) {
        float radius = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_RADIUS.get().floatValue();
        float thickness = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_THICKNESS.get().floatValue();
        // Width is the arc diameter and height the blade thickness, floored at 0.1 and 0.05;
        // calling refreshDimensions in tick picks up config changes.
        return EntityDimensions.m_20395_(Math.max(0.1f, radius * 2.0f), Math.max(0.05f, thickness));
    }

    public boolean m_6094_() {
        return false;
    }

    public void m_8119_() {
        super.m_8119_();
        this.m_6210_();
        if(this.m_9236_().f_46443_) {
            return;
        }

        if(isFading()) {
            return;
        }

        Vec3 motion = this.m_20184_();
        // Travel adds the speed each tick; going past the configured maximum bursts the qi and
        // calls beginFade rather than discarding it at once.
        this.distanceTraveled += motion.m_82553_();
        if(this.distanceTraveled > ToastsWeaponsConfig.LEVIATHAN_AXE_QI_MAX_DISTANCE.get()) {
            this.shatter();
            this.beginFade();
            return;
        }

        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);

        // Because of the pre-increment, the first shed happens on the qi's second server tick.
        if(++this.lifeTicks % SHED_INTERVAL_TICKS == 0) {
            this.shed(false);
        }

        // The clip runs from the current position to the next one, so a block anywhere in this
        // tick's step shatters and discards the qi before any entity is tested.
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if(blockHit.m_6662_() != HitResult.Type.MISS) {
            this.shatter();
            this.m_146870_();
            return;
        }

        // The candidate box pads the body by 2 and stretches along this tick's motion.
        AABB sweepBox = this.m_20191_().m_82400_(2.0).m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        Vec3 dir = this.flightDir();
        // Removes any part of the stored lateral that lies along the current flight direction, so
        // the two stay perpendicular for the angle test.
        Vec3 lateral = this.arcLateral().m_82546_(dir.m_82490_(this.arcLateral().m_82526_(dir)));
        if(lateral.m_82556_() > 1.0E-8) {
            lateral = lateral.m_82541_();
        }

        // Normal of the arc plane, used for the thickness test.
        Vec3 normal = dir.m_82537_(lateral).m_82541_();
        double qiRadius = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_RADIUS.get();
        double halfThickness = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_THICKNESS.get() * 0.5;
        boolean hitThisTick = false;

        // Only living, pickable entities other than the owner that are not yet pierced are tested.
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, sweepBox, e -> e != this.m_19749_() && e.m_6084_() && e.m_6087_() && !this.pierced.contains(e.m_20148_()))) {
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(this.m_20182_());
            double dist = toTarget.m_82553_();
            // Only targets within a band around the arc's radius can be hit
            if(dist < 1.0E-4 || dist < qiRadius - ARC_RADIAL_BAND || dist > qiRadius + ARC_RADIAL_BAND) {
                continue;
            }

            // along and lat are the cosine and sine of the target's bearing in the arc plane, so
            // atan2 gives 0 straight ahead and ±90 along ±lateral.
            double along = toTarget.m_82526_(dir) / dist;
            double lat = toTarget.m_82526_(lateral) / dist;
            double angle = Math.toDegrees(Math.atan2(lat, along));
            // Adds the angle subtended by half the target's width; a width of 0.6 at distance 3
            // adds about 5.7 degrees, allowing about 100.7.
            double angleMargin = Math.toDegrees(Math.atan2(target.m_20205_() * 0.5, dist));
            if(Math.abs(angle) > SHATTER_ARC_DEGREES + angleMargin) {
                continue;
            }

            // The off-plane distance must fit within half the blade thickness plus half the target
            // width.
            if(Math.abs(toTarget.m_82526_(normal)) > halfThickness + target.m_20205_() * 0.5) {
                continue;
            }

            // The target is added before damage, so it is skipped on later ticks even if it stays
            // on the arc.
            this.pierced.add(target.m_20148_());
            this.hitTarget(target);
            hitThisTick = true;
        }

        // One sound plays per tick, however many targets were hit.
        if(hitThisTick) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), toastsweapons.FLYING_SWORD_HIT_SOUND.get(), SoundSource.PLAYERS, 0.5f, 1.1f);
        }

        // The position advances only after the hit test, so targets are tested against where the
        // qi stood at the start of the tick.
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    private void hitTarget(LivingEntity target) {
        // Clearing invulnerability lets this hit land even right after other damage.
        target.f_19802_ = 0;
        Player owner = this.m_19749_() instanceof Player p ? p : null;
        // A player owner gets player-attack damage; a missing or non-player owner uses another
        // source from the qi's own damage sources.
        target.m_6469_(owner != null ? owner.m_269291_().m_269075_(owner) : this.m_269291_().m_269425_(), this.damage);
        this.shed(true);
    }

    private Vec3 flightDir() {
        Vec3 dir = this.m_20184_();
        // With no velocity, the facing rotation supplies the direction.
        if(dir.m_82556_() < 1.0E-8) {
            dir = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        }

        return dir.m_82541_();
    }

    private static Vec3 lateralOf(Vec3 dir) {
        // Crossing the horizontal direction with up gives (-z, 0, x), so flight toward +z yields
        // (-1, 0, 0); a straight up or down flight has no horizontal part and uses +x.
        Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_);
        return flat.m_82556_() > 1.0E-8 ? flat.m_82541_().m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_() : new Vec3(1.0, 0.0, 0.0);
    }

    /**
     * Returns the point at the given angle on a circle of the given radius around the entity, in
     * the plane of dir and lateral; 0 degrees lies a radius ahead and 90 degrees a radius along
     * lateral.
     */
    private Vec3 arcPoint(double angleDegrees, double radius, Vec3 dir, Vec3 lateral) {
        double a = Math.toRadians(angleDegrees);
        double c = Math.cos(a) * radius;
        double s = Math.sin(a) * radius;
        return new Vec3(this.m_20185_() + dir.f_82479_ * c + lateral.f_82479_ * s, this.m_20186_() + dir.f_82480_ * c + lateral.f_82480_ * s, this.m_20189_() + dir.f_82481_ * c + lateral.f_82481_ * s);
    }

    private void scatterShards(int count, double spread, double speed) {
        if(this.m_9236_() instanceof ServerLevel serverLevel) {
            ParticleOptions shard = toastsweapons.LEVIATHAN_SHARD.get();
            double radius = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_RADIUS.get();

            Vec3 dir = this.flightDir();
            Vec3 lateral = this.arcLateral();
            for (int i = 0; i < count; ++i) {
                // Picks a uniform random angle across the full ±95-degree arc.
                double angle = (this.f_19796_.m_188500_() * 2.0 - 1.0) * SHATTER_ARC_DEGREES;
                Vec3 p = this.arcPoint(angle, radius, dir, lateral);
                serverLevel.m_8767_(shard, p.f_82479_, p.f_82480_, p.f_82481_, 1, spread, spread, spread, speed);
            }

        }
    }

    private void shatter() {
        if(this.m_9236_() instanceof ServerLevel serverLevel) {
            ParticleOptions shard = toastsweapons.LEVIATHAN_SHARD.get();
            
            double radius = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_RADIUS.get();

            Vec3 dir = this.flightDir();
            Vec3 lateral = this.arcLateral();
            for (int i = 0; i < SHATTER_STEPS; ++i) {
                // The angle runs from -95 at i = 0 to 95 at i = 23, about 8.3 degrees apart; with
                // 2 shards each plus 8 at the centre, the burst sends 56 shards.
                double angle = -SHATTER_ARC_DEGREES + 2.0 * SHATTER_ARC_DEGREES * i / (SHATTER_STEPS - 1);
                Vec3 p = this.arcPoint(angle, radius, dir, lateral);
                serverLevel.m_8767_(shard, p.f_82479_, p.f_82480_, p.f_82481_, SHATTER_PER_STEP, 0.18, 0.18, 0.18, 0.2);
            }

            serverLevel.m_8767_(shard, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.35, 0.35, 0.35, 0.12);
            return;
        }

    }

    private void shed(boolean burst) {
        // A normal shed sends 2 shards with spread 0.06 and speed 0.02; a hit burst sends 16
        // shards with spread 0.16 and speed 0.1.
        this.scatterShards(burst ? SHED_COUNT + 14 : SHED_COUNT, burst ? 0.16 : 0.06, burst ? 0.1 : 0.02);
    }

    /**
     * Squared-distance check: the qi is visible within 120 blocks.
     */
    public boolean m_6783_(double distance) {
        double renderDist = 120.0;
        return distance < renderDist * renderDist;
    }

    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The thrower UUID is written only when set and is read back only when the tag has one.
        if(this.throwerUUID != null) {
            tag.m_128362_("Thrower", this.throwerUUID);
        }

        tag.m_128350_("QiDamage", this.damage);
        tag.m_128347_("Distance", this.distanceTraveled);
    }

    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if(tag.m_128403_("Thrower")) {
            this.throwerUUID = tag.m_128342_("Thrower");
        }

        this.damage = tag.m_128457_("QiDamage");
        this.distanceTraveled = tag.m_128459_("Distance");
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
