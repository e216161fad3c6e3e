// Stand-in for Better Combat (Minecraft 1.20.1): only what toastsweapons uses; not the real mod.
package net.bettercombat;

import net.bettercombat.config.ConfigManager;
import net.bettercombat.config.FallbackConfig;

public class BetterCombat {
    /** config/bettercombat/fallback_compatibility.json, read when this class loads. */
    public static ConfigManager<FallbackConfig> fallbackConfig = new ConfigManager<>("fallback_compatibility", new FallbackConfig(), FallbackConfig.class);

    static { fallbackConfig.refresh(); }
}
