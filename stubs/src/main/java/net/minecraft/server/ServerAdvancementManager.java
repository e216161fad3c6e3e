// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;

// Advancements are read from the data on the class path, data/<ns>/advancements/<path>.json,
// when first asked for; a missing file, or one whose Forge conditions fail, means no such advancement.
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> loaded = new HashMap<>();

    @Nullable public Advancement m_136041_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, ServerAdvancementManager::read).orElse(null);
    }
    private static Optional<Advancement> read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Forge loads an advancement only when its "conditions" hold
            if (!net.minecraftforge.common.crafting.CraftingHelper.processConditions(json, "conditions", null)) return Optional.empty();
            Map<String, Criterion> criteria = new LinkedHashMap<>();
            if (json.has("criteria")) json.getAsJsonObject("criteria").entrySet().forEach(e -> criteria.put(e.getKey(),
                    new Criterion(e.getValue().getAsJsonObject().has("trigger") ? e.getValue().getAsJsonObject().get("trigger").getAsString() : "")));
            return Optional.of(new Advancement(id, criteria));
        } catch (Exception e) {
            throw new IllegalStateException("Bad advancement " + path, e);
        }
    }
}
