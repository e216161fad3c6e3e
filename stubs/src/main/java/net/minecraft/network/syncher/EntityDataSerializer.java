// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    final String name;
    EntityDataSerializer(String name) { this.name = name; }
}
