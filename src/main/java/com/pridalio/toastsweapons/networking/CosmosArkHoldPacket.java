/*
 * Sends one boolean from client to server, where handle passes it with the sending player to
 * CosmosArkItem.setHolding on the server's main thread.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.CosmosArkItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CosmosArkHoldPacket {

    public final boolean holding;

    public CosmosArkHoldPacket(boolean holding) {
        this.holding = holding;
    }

    public static void encode(CosmosArkHoldPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.holding);
    }

    public static CosmosArkHoldPacket decode(FriendlyByteBuf buf) {
        return new CosmosArkHoldPacket(buf.readBoolean());
    }

    public static void handle(CosmosArkHoldPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Absolute state, not a toggle.
            ServerPlayer player = ctx.get().getSender();
            // A null sender leaves the hold state untouched.
            if (player != null) CosmosArkItem.setHolding(player, packet.holding);
        });
        // The packet is marked handled at once; the actual update happens later in the queued
        // task.
        ctx.get().setPacketHandled(true);
    }
}
