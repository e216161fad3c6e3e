package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.LeviathanAxeItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: a Leviathan Axe right double-click, applied to the sender through
 * {@link LeviathanAxeItem#triggerDoubleThrow}.
 */
public class LeviathanDoubleThrowPacket {

    public LeviathanDoubleThrowPacket() {}

    /** No fields: the message itself is the signal. */
    public static void encode(LeviathanDoubleThrowPacket packet, FriendlyByteBuf buf) {}

    public static LeviathanDoubleThrowPacket decode(FriendlyByteBuf buf) {
        return new LeviathanDoubleThrowPacket();
    }

    public static void handle(LeviathanDoubleThrowPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender drops the packet.
            if (player != null) LeviathanAxeItem.triggerDoubleThrow(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
