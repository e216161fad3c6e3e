package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.IceCrackOverlayRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: plays the ice-crack screen burst ({@link IceCrackOverlayRenderer#play}).
 */
public class IceCrackPacket {

    public IceCrackPacket() {}

    /** No fields: the message itself is the signal. */
    public static void encode(IceCrackPacket packet, FriendlyByteBuf buf) {}

    public static IceCrackPacket decode(FriendlyByteBuf buf) {
        return new IceCrackPacket();
    }

    public static void handle(IceCrackPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> IceCrackOverlayRenderer.play());
        ctx.get().setPacketHandled(true);
    }
}
