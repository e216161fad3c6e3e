// Stand-in for Better Combat (Minecraft 1.20.1): only what toastsweapons uses; not the real mod.
package net.bettercombat.config;

/** Items whose id matches this regex get no Better Combat attacks. */
public class FallbackConfig {
    public String blacklist_item_id_regex = "pickaxe|farmersdelight.knife";
}
