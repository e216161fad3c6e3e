// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client side of the play connection (the client's packet listener implements it). */
public interface ClientGamePacketListener extends PacketListener {
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);
}
