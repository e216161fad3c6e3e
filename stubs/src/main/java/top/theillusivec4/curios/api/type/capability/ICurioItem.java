// Stand-in for the Curios API (Minecraft 1.20.1): only what toastsweapons uses; not the real library.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

/** Curio behaviour registered for an item. */
public interface ICurioItem {
    default boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }
    default boolean canUnequip(SlotContext slotContext, ItemStack stack) { return true; }
}
