/*
 * Carries two int tick counts from the server to the client: encode writes them with m_130130_ and
 * decode reads them back with m_130242_ in the same order. handle drops the packet if it arrives
 * on the server, and on the client queues the update for the main thread, where it runs only while
 * f_91074_ on m_91087_() is set.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.AngelsRingClientHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the Angel's Ring cooldown, as {@code totalTicks} and {@code remainingTicks},
 * handed to {@link AngelsRingClientHandler#setCooldown}.
 */
public class AngelsRingCooldownPacket {

    private final int totalTicks;
    private final int remainingTicks;

    public AngelsRingCooldownPacket(int totalTicks, int remainingTicks) {
        this.totalTicks = totalTicks;
        this.remainingTicks = remainingTicks;
    }

    /**
     * The field order here must match decode; swapping the two writes would swap total and
     * remaining on arrival.
     */
    public static void encode(AngelsRingCooldownPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.totalTicks);
        buf.m_130130_(packet.remainingTicks);
    }

    public static AngelsRingCooldownPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first value read becomes totalTicks and
        // the second remainingTicks.
        return new AngelsRingCooldownPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(AngelsRingCooldownPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91074_ != null)
                AngelsRingClientHandler.setCooldown(packet.totalTicks, packet.remainingTicks);
        });
        ctx.get().setPacketHandled(true);
    }
}
