package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.CameraShake;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: starts {@link CameraShake} at a given strength / duration, together with a
 * {@link CameraShake#punchFov FOV punch} ({@code 0} when none is given).
 */
public class CameraShakePacket {

    private final float strength;
    private final int ticks;
    private final float fovPunch;

    /**
     * Shorthand for a shake with no FOV punch; it still sends fovPunch as 0, since decode always
     * reads three fields.
     */
    public CameraShakePacket(float strength, int ticks) {
        this(strength, ticks, 0f);
    }

    /** A shake paired with an {@link CameraShake#punchFov FOV punch} of {@code fovPunch}. */
    public CameraShakePacket(float strength, int ticks, float fovPunch) {
        this.strength = strength;
        this.ticks = ticks;
        this.fovPunch = fovPunch;
    }

    /**
     * Order is strength, ticks, fovPunch and must match decode exactly; fovPunch is always on the
     * wire, even when 0.
     */
    public static void encode(CameraShakePacket packet, FriendlyByteBuf buf) {
        buf.writeFloat(packet.strength);
        buf.m_130130_(packet.ticks);
        buf.writeFloat(packet.fovPunch);
    }

    public static CameraShakePacket decode(FriendlyByteBuf buf) {
        return new CameraShakePacket(buf.readFloat(), buf.m_130242_(), buf.readFloat());
    }

    public static void handle(CameraShakePacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            // Shake and FOV punch share the same packet.ticks. punchFov runs on every packet,
            // including those with fovPunch 0.
            CameraShake.startMax(packet.strength, packet.ticks);
            CameraShake.punchFov(packet.fovPunch, packet.ticks);
        });
        ctx.get().setPacketHandled(true);
    }
}
