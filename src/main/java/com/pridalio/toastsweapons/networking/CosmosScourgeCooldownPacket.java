/*
 * Follows the same shape as the other cooldown syncs: two int tick counts are written with
 * m_130130_ and read with m_130242_ in the same order, then applied on the client's main thread.
 * The handler drops packets received on the server and, on the client, skips the update while
 * f_91074_ on m_91087_() is null.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.CosmosScourgeClientHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the Cosmos Scourge cooldown, as {@code totalTicks} and {@code remainingTicks},
 * handed to {@link CosmosScourgeClientHandler#setCooldown}.
 */
public class CosmosScourgeCooldownPacket {

    private final int totalTicks;
    private final int remainingTicks;

    public CosmosScourgeCooldownPacket(int totalTicks, int remainingTicks) {
        this.totalTicks = totalTicks;
        this.remainingTicks = remainingTicks;
    }

    public static void encode(CosmosScourgeCooldownPacket packet, FriendlyByteBuf buf) {
        // totalTicks goes first; decode relies on this order.
        buf.m_130130_(packet.totalTicks);
        buf.m_130130_(packet.remainingTicks);
    }

    public static CosmosScourgeCooldownPacket decode(FriendlyByteBuf buf) {
        // Left-to-right argument evaluation maps the first read to totalTicks and the second to
        // remainingTicks.
        return new CosmosScourgeCooldownPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(CosmosScourgeCooldownPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91074_ != null)
                CosmosScourgeClientHandler.setCooldown(packet.totalTicks, packet.remainingTicks);
        });
        ctx.get().setPacketHandled(true);
    }
}
