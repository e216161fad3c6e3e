/*
 * A stationary marker that LeviathanBeamEntity spawns at the owner's coordinates every 20 firing
 * calls. It calls m_146870_ on itself once f_19797_ reaches LIFETIME_TICKS and keeps no synced or
 * saved state.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Short-lived, immovable frost ring marker that removes itself after
 * {@link #LIFETIME_TICKS} ticks.
 */
public class LeviathanFrostRingEntity extends Entity {

    public static final int LIFETIME_TICKS = 14;

    public LeviathanFrostRingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public LeviathanFrostRingEntity(Level level, double x, double y, double z) {
        this(toastsweapons.LEVIATHAN_FROST_RING.get(), level);
        m_6034_(x, y, z);
    }

    /**
     * The age is checked before super.m_8119_, so the superclass step runs only while f_19797_ is
     * below 14.
     */
    @Override
    public void m_8119_() {
        if (this.f_19797_ >= LIFETIME_TICKS) {
            m_146870_();
            return;
        }
        super.m_8119_();
    }

    /**
     * No synced values and no tag fields to save or restore.
     */
    @Override protected void m_8097_() { }

    @Override protected void m_7378_(CompoundTag tag) { }

    @Override protected void m_7380_(CompoundTag tag) { }

    /**
     * Move requests are ignored, so the ring stays at its spawn coordinates.
     */
    @Override public void m_6478_(MoverType type, Vec3 delta) { }

    @Override public boolean m_6087_() { return false; }

    @Override public boolean m_6094_() { return false; }

    /**
     * 4096.0 is 64 squared.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 4096.0D;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
