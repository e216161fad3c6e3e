// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    // Posted when the local player leaves the world (Minecraft#clearLevel).
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
