// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    /** Models asked for whose JSON the resources lack (they get the missing model); the host prints it. */
    public static final List<ResourceLocation> MISSING = new ArrayList<>();
    private final Map<ResourceLocation, BakedModel> bakedRegistry = new HashMap<>();
    private BakedModel missingModel;

    public ModelManager() {}

    /** Bakes each location from assets/<ns>/models/(item/ for "inventory")<path>.json. */
    public void bake(Collection<? extends ResourceLocation> locations) {
        for (ResourceLocation loc : locations) {
            BakedModel model = SimpleBakedModel.load(loc);
            if (model == null) {
                MISSING.add(loc);
                model = m_119409_();
            }
            bakedRegistry.put(loc, model);
        }
    }

    /** The baked models by location: the live map that ModelEvent.ModifyBakingResult hands out. */
    public Map<ResourceLocation, BakedModel> getModelRegistry() { return bakedRegistry; }

    // an unbaked location is drawn as the missing model, as in the game; it is recorded for the host
    // (the game's own "minecraft" models are not shipped with the stand-in and count as present)
    public BakedModel m_119422_(ModelResourceLocation location) {
        if (!bakedRegistry.containsKey(location) && !"minecraft".equals(location.m_135827_()) && !MISSING.contains(location)) MISSING.add(location);
        return bakedRegistry.getOrDefault(location, m_119409_());
    }

    public BakedModel m_119409_() {
        if (missingModel == null) missingModel = SimpleBakedModel.missing();
        return missingModel;
    }
}
