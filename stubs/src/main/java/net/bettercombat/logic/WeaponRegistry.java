// Stand-in for Better Combat (Minecraft 1.20.1): only what toastsweapons uses; not the real mod.
package net.bettercombat.logic;

import com.google.gson.Gson;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Weapon attribute entries by item id (here the attributes' JSON text), and their encoded form sent to clients. */
public class WeaponRegistry {
    public static final Map<ResourceLocation, String> containers = new LinkedHashMap<>();
    public static final Map<ResourceLocation, String> registrations = new LinkedHashMap<>();
    public static String encodedRegistrations = "{}";

    public static void encodeRegistry() {
        Map<String, String> out = new LinkedHashMap<>();
        registrations.forEach((k, v) -> out.put(k.toString(), v));
        encodedRegistrations = new Gson().toJson(out);
    }
}
