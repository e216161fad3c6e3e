// Stand-in for the Curios API (Minecraft 1.20.1): only what toastsweapons uses; not the real library.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {}
