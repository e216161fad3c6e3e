/*
 * A fixed, gravity-free ice spike that, on the server, repeatedly damages living entities inside a
 * horizontal cone in front of its yaw. Thrower, damage and range are fixed at construction. Each
 * tick skips all server work while isFading reports true; otherwise it calls damageCone every
 * DAMAGE_INTERVAL_TICKS until the life count passes LIFE_TICKS, then discards itself. forward
 * turns the yaw into the cone axis. Damage, elapsed life and range go into the entity's saved
 * data, so a reloaded spike resumes on the same schedule.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.core.CoreRituals;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class LeviathanIceSpikeEntity extends ClientSimulatedProjectile {
    public static final int GROW_TICKS = 6;
    public static final int LIFE_TICKS = 40;
    public static final int DAMAGE_INTERVAL_TICKS = 4;
    /**
     * A target passes the cone test when its horizontal bearing from forward is at most
     * HALF_ANGLE_DEGREES + ANGLE_SLACK, which is 38 degrees.
     */
    public static final double HALF_ANGLE_DEGREES = 30.0;
    public static final double RANGE = 6.0;
    public static final double VERTICAL_TOLERANCE = 2.5;
    public static final double ANGLE_SLACK = 8.0;

    public static final int SPIKE_RINGS = 6;
    public static final int SPIKE_COUNT = 102;

    /**
     * Ring r holds 7 + 4r samples, so rings 0 to 5 hold 7, 11, 15, 19, 23 and 27, which sum to the
     * 102 in SPIKE_COUNT; changing SPIKE_RINGS or this formula breaks that match.
     */
    public static int ringSamples(int ring) {
        return 7 + ring * 4;
    }

    private float damage;

    private int lifeTicks;

    private double iceRange = RANGE;

    public LeviathanIceSpikeEntity(EntityType<? extends LeviathanIceSpikeEntity> type, Level level) {
        super(type, level);
    }

    public LeviathanIceSpikeEntity(Level level, Player thrower, Vec3 impact, float yaw, float damage, double range) {
        super(toastsweapons.LEVIATHAN_ICE_SPIKE.get(), level);
        this.m_5602_(thrower);
        this.damage = damage;
        // Range is floored at 0.5 here and again on load, so the cone always has some reach.
        this.iceRange = Math.max(0.5, range);
        this.m_6034_(impact.f_82479_, impact.f_82480_, impact.f_82481_);
        // A NaN or infinite yaw leaves the default rotation in place, so forward never gets a
        // non-finite angle from here.
        if(Float.isFinite(yaw)) {
            this.m_146922_(yaw);
        }
        // No gravity and no physics keep the spike at the impact point.
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    public double iceRange() {
        return this.iceRange;
    }

    public Vec3 forward() {
        double yaw = Math.toRadians(this.m_146908_());
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0); the vector is always horizontal, so
        // pitch never tilts the cone.
        Vec3 dir = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        return dir.m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : dir.m_82541_();
    }

    protected void m_8097_() {
        super.m_8097_();
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    /**
     * The argument is a squared distance, so comparing it with 96 squared makes the spike visible
     * within 96 blocks.
     */
    public boolean m_6783_(double distance) {
        double renderDist = 96.0;
        return distance < renderDist * renderDist;
    }

    public void m_8119_() {
        super.m_8119_();
        if(!this.m_9236_().f_46443_) {
            if(isFading()) {
                return;
            }

            // The count is checked before it is incremented, so pulses fire at counts 0, 4, ...,
            // 40: 11 pulses before the count reaches 41 and the spike is discarded.
            if(this.lifeTicks % DAMAGE_INTERVAL_TICKS == 0) {
                this.damageCone();
            }

            ++this.lifeTicks;
            if(this.lifeTicks > LIFE_TICKS) {
                this.m_146870_();
            }

        }
    }

    private void damageCone() {
        // Without a Player owner, no damage is dealt.
        if(this.m_19749_() instanceof Player owner) {
            Vec3 forward = this.forward();
            Vec3 origin = this.m_20182_();
            double range = this.iceRange();
            // The candidate box is centred half the range ahead with a horizontal half-width of
            // half the range plus 1; for range 6 that is 3 ahead and 4 wide, covering the full
            // reach plus a 1-block margin.
            Vec3 mid = origin.m_82549_(forward.m_82490_(range * 0.5));
            double half = range * 0.5 + 1.0;
            AABB box = new AABB(mid, mid).m_82377_(half, VERTICAL_TOLERANCE, half);

            for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != owner && e.m_6084_() && !owner.m_7307_(e))) {
                Vec3 to = target.m_20182_().m_82546_(origin);
                // The height check uses the target's feet position, widened by half the target's
                // height.
                if(Math.abs(to.f_82480_) <= VERTICAL_TOLERANCE + target.m_20206_() * 0.5) {
                    double flat = Math.hypot(to.f_82479_, to.f_82481_);
                    // Target width is added to the reach, so large mobs at the edge still count.
                    if(flat <= range + target.m_20205_()) {
                        // Targets right at the origin skip the cone angle test
                        if(flat > 0.15) {
                            // Dividing the horizontal dot product by the flat distance gives the
                            // cosine of the bearing; the clamp keeps acos valid when rounding
                            // lands just outside [-1, 1].
                            double cos = (to.f_82479_ * forward.f_82479_ + to.f_82481_ * forward.f_82481_) / flat;
                            if(Math.toDegrees(Math.acos(Mth.m_14008_(cos, -1.0, 1.0))) > HALF_ANGLE_DEGREES + ANGLE_SLACK) {
                                continue;
                            }
                        }

                        // Clearing invulnerability lets every 4-tick pulse land, even inside the
                        // usual post-hit invulnerability window.
                        target.f_19802_ = 0;
                        if(owner instanceof ServerPlayer serverOwner) {
                            CoreRituals.markTechnique(serverOwner, "leviathan_ice_spike");
                        }

                        target.m_6469_(owner.m_269291_().m_269075_(owner), this.damage);
                    }
                }
            }

        }
    }

    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("SpikeDamage", this.damage);
        tag.m_128405_("Life", this.lifeTicks);
        tag.m_128347_("IceRange", this.iceRange);
    }

    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.damage = tag.m_128457_("SpikeDamage");
        this.lifeTicks = tag.m_128451_("Life");
        // A tag without IceRange keeps the RANGE default of 6.0.
        if(tag.m_128441_("IceRange")) {
            this.iceRange = Math.max(0.5, tag.m_128459_("IceRange"));
        }
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
