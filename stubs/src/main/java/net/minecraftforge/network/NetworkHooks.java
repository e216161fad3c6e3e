// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The client level mirrors the server's entity list, so the spawn packet has nothing to do on arrival. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return handler -> {};
    }
}
