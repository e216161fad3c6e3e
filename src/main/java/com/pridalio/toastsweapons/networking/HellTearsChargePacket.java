package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.HellTearsClientHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: Hell Tears charge sync, {@code progress} toward {@code need}, handed to
 * {@link HellTearsClientHandler#setCharge}.
 */
public class HellTearsChargePacket {

    private final int progress;
    private final int need;

    public HellTearsChargePacket(int progress, int need) {
        this.progress = progress;
        this.need = need;
    }

    public static void encode(HellTearsChargePacket packet, FriendlyByteBuf buf) {
        // progress is written before need, and decode reads them in that same order.
        buf.m_130130_(packet.progress);
        buf.m_130130_(packet.need);
    }

    public static HellTearsChargePacket decode(FriendlyByteBuf buf) {
        return new HellTearsChargePacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(HellTearsChargePacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        // The charge is applied on the main thread. A packet that arrives while f_91074_ is null
        // is dropped without being queued.
        ctx.get().enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91074_ != null)
                HellTearsClientHandler.setCharge(packet.progress, packet.need);
        });
        ctx.get().setPacketHandled(true);
    }
}
