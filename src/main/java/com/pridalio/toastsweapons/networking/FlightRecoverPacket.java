package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.AngelWingsClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: refills the given fraction of the Angel Wings flight time through
 * {@link AngelWingsClientHandler#recoverFlightTimePercent}.
 */
public class FlightRecoverPacket {

    private final double flightPercent;

    public FlightRecoverPacket(double flightPercent) {
        this.flightPercent = flightPercent;
    }

    public static void encode(FlightRecoverPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.flightPercent);
    }

    public static FlightRecoverPacket decode(FriendlyByteBuf buf) {
        return new FlightRecoverPacket(buf.readDouble());
    }

    public static void handle(FlightRecoverPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> AngelWingsClientHandler.recoverFlightTimePercent(packet.flightPercent));
        ctx.get().setPacketHandled(true);
    }
}
