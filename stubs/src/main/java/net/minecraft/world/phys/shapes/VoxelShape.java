// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

// One box or nothing: the stand-in's blocks are full cubes or air.
public class VoxelShape {
    private final AABB box;

    public VoxelShape(AABB box) { this.box = box; }
    public boolean m_83281_() { return box == null; }
}
