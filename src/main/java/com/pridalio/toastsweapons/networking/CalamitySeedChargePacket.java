package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.CalamitySeedClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: ticks left until the next Calamity Seed mark (0 clears), handed to
 * {@link CalamitySeedClientHandler#setChargeRemaining}.
 */
public class CalamitySeedChargePacket {

    private final int chargeTicks;

    public CalamitySeedChargePacket(int chargeTicks) {
        this.chargeTicks = chargeTicks;
    }

    public static void encode(CalamitySeedChargePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.chargeTicks);
    }

    public static CalamitySeedChargePacket decode(FriendlyByteBuf buf) {
        return new CalamitySeedChargePacket(buf.m_130242_());
    }

    public static void handle(CalamitySeedChargePacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> CalamitySeedClientHandler.setChargeRemaining(packet.chargeTicks));
        ctx.get().setPacketHandled(true);
    }
}
