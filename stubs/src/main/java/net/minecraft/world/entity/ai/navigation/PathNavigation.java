// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity.ai.navigation;

// Stand-in mobs walk no paths, so there is never a path to stop.
public class PathNavigation {
    public void m_26573_() { }
}
