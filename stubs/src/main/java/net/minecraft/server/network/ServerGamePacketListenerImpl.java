// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

// A player's play connection: the host makes one at login (serverPlayer.f_8906_ = new ...(player)).
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    // send: the client level mirrors the server's entities, so packets to the client carry nothing
    // it lacks; they are dropped.
    public void m_9829_(Packet<?> packet) { }

    // Starting to dig is where Forge posts LeftClickBlock on the server.
    @Override public void handlePlayerAction(ServerboundPlayerActionPacket p) {
        if (p.getAction() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK)
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, p.getPos(), p.getDirection(), PlayerInteractEvent.LeftClickBlock.Action.START));
    }
}
