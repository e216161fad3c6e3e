// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.advancements;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Map<String, Criterion> criteria;

    public Advancement(ResourceLocation id, Map<String, Criterion> criteria) { this.id = id; this.criteria = criteria; }
    public Map<String, Criterion> m_138325_() { return criteria; }
    @Override public String toString() { return String.valueOf(id); }
}
