// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The server side of the play connection (ServerPlayer.connection implements it). */
public interface ServerGamePacketListener extends PacketListener {
    void handlePlayerAction(ServerboundPlayerActionPacket packet);
}
