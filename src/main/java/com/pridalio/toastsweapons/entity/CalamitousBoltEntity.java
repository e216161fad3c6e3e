/*
 * Spawns a physics-free entity whose only job is to carry one bolt's seed, length, unit direction
 * and coalesced flag in synced data so clients can draw it. The full constructor writes these
 * values over the defaults set in m_8097_. Each server tick then checks the entity's age and
 * removes it once that age reaches LIFE_TICKS.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AnimSpeed;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Render anchor for a single bolt of the Calamitous Blow ability.
 *
 * <p>Position, direction, seed and length are baked at spawn and synced to the client.
 *
 * <p>Lifetime: {@link #m_8119_} discards the entity on the server after {@link CalamitousBoltEntity#LIFE_TICKS}.
 */
public class CalamitousBoltEntity extends Entity {
/** Lifetime in ticks. */
public static final int LIFE_TICKS = AnimSpeed.slashTicks(9);

/**
 * The seed is stored exactly as given and is 0 by default.
 */
private static final EntityDataAccessor<Long>    DATA_SEED      = SynchedEntityData.m_135353_(CalamitousBoltEntity.class, EntityDataSerializers.f_244073_);
/**
 * The length defaults to 4 when the entity is made through the plain type and level constructor.
 */
private static final EntityDataAccessor<Float> DATA_LENGTH = SynchedEntityData.m_135353_(CalamitousBoltEntity.class, EntityDataSerializers.f_135029_);
/**
 * The direction is split into three float entries because it is synced one component at a time;
 * the defaults (0, 1, 0) match the straight-up fallback in the constructor.
 */
private static final EntityDataAccessor<Float> DATA_DIR_X  = SynchedEntityData.m_135353_(CalamitousBoltEntity.class, EntityDataSerializers.f_135029_);
private static final EntityDataAccessor<Float> DATA_DIR_Y  = SynchedEntityData.m_135353_(CalamitousBoltEntity.class, EntityDataSerializers.f_135029_);
private static final EntityDataAccessor<Float> DATA_DIR_Z  = SynchedEntityData.m_135353_(CalamitousBoltEntity.class, EntityDataSerializers.f_135029_);
/** {@code true} for coalesced bolts. */
private static final EntityDataAccessor<Boolean> DATA_COALESCED = SynchedEntityData.m_135353_(CalamitousBoltEntity.class, EntityDataSerializers.f_135035_);

public CalamitousBoltEntity(EntityType<?> type, Level level) {
    super(type, level);
    this.f_19794_ = true;  // no physics
}

public CalamitousBoltEntity(Level level, Vec3 pos, Vec3 dir, long seed, float length) {
    // Bolts made without the flag are never coalesced.
    this(level, pos, dir, seed, length, false);
}

public CalamitousBoltEntity(Level level, Vec3 pos, Vec3 dir, long seed, float length, boolean coalesced) {
    // Delegating first runs the base entity constructor, which defines the synced entries through
    // m_8097_, so the writes below have entries to set.
    this(toastsweapons.CALAMITOUS_BOLT.get(), level);
    this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    this.f_19804_.m_135381_(DATA_SEED, seed);
    this.f_19804_.m_135381_(DATA_LENGTH, length);
    this.f_19804_.m_135381_(DATA_COALESCED, coalesced);
    // Missing or near-zero direction falls back to straight up.
    Vec3 d = (dir == null || dir.m_82556_() < 1e-8) ? new Vec3(0, 1, 0) : dir.m_82541_();
    // The stored vector is normalized and then cast to floats. For example, (3, 0, 4) is stored as
    // (0.6, 0, 0.8).
    this.f_19804_.m_135381_(DATA_DIR_X, (float) d.f_82479_);
    this.f_19804_.m_135381_(DATA_DIR_Y, (float) d.f_82480_);
    this.f_19804_.m_135381_(DATA_DIR_Z, (float) d.f_82481_);
}

/** Baked bolt direction from DATA sync. */
public Vec3 getBoltDir() {
    // A new vector is built from the three floats on each call and is not normalized again.
    return new Vec3(
        this.f_19804_.m_135370_(DATA_DIR_X),
        this.f_19804_.m_135370_(DATA_DIR_Y),
        this.f_19804_.m_135370_(DATA_DIR_Z));
}

@Override
protected void m_8097_() {
    this.f_19804_.m_135372_(DATA_SEED, 0L);
    this.f_19804_.m_135372_(DATA_LENGTH, 4f);
    this.f_19804_.m_135372_(DATA_DIR_X, 0f);
    this.f_19804_.m_135372_(DATA_DIR_Y, 1f);
    this.f_19804_.m_135372_(DATA_DIR_Z, 0f);
    this.f_19804_.m_135372_(DATA_COALESCED, false);
}

@Override
public void m_8119_() {
    // Only the server removes the bolt, and clients follow that removal. The check runs before
    // super.m_8119_(), so the base tick is skipped on the tick the age reaches LIFE_TICKS.
    if (!this.m_9236_().f_46443_ && this.f_19797_ >= LIFE_TICKS) {
        this.m_146870_();
        return;
    }
    super.m_8119_();
}

@Override
public boolean m_6087_() { return false; }

@Override
public boolean m_6097_() { return false; }

public long getBoltSeed() { return this.f_19804_.m_135370_(DATA_SEED); }

/** Render-mode flag; see {@link #DATA_COALESCED}. */
public boolean isCoalesced() {
    return this.f_19804_.m_135370_(DATA_COALESCED);
}

public float getBoltLength() { return this.f_19804_.m_135370_(DATA_LENGTH); }

@Override
protected void m_7378_(CompoundTag tag) {
    // Nothing persisted.
}

@Override
protected void m_7380_(CompoundTag tag) {
    // Nothing to save.
}

@Override
public Packet<ClientGamePacketListener> m_5654_() {
    // The Forge spawning packet is used so the client can create this modded entity type.
    return NetworkHooks.getEntitySpawningPacket(this);
}
}
