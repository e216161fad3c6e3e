// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** The mods this host has: the game, Forge, the mod and the three it works with. */
    private final Set<String> loaded = Set.of("minecraft", "forge", "toastsweapons", "curios", "jei", "bettercombat");

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
