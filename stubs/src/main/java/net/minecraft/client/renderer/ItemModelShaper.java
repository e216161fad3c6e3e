// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemModelShaper {
    private final Map<Item, ModelResourceLocation> locations = new HashMap<>();
    // Named and keyed as in Forge's shaper (by the item's registry holder): the mod puts wrapped models in it by reflection.
    private final Map<Holder.Reference<Item>, BakedModel> models = new HashMap<>();
    private final ModelManager modelManager;

    public ItemModelShaper(ModelManager modelManager) { this.modelManager = modelManager; }

    public void m_109396_(Item item, ModelResourceLocation location) { locations.put(item, location); }

    /** The item's model: <item id>#inventory unless registered, from this cache, else from the model manager. */
    public BakedModel m_109406_(ItemStack stack) {
        ModelResourceLocation loc = locations.computeIfAbsent(stack.m_41720_(),
                item -> new ModelResourceLocation(ForgeRegistries.ITEMS.getKey(item), "inventory"));
        BakedModel model = models.get(ForgeRegistries.ITEMS.getDelegateOrThrow(stack.m_41720_()));
        return model != null ? model : modelManager.m_119422_(loc);
    }

    public ModelManager m_109393_() { return modelManager; }
}
