package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.CosmosArkClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the Cosmos Ark charge count, handed to {@link CosmosArkClientHandler#setCharges}.
 */
public class CosmosArkChargePacket {

    private final int charges;

    public CosmosArkChargePacket(int charges) {
        this.charges = charges;
    }

    public static void encode(CosmosArkChargePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.charges);
    }

    public static CosmosArkChargePacket decode(FriendlyByteBuf buf) {
        return new CosmosArkChargePacket(buf.m_130242_());
    }

    public static void handle(CosmosArkChargePacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> CosmosArkClientHandler.setCharges(packet.charges));
        ctx.get().setPacketHandled(true);
    }
}
