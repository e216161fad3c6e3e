/*
 * Sends the rage and adrenaline meters, their two active flags and a boss-present flag from the
 * server to the client, which stores them through RageAdrenalineClientHandler.setSync. encode and
 * decode must keep the same field order: two doubles, then three booleans, 19 bytes in all.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.RageAdrenalineClientHandler;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RageAdrenalineSyncPacket {

    private final double rage;
    private final double adrenaline;
    private final boolean rageActive;
    private final boolean adrenalineActive;
    private final boolean bossPresent;

    public RageAdrenalineSyncPacket(double rage, double adrenaline, boolean rageActive, boolean adrenalineActive, boolean bossPresent) {
        this.rage = rage;
        this.adrenaline = adrenaline;
        this.rageActive = rageActive;
        this.adrenalineActive = adrenalineActive;
        this.bossPresent = bossPresent;
    }

    public static void encode(RageAdrenalineSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.rage);
        buf.writeDouble(msg.adrenaline);
        buf.writeBoolean(msg.rageActive);
        buf.writeBoolean(msg.adrenalineActive);
        buf.writeBoolean(msg.bossPresent);
    }

    public static RageAdrenalineSyncPacket decode(FriendlyByteBuf buf) {
        return new RageAdrenalineSyncPacket(buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(RageAdrenalineSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // A copy arriving on the server is marked handled and ignored; only the client applies the
        // values.
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            // This runs later on the main thread. When the client instance's player reference is
            // null, the values are not stored and nothing else keeps them.
            if (Minecraft.m_91087_().f_91074_ == null) return;
            RageAdrenalineClientHandler.setSync(msg.rage, msg.adrenaline, msg.rageActive, msg.adrenalineActive, msg.bossPresent);
        });
        // The packet is marked handled at once, even though the lambda above has not run yet.
        ctx.get().setPacketHandled(true);
    }
}
