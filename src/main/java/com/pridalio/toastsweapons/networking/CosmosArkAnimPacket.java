package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.CosmosArkClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: starts the Cosmos Ark swing animation of a stage through
 * {@link CosmosArkClientHandler#startAnimation}.
 */
public class CosmosArkAnimPacket {

    private final int stage;
    private final int ticks;

    public CosmosArkAnimPacket(int stage, int ticks) {
        this.stage = stage;
        this.ticks = ticks;
    }

    public static void encode(CosmosArkAnimPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.stage);
        buf.m_130130_(packet.ticks);
    }

    public static CosmosArkAnimPacket decode(FriendlyByteBuf buf) {
        return new CosmosArkAnimPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(CosmosArkAnimPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> CosmosArkClientHandler.startAnimation(packet.stage, packet.ticks));
        ctx.get().setPacketHandled(true);
    }
}
