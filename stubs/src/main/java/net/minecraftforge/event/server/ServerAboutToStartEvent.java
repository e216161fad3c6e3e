// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted by ServerLifecycleHooks.handleServerAboutToStart. */
public class ServerAboutToStartEvent extends Event {
    public ServerAboutToStartEvent() { }
}
