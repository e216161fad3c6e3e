// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Posted by ServerLifecycleHooks.handleServerAboutToStart. */
public class ServerAboutToStartEvent extends Event {
    private final MinecraftServer server;
    public ServerAboutToStartEvent(MinecraftServer server) { this.server = server; }
    public MinecraftServer getServer() { return server; }
}
