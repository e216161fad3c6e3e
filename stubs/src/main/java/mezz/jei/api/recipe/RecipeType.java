// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public record RecipeType<T>(ResourceLocation getUid, Class<? extends T> getRecipeClass) {
}
