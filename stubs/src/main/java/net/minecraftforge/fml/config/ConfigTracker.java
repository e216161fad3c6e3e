// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    public void trackConfig(ModConfig config) { configs.add(config); }
    public List<ModConfig> configs() { return configs; }

    /** As Forge loads a mod's configs: read basePath/fileName (created with defaults when missing), fix bad values, save. */
    public void loadConfigs(ModConfig.Type type, Path basePath) {
        for (ModConfig c : configs) if (c.getType() == type) c.getSpec().load(basePath.resolve(c.getFileName()));
    }
}
