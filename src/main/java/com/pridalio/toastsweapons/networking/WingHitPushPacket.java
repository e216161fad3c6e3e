/*
 * Carries a horizontal push, given as an X and Z direction and a strength, from the server to the
 * client, where AngelWingsClientHandler.onHitPush applies it. encode and decode keep the three
 * doubles in the same order.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.AngelWingsClientHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class WingHitPushPacket {

    private final double dirX;
    private final double dirZ;
    private final double strength;

    public WingHitPushPacket(double dirX, double dirZ, double strength) {
        this.dirX = dirX;
        this.dirZ = dirZ;
        this.strength = strength;
    }

    public static void encode(WingHitPushPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.dirX);
        buf.writeDouble(msg.dirZ);
        buf.writeDouble(msg.strength);
    }

    public static WingHitPushPacket decode(FriendlyByteBuf buf) {
        return new WingHitPushPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(WingHitPushPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // A copy arriving on the server is marked handled and ignored, because the push applies
        // only on the client.
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            ctx.get().setPacketHandled(true);
            return;
        }
        // handle runs on both sides, while applyClient is marked client-only, so the client-only
        // calls stay inside that method.
        ctx.get().enqueueWork(() -> applyClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void applyClient(WingHitPushPacket msg) {
        // If the client instance has no player reference yet, the push is dropped instead of being
        // queued.
        if (Minecraft.m_91087_().f_91074_ == null) return;
        AngelWingsClientHandler.onHitPush(msg.dirX, msg.dirZ, msg.strength);
    }
}
