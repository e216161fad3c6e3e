// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network;

/** The receiving end of packets (one per side of a connection). */
public interface PacketListener {}
