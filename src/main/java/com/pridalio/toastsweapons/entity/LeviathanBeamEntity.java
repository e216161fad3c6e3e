/*
 * A frost beam tied to one player, run on the server. Each m_8119_ call advances a synced age and
 * moves the beam to follow the owner's position and view. The beam ends through endCycle as soon
 * as the owner is missing, is in another level, is dead, or fails LeviathanAxeItem's beam-active,
 * frost-buff or holding checks. The first CHARGE_TICKS calls only emit charge particles. After
 * that, each call ray-casts the beam length into synced data and, on alternate calls, runs
 * damagePulse, which keeps only targets that are close to the beam segment and in line of sight.
 * fireTicks counts firing calls down, and reaching zero fires an ice orb; every path that ends the
 * beam goes through endCycle.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.networking.CameraShakePacket;
import com.pridalio.toastsweapons.networking.IceCrackPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public class LeviathanBeamEntity extends Entity {

    /**
     * Ages 1 through CHARGE_TICKS are the charge phase. Age is incremented before it is compared,
     * so age 11 is the first firing call, with fireElapsed 1.
     */
    public static final int CHARGE_TICKS = 10;

    /**
     * Synced values: the owner's entity id, the current beam length, and the age counter that
     * separates charging from firing.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.m_135353_(LeviathanBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_LEN =
            SynchedEntityData.m_135353_(LeviathanBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.m_135353_(LeviathanBeamEntity.class, EntityDataSerializers.f_135028_);

    /**
     * ownerUUID is used to look the owner up again on every server call. fireTicks holds the
     * number of firing calls left.
     */
    private UUID ownerUUID;
    private int fireTicks;
    /**
     * The largest gap allowed between the beam segment and a target's bounding box for a pulse to
     * hit. damagePulse compares it squared, as 0.1225.
     */
    private static final double HIT_RADIUS = 0.35;

    public LeviathanBeamEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Stores the owner's UUID and entity id and takes the firing budget from beamDurationTicks().
     * It sets the same position, yaw and pitch that the first m_8119_ call would set.
     */
    public LeviathanBeamEntity(Level level, ServerPlayer owner) {
        this(toastsweapons.LEVIATHAN_BEAM.get(), level);
        this.ownerUUID = owner.m_20148_();
        this.fireTicks = LeviathanAxeItem.beamDurationTicks();
        this.f_19804_.m_135381_(DATA_OWNER_ID, owner.m_19879_());
        m_146884_(beamOrigin(owner));
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }

    /**
     * The owner's position raised by half their height, for example 0.9 for a height of 1.8.
     */
    private static Vec3 beamOrigin(Player owner) {
        return owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0);
    }

    /**
     * These getters read the synced values rather than fields, so they work on the side that did
     * not compute them.
     */
    public int getAge() {
        return f_19804_.m_135370_(DATA_AGE);
    }

    public int getOwnerId() {
        return f_19804_.m_135370_(DATA_OWNER_ID);
    }

    public float getBeamLength() {
        return f_19804_.m_135370_(DATA_LEN);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The code below casts the level to ServerLevel and changes state, so it only runs when
        // this flag is not set.
        if (m_9236_().f_46443_) {
            return;
        }
        // Age is raised before any check, so a beam ended on its first call already has age 1 and
        // still counts as not fired in endCycle.
        f_19804_.m_135381_(DATA_AGE, f_19804_.m_135370_(DATA_AGE) + 1);

        ServerPlayer owner = resolveOwner();
        // An owner in a different level is handled first, because the liveness and item checks
        // below do not compare levels.
        if (owner != null && owner.m_9236_() != m_9236_()) {
            endCycle(owner, false);
            return;
        }
        // A null owner (offline, or no stored UUID) ends the beam without an orb. endCycle then
        // uses the UUID-based LeviathanAxeItem calls if a UUID is stored.
        if (owner == null || !owner.m_6084_() || !LeviathanAxeItem.isBeamActive(owner)
                || !LeviathanAxeItem.isFrostBuffActive(owner) || !LeviathanAxeItem.isHolding(owner)) {
            endCycle(owner, false);
            return;
        }
        // Track the player's gaze every tick so the beam follows it while charging and firing.
        m_146884_(beamOrigin(owner));
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());

        // Particles appear only on even ages, so ages 2, 4, 6, 8 and 10 give five bursts. No
        // length, damage or countdown happens during charging.
        if (f_19804_.m_135370_(DATA_AGE) <= CHARGE_TICKS) {
            if (f_19804_.m_135370_(DATA_AGE) % 2 == 0) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175821_,
                        m_20185_(), m_20186_(), m_20189_(), 3, 0.25, 0.25, 0.25, 0.02);
            }
            return;
        }

        // fireElapsed is 1 on the first firing call. Power comes from the elapsed fraction of the
        // duration; for example, 20 of 40 passes 0.5. Math.max keeps a duration of 0 from dividing
        // by zero.
        int fireElapsed = f_19804_.m_135370_(DATA_AGE) - CHARGE_TICKS;
        float power = LeviathanAxeItem.beamPowerFactor(
                (float) fireElapsed / Math.max(1, LeviathanAxeItem.beamDurationTicks()));

        // Firing-onset kickback: push the owner backwards along their look direction.
        if (fireElapsed == 1) {
            Vec3 look = owner.m_20154_();
            // The look vector scaled by -0.34 is added to the owner's existing velocity instead of
            // replacing it.
            owner.m_20256_(owner.m_20184_().m_82549_(look.m_82490_(-0.34)));
            owner.f_19864_ = true;
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12001_, SoundSource.PLAYERS, 0.8F, 1.6F);
            sendShake(owner, 1.8F, 4, 2.5F);
        } else if (fireElapsed % 6 == 0) {
            sendShake(owner, 0.45F, 6, 0F);
        }

        // Every 20 ticks of firing, spawn a frost ring at the owner and send the ice-crack effect.
        if (fireElapsed % 20 == 0) {
            m_9236_().m_7967_(new LeviathanFrostRingEntity(m_9236_(),
                    owner.m_20185_(), owner.m_20186_(), owner.m_20189_()));
            // The ice-crack packet, like every shake, goes only to the owner.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), new IceCrackPacket());
        }

        Vec3 from = m_20182_();
        Vec3 dir = owner.m_20154_();
        double maxLen = LeviathanAxeItem.beamLength();
        // The length is the distance to the first colliding block along the owner's look, ignoring
        // fluids, or beamLength() on a miss. For example, a wall 10 blocks away with beamLength 24
        // gives 10.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, from.m_82549_(dir.m_82490_(maxLen)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        float len = (float) (hit.m_6662_() == HitResult.Type.MISS ? maxLen
                : hit.m_82450_().m_82546_(from).m_82553_());
        // Written on every firing call, so getBeamLength always reports the latest clipped length.
        f_19804_.m_135381_(DATA_LEN, len);

        // The countdown comes before the parity test. With a duration of 40, fireTicks is 39 at
        // elapsed 1, so pulses land on elapsed 2, 4, ... 40. The last pulse runs in the same call
        // that reaches 0 and ends the cycle.
        fireTicks--;
        if (fireTicks % 2 == 0) {
            damagePulse(owner, from, dir, len, fireElapsed, power);
        }
        // Only this natural expiry passes true, which is what spawns the ice orb.
        if (fireTicks <= 0) {
            endCycle(owner, true);
        }
    }

    /**
     * One damage round. A box around the segment, grown by 1.85, collects candidates, and each
     * candidate is then tested exactly. pulseIndex is fireElapsed and is passed on to
     * beamPulseImpact.
     */
    private void damagePulse(ServerPlayer owner, Vec3 from, Vec3 dir, float len,
            int pulseIndex, float power) {
        AABB box = new AABB(from, from.m_82549_(dir.m_82490_(len))).m_82400_(1.85);
        float damage = LeviathanAxeItem.beamPulseDamage(owner, power);
        int hits = 0;
        // Candidates exclude the owner, dead entities, those for which m_5833_ is true, and those
        // for which owner.m_7307_ returns true.
        for (LivingEntity t : m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != owner && e.m_6084_() && !e.m_5833_() && !owner.m_7307_(e))) {
            AABB bb = t.m_20191_();
            Vec3 center = bb.m_82399_();
            // Projects the target box's centre onto the beam direction and clamps it to [0, len],
            // which gives the nearest point on the segment.
            double along = Math.max(0, Math.min(len, center.m_82546_(from).m_82526_(dir)));
            Vec3 closest = from.m_82549_(dir.m_82490_(along));
            // The per-axis gap from that point to the target's box is zero on any axis where the
            // point lies inside the box. For example, a gap of 0.5 on x alone squares to 0.25,
            // which is more than 0.1225, so the target is skipped.
            double dx = Math.max(Math.max(bb.f_82288_ - closest.f_82479_, 0), closest.f_82479_ - bb.f_82291_);
            double dy = Math.max(Math.max(bb.f_82289_ - closest.f_82480_, 0), closest.f_82480_ - bb.f_82292_);
            double dz = Math.max(Math.max(bb.f_82290_ - closest.f_82481_, 0), closest.f_82481_ - bb.f_82293_);
            // A target near the beam must also be in line of sight from the beam origin to its box
            // centre.
            if (dx * dx + dy * dy + dz * dz > HIT_RADIUS * HIT_RADIUS || !hasLineOfSight(from, center)) {
                continue;
            }
            t.f_19802_ = 0; // reset invulnerability so every pulse lands
            t.m_6469_(owner.m_269291_().m_269075_(owner), damage);
            hits++;

            Vec3 at = t.m_20191_().m_82399_();
            ((ServerLevel) m_9236_()).m_8767_(toastsweapons.LEVIATHAN_SHARD.get(),
                    at.f_82479_, at.f_82480_, at.f_82481_, 5, dir.f_82479_ * 0.35, 0.25, dir.f_82481_ * 0.35, 0.16);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175821_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.3, 0.3, 0.3, 0.03);
            LeviathanAxeItem.beamPulseImpact(owner, t, dir, pulseIndex);
        }
        // The sound plays once per pulse, not once per target. Volume is 0.22 for one hit, rising
        // to 0.26 for three or more. Pitch is 1.45 at power 0.60 and 1.57 at power 1.0.
        if (hits > 0) {
            m_9236_().m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                    SoundEvents.f_144245_, SoundSource.PLAYERS,
                    0.2F + 0.02F * Math.min(3, hits), 1.45F + 0.30F * (power - 0.60F));
            sendShake(owner, 0.5F, 4, 0F);
        }
        // continuous dense cold-vapor trail
        for (int i = 1; i <= 3; i++) {
            Vec3 p = from.m_82549_(dir.m_82490_(len * (i / 4.0)));
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123810_,
                    p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.15, 0.15, 0.15, 0.01);
        }
        Vec3 p = from.m_82549_(dir.m_82490_(len * m_9236_().f_46441_.m_188500_()));
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175821_,
                p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.01);
    }

    /**
     * Line of sight is clear when the ray hits nothing or stops within 0.25 of the target
     * distance. For example, with a target 5 away, a block hit at 4.8 passes (4.8 ≥ 4.75) and one
     * at 4.7 fails.
     */
    private boolean hasLineOfSight(Vec3 from, Vec3 target) {
        Vec3 delta = target.m_82546_(from);
        double dist = delta.m_82553_();
        // Points closer than 0.0001 skip the ray and count as visible.
        if (dist < 0.0001) {
            return true;
        }
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82546_(from).m_82553_() >= dist - 0.25;
    }

    private void sendShake(ServerPlayer owner, float strength, int ticks, float fovPunch) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner),
                new CameraShakePacket(strength, ticks, fovPunch));
    }

    /** Single exit point — consumes the frost buff after a real blast and fires the orb on expiry. */
    private void endCycle(ServerPlayer owner, boolean fireOrb) {
        // The orb starts 1.2 blocks ahead of the beam along the owner's current look and uses
        // beamOrbDamage(owner).
        if (fireOrb && owner != null) {
            Vec3 dir = owner.m_20154_();
            m_9236_().m_7967_(new LeviathanIceOrbEntity(m_9236_(), owner,
                    m_20182_().m_82549_(dir.m_82490_(1.2)), dir, LeviathanAxeItem.beamOrbDamage(owner)));
            owner.m_6330_(SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8F, 1.8F);
            sendShake(owner, 1.5F, 5, 2.0F);
        }
        // Only a beam past the charge phase counts as fired. A beam cancelled while charging plays
        // no sound, makes no puff and leaves the frost buff in place.
        boolean fired = f_19804_.m_135370_(DATA_AGE) > CHARGE_TICKS;
        if (fired) {
            if (owner != null) {
                owner.m_6330_(SoundEvents.f_11738_, SoundSource.PLAYERS, fireOrb ? 0.8F : 0.5F,
                        fireOrb ? 1.25F : 0.90F);
            }
            // With no owner, the puff still appears, along the fixed +z direction.
            Vec3 puff = owner != null ? owner.m_20154_() : new Vec3(0, 0, 1);
            for (int i = 1; i <= 4; i++) {
                Vec3 p = m_20182_().m_82549_(puff.m_82490_(i * 1.1));
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175821_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 8, 0.35, 0.35, 0.35, 0.05);
            }
            // Buff use falls back to the UUID variant when the owner is offline. With no UUID
            // either, nothing is consumed.
            if (owner != null) {
                LeviathanAxeItem.consumeFrostBuff(owner);
            } else if (ownerUUID != null) {
                LeviathanAxeItem.consumeFrostBuffByUuid(ownerUUID);
            }
        }
        // onBeamEnded runs on every end path, whether the beam fired or not.
        if (owner != null) {
            LeviathanAxeItem.onBeamEnded(owner);
        } else if (ownerUUID != null) {
            LeviathanAxeItem.onBeamEndedByUuid(ownerUUID);
        }
        m_146870_();
    }

    /**
     * Looks the owner up by UUID in the server's player list. Returns null outside a ServerLevel
     * or when no UUID is set.
     */
    private ServerPlayer resolveOwner() {
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            return server.m_7654_().m_6846_().m_11259_(ownerUUID);
        }
        return null;
    }

    /**
     * Registers the synced defaults: owner id -1, length 0 and age 0.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER_ID, -1);
        this.f_19804_.m_135372_(DATA_LEN, 0.0F);
        this.f_19804_.m_135372_(DATA_AGE, 0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The owner id is not saved, so after loading it stays at the -1 default. fireTicks is
        // raised to at least 1, so a missing or zero BeamFire ends firing on the next firing call.
        if (tag.m_128403_("BeamOwner")) {
            this.ownerUUID = tag.m_128342_("BeamOwner");
        }
        this.f_19804_.m_135381_(DATA_AGE, tag.m_128451_("BeamAge"));
        this.f_19804_.m_135381_(DATA_LEN, tag.m_128457_("BeamLen"));
        this.fireTicks = Math.max(1, tag.m_128451_("BeamFire"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.m_128362_("BeamOwner", ownerUUID);
        }
        tag.m_128405_("BeamAge", f_19804_.m_135370_(DATA_AGE));
        tag.m_128350_("BeamLen", f_19804_.m_135370_(DATA_LEN));
        tag.m_128405_("BeamFire", fireTicks);
    }

    /**
     * Empty, so position changes only through the m_146884_ calls in m_8119_.
     */
    @Override
    public void m_6478_(MoverType type, Vec3 delta) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * 16384.0 is 128 squared. The geyser and ring use 4096.0 and the orb uses 9216.0.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 16384.0D;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
