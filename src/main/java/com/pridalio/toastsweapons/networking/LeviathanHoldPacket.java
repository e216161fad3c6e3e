/*
 * Five booleans go from client to server in a fixed order and are handed together, with the
 * sending player, to setHolding on the server's main thread. Every packet carries the full set, so
 * each one sets all five states at once.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.LeviathanAxeItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: the Leviathan Axe's hold / dash / throw state, handed to
 * {@link LeviathanAxeItem#setHolding}.
 */
public class LeviathanHoldPacket {

    public final boolean holding;
    public final boolean holdingRight;
    public final boolean dashing;
    public final boolean throwing;
    public final boolean chopDashing;

    public LeviathanHoldPacket(boolean holding, boolean holdingRight, boolean dashing, boolean throwing,
            boolean chopDashing) {
        this.holding = holding;
        this.holdingRight = holdingRight;
        this.dashing = dashing;
        this.throwing = throwing;
        this.chopDashing = chopDashing;
    }

    public static void encode(LeviathanHoldPacket packet, FriendlyByteBuf buf) {
        // The write order holding, holdingRight, dashing, throwing, chopDashing must match
        // decode's read order and setHolding's parameter order; swapping two lines would silently
        // swap two flags.
        buf.writeBoolean(packet.holding);
        buf.writeBoolean(packet.holdingRight);
        buf.writeBoolean(packet.dashing);
        buf.writeBoolean(packet.throwing);
        buf.writeBoolean(packet.chopDashing);
    }

    public static LeviathanHoldPacket decode(FriendlyByteBuf buf) {
        return new LeviathanHoldPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(LeviathanHoldPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender drops the whole state update.
            if (player != null) LeviathanAxeItem.setHolding(player, packet.holding, packet.holdingRight,
                    packet.dashing, packet.throwing, packet.chopDashing);
        });
        // The packet is marked handled immediately; setHolding runs later in the queued task.
        ctx.get().setPacketHandled(true);
    }
}
