/*
 * The single boolean is the client's own reading, not a value the server computes; handle passes
 * it unchanged, with the sender, to tryFrostGesture on the server's main thread.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.LeviathanAxeItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: the Leviathan crouch-click gesture, carrying the client's crouch reading; the
 * server applies it through {@link LeviathanAxeItem#tryFrostGesture}.
 */
public class LeviathanFrostGesturePacket {

    public final boolean crouching;

    public LeviathanFrostGesturePacket(boolean crouching) {
        this.crouching = crouching;
    }

    public static void encode(LeviathanFrostGesturePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.crouching);
    }

    public static LeviathanFrostGesturePacket decode(FriendlyByteBuf buf) {
        return new LeviathanFrostGesturePacket(buf.readBoolean());
    }

    public static void handle(LeviathanFrostGesturePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is nothing to apply the gesture to, so it is skipped.
            if (player != null) LeviathanAxeItem.tryFrostGesture(player, packet.crouching);
        });
        // Handled is set right away; the gesture itself runs later in the queued task.
        ctx.get().setPacketHandled(true);
    }
}
