// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

// The client's connection to the in-process server: it knows the player the server runs for this
// client, and hands the packets the client sends to `server` (set by the host).
public class ClientPacketListener {
    public final ServerPlayer serverPlayer;
    public final List<Packet<?>> sent = new ArrayList<>();
    public Consumer<Packet<?>> server = p -> { };

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    public void m_104955_(Packet<?> packet) {
        sent.add(packet);
        server.accept(packet);
    }
}
