// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerRecipes(IRecipeRegistration registration) { }
}
