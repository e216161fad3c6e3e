/*
 * Both flags travel as two booleans and reach the item together in a single setMoveInput call on
 * the server's main thread, each flag exactly as the client reported it.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.CosmosArkItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: the pilot's forward/jump input for the Cosmos Ark, handed to
 * {@link CosmosArkItem#setMoveInput}.
 */
public class CosmosArkInputPacket {

    private final boolean forward;
    private final boolean jump;

    public CosmosArkInputPacket(boolean forward, boolean jump) {
        this.forward = forward;
        this.jump = jump;
    }

    public static void encode(CosmosArkInputPacket packet, FriendlyByteBuf buf) {
        // forward is written first and read first in decode; the two writes must keep this order.
        buf.writeBoolean(packet.forward);
        buf.writeBoolean(packet.jump);
    }

    public static CosmosArkInputPacket decode(FriendlyByteBuf buf) {
        return new CosmosArkInputPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(CosmosArkInputPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sender there is no player to steer, so the input is dropped.
            if (player != null) CosmosArkItem.setMoveInput(player, packet.forward, packet.jump);
        });
        ctx.get().setPacketHandled(true);
    }
}
