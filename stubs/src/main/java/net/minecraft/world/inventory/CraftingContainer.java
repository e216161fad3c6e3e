// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** Slots are numbered row by row: x + y * width. */
public interface CraftingContainer extends Container {
    int m_39347_();

    int m_39346_();
}
