/*
 * Three ints go from server to client in a fixed order and are passed unchanged to the HUD
 * renderer on the client's main thread. A packet received on the server is marked handled and
 * discarded without touching any client class.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.LeviathanFrostHudRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client sync of the Leviathan frost gauge: {@code frostValue}, {@code buffRemainingTicks}
 * and {@code deriveRemainingTicks}, handed to {@link LeviathanFrostHudRenderer#sync}.
 */
public class LeviathanFrostPacket {

    public final int frostValue;
    public final int buffRemainingTicks;
    public final int deriveRemainingTicks;

    public LeviathanFrostPacket(int frostValue, int buffRemainingTicks, int deriveRemainingTicks) {
        this.frostValue = frostValue;
        this.buffRemainingTicks = buffRemainingTicks;
        this.deriveRemainingTicks = deriveRemainingTicks;
    }

    public static void encode(LeviathanFrostPacket packet, FriendlyByteBuf buf) {
        // The order frostValue, buffRemainingTicks, deriveRemainingTicks must match the three
        // reads in decode.
        buf.m_130130_(packet.frostValue);
        buf.m_130130_(packet.buffRemainingTicks);
        buf.m_130130_(packet.deriveRemainingTicks);
    }

    public static LeviathanFrostPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads map onto the constructor parameters
        // in order.
        return new LeviathanFrostPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(LeviathanFrostPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            ctx.get().setPacketHandled(true);
            return;
        }
        // DistExecutor invokes the inner supplier only on the client distribution, so
        // LeviathanFrostHudRenderer is referenced only inside it and is not loaded on a dedicated
        // server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LeviathanFrostHudRenderer.sync(packet.frostValue, packet.buffRemainingTicks,
                        packet.deriveRemainingTicks)));
        ctx.get().setPacketHandled(true);
    }
}
