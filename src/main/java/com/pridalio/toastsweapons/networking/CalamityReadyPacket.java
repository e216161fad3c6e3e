package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.CalamitousCollapseClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: whether the Calamitous Collapse calamity is ready, handed to
 * {@link CalamitousCollapseClientHandler#setShowCalamity}.
 */
public class CalamityReadyPacket {

    private final boolean show;

    public CalamityReadyPacket(boolean show) {
        this.show = show;
    }

    public static void encode(CalamityReadyPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.show);
    }

    public static CalamityReadyPacket decode(FriendlyByteBuf buf) {
        return new CalamityReadyPacket(buf.readBoolean());
    }

    public static void handle(CalamityReadyPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> CalamitousCollapseClientHandler.setShowCalamity(packet.show));
        ctx.get().setPacketHandled(true);
    }
}
