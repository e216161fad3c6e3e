// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * Looks textures up in the resources on the classpath (assets/<ns>/<path>). A missing one is
 * recorded in MISSING (once) for the host to print. The game's own "minecraft" textures are not
 * shipped with the stand-in and count as present.
 */
public class TextureManager {
    public static final List<ResourceLocation> MISSING = new ArrayList<>();
    private static final Map<ResourceLocation, Boolean> KNOWN = new HashMap<>();

    public static boolean exists(ResourceLocation texture) {
        return KNOWN.computeIfAbsent(texture, t -> {
            boolean ok = "minecraft".equals(t.m_135827_()) || TextureManager.class.getClassLoader()
                    .getResource("assets/" + t.m_135827_() + "/" + t.m_135815_()) != null;
            if (!ok) MISSING.add(t);
            return ok;
        });
    }
}
