/*
 * A projectile spawned by LeviathanBeamEntity.endCycle. On the server, each m_8119_ call ray-casts
 * one step of its fixed velocity against blocks, moves to the end point, and then damages the
 * first living entity near its path and bursts. The life counter limits the flight. burst is the
 * only place that plays the effects and calls m_146870_.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.toastsweapons;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Frost orb fired when a beam runs out: flies straight at {@link #SPEED} blocks per tick,
 * damages the first living entity it meets, and bursts on a block or entity hit or after
 * {@link #MAX_LIFE_TICKS} ticks.
 */
public class LeviathanIceOrbEntity extends Entity {

    /**
     * With 80 steps of 1.2, an orb that hits nothing travels at most 96 blocks, which matches the
     * 9216.0 (96 squared) threshold below.
     */
    private static final double SPEED = 1.2;
    private static final int MAX_LIFE_TICKS = 80;

    /**
     * ownerUUID sets who the damage is credited to and keeps the owner out of canHit.
     */
    private UUID ownerUUID;
    private float damage;
    private int life = MAX_LIFE_TICKS;

    public LeviathanIceOrbEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * dir is normalised before scaling, so its length does not affect the speed. Yaw and pitch are
     * copied from the owner.
     */
    public LeviathanIceOrbEntity(Level level, ServerPlayer owner, Vec3 origin, Vec3 dir, float damage) {
        this(toastsweapons.LEVIATHAN_ICE_ORB.get(), level);
        this.ownerUUID = owner.m_20148_();
        this.damage = damage;
        m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        m_20256_(dir.m_82541_().m_82490_(SPEED));
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Skipped when f_46443_ is set, because burst casts the level to ServerLevel.
        if (m_9236_().f_46443_) {
            return;
        }
        Vec3 motion = m_20184_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        // Blocks are checked before entities, so an entity behind a wall within the same step is
        // not hit. The burst happens at the block hit point.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            burst(hit.m_82450_());
            return;
        }
        // The orb is placed directly at the end point, because m_6478_ ignores movement.
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        // Only the first entity returned is damaged, since the loop bursts and returns on its
        // first pass.
        for (LivingEntity t : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(0.4).m_82369_(motion), this::canHit)) {
            // Damage is credited to the owner while they are online, otherwise to the source from
            // m_269425_. f_19802_ is zeroed first, as in the beam's pulse.
            ServerPlayer owner = resolveOwner();
            t.f_19802_ = 0;
            t.m_6469_(owner != null ? owner.m_269291_().m_269075_(owner) : m_269291_().m_269425_(), damage);
            // The burst happens at the target's mid-height.
            burst(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0));
            return;
        }
        // Trail particles appear only on even values of f_19797_.
        if (f_19797_ % 2 == 0) {
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175821_,
                    m_20185_(), m_20186_(), m_20189_(), 2, 0.12, 0.12, 0.12, 0.01);
        }
        // life is counted down after the hit checks, so the 80th step can still hit before the
        // timeout burst.
        if (--life <= 0) {
            burst(m_20182_());
        }
    }

    /**
     * Rejects dead entities and those for which m_5833_ is true. The owner is excluded by UUID
     * only when a UUID is stored.
     */
    private boolean canHit(LivingEntity e) {
        if (!e.m_6084_() || e.m_5833_()) {
            return false;
        }
        return ownerUUID == null || !e.m_20148_().equals(ownerUUID);
    }

    /**
     * Effects play at the given point, which can be a block hit or a target's mid-height rather
     * than the orb's own position.
     */
    private void burst(Vec3 at) {
        ServerLevel level = (ServerLevel) m_9236_();
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_,
                30, 0.6, 0.6, 0.6, 0.15);
        level.m_8767_(toastsweapons.LEVIATHAN_SHARD.get(), at.f_82479_, at.f_82480_, at.f_82481_,
                16, 0.4, 0.4, 0.4, 0.25);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8F, 1.4F);
        m_146870_();
    }

    /**
     * Returns null outside a ServerLevel, when no UUID is set, or when the player list has no
     * match.
     */
    private ServerPlayer resolveOwner() {
        if (ownerUUID != null && m_9236_() instanceof ServerLevel server) {
            return server.m_7654_().m_6846_().m_11259_(ownerUUID);
        }
        return null;
    }

    /**
     * Nothing is saved, so an orb read from a tag has a null ownerUUID and zero damage, while life
     * restarts at MAX_LIFE_TICKS.
     */
    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public void m_6478_(MoverType type, Vec3 delta) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * 9216.0 is 96 squared.
     */
    @Override public boolean m_6783_(double distance) { return distance < 9216.0D; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
