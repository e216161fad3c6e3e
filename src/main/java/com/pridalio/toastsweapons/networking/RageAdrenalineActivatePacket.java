/*
 * Carries a one-byte choice between rage and adrenaline from a client to the server, where handle
 * passes it, with the sending player, to RageAdrenalineHandler.tryActivate.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.RageAdrenalineHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RageAdrenalineActivatePacket {

    public static final int TYPE_RAGE = 0;
    public static final int TYPE_ADRENALINE = 1;

    private final byte type;

    public RageAdrenalineActivatePacket(int type) {
        // The cast keeps only the low eight bits, so values outside -128..127 wrap; TYPE_RAGE and
        // TYPE_ADRENALINE fit unchanged.
        this.type = (byte) type;
    }

    public static void encode(RageAdrenalineActivatePacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.type);
    }

    public static RageAdrenalineActivatePacket decode(FriendlyByteBuf buf) {
        return new RageAdrenalineActivatePacket(buf.readByte());
    }

    public static void handle(RageAdrenalineActivatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        // The packet is marked handled before this check, so a copy arriving on the client is
        // dropped without being left unhandled.
        if (!ctx.get().getDirection().getReceptionSide().isServer()) return;
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            RageAdrenalineHandler.tryActivate(sender, msg.type);
        });
    }
}
