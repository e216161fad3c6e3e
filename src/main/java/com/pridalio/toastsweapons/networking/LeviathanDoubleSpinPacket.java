package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.LeviathanAxeItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: a Leviathan Axe left double-click, applied to the sender through
 * {@link LeviathanAxeItem#triggerDoubleSpin}.
 */
public class LeviathanDoubleSpinPacket {

    public LeviathanDoubleSpinPacket() {}

    /** No fields: the message itself is the signal. */
    public static void encode(LeviathanDoubleSpinPacket packet, FriendlyByteBuf buf) {}

    public static LeviathanDoubleSpinPacket decode(FriendlyByteBuf buf) {
        return new LeviathanDoubleSpinPacket();
    }

    public static void handle(LeviathanDoubleSpinPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender drops the packet.
            if (player != null) LeviathanAxeItem.triggerDoubleSpin(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
