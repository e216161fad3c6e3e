// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The mod's crafting recipes implement matches/assemble under their official names; the SRG entry points forward to them. */
public interface CraftingRecipe extends Recipe<CraftingContainer> {
    boolean matches(CraftingContainer container, Level level);

    ItemStack assemble(CraftingContainer container, RegistryAccess access);

    @Override default boolean m_5818_(CraftingContainer container, Level level) { return matches(container, level); }

    @Override default ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return assemble(container, access); }

    @Override default RecipeType<?> m_6671_() { return RecipeType.f_44107_; }

    CraftingBookCategory m_245232_();
}
