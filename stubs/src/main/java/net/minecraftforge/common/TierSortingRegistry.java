// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;

/** Tool tiers in order, weakest first; a mod tier goes right after the last of its "after" tiers. */
public class TierSortingRegistry {
    private static final List<Tier> SORTED = new ArrayList<>(Arrays.asList(Tiers.values()));
    private static final Map<ResourceLocation, Tier> BY_NAME = new HashMap<>();

    public static Tier registerTier(Tier tier, ResourceLocation name, List<Object> after, List<Object> before) {
        if (BY_NAME.putIfAbsent(name, tier) != null) throw new IllegalStateException("Duplicate tier name " + name);
        int at = 0;
        for (Object o : after) at = Math.max(at, SORTED.indexOf(o instanceof ResourceLocation r ? BY_NAME.get(r) : o) + 1);
        int limit = SORTED.size();
        for (Object o : before) { int i = SORTED.indexOf(o instanceof ResourceLocation r ? BY_NAME.get(r) : o); if (i >= 0) limit = Math.min(limit, i); }
        SORTED.add(after.isEmpty() ? limit : Math.min(at, limit), tier);
        return tier;
    }
}
