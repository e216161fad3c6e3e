// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import net.minecraft.world.inventory.InventoryMenu;

public class Sheets {
    // translucentCullBlockSheet
    public static RenderType m_110791_() { return RenderType.m_110470_(InventoryMenu.f_39692_); }
}
