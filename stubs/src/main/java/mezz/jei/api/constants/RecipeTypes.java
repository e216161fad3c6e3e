// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.SmithingRecipe;

public final class RecipeTypes {
    public static final RecipeType<SmithingRecipe> SMITHING =
            new RecipeType<>(new ResourceLocation("minecraft", "smithing"), SmithingRecipe.class);

    private RecipeTypes() { }
}
