// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A game packet; in-process delivery hands the object to the receiving listener. */
public interface Packet<T extends PacketListener> {
    /** handle */
    void m_5797_(T handler);
}
