// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

// A tag's members are the ids listed in data/<ns>/tags/<kind>/<path>.json on the class path
// ("#ns:path" entries pull in another tag). The host tells, per kind ("items", "fluids"), how an
// id becomes an object (e.g. the item registry), so membership follows the data.
public final class TagKey<T> {
    private static final Map<String, Function<ResourceLocation, ?>> LOOKUPS = new HashMap<>();
    private final String kind;
    private final ResourceLocation location;
    private List<ResourceLocation> ids;

    TagKey(String kind, ResourceLocation location) { this.kind = kind; this.location = location; }

    public static void bindLookup(String kind, Function<ResourceLocation, ?> lookup) { LOOKUPS.put(kind, lookup); }

    public boolean contains(T value) {
        Function<ResourceLocation, ?> lookup = LOOKUPS.get(kind);
        if (lookup == null || value == null) return false;
        if (ids == null) ids = read(kind, location, new ArrayList<>());
        for (ResourceLocation id : ids) if (value.equals(lookup.apply(id))) return true;
        return false;
    }
    private static List<ResourceLocation> read(String kind, ResourceLocation tag, List<ResourceLocation> out) {
        String path = "data/" + tag.m_135827_() + "/tags/" + kind + "/" + tag.m_135815_() + ".json";
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return out;
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                String s = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (s.startsWith("#")) read(kind, ResourceLocation.m_135820_(s.substring(1)), out);
                else out.add(ResourceLocation.m_135820_(s));
            }
            return out;
        } catch (Exception ex) {
            throw new IllegalStateException("Bad tag " + path, ex);
        }
    }
    @Override public String toString() { return "TagKey[" + kind + " / " + location + "]"; }
}
