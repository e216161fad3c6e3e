// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);

    // What JEI does with the registration here: it records the recipes by category.
    class Recorder implements IRecipeRegistration {
        public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
            recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
        }
    }
}
