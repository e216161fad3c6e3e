// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }
    public boolean m_60795_() { return block == Blocks.AIR; }
    // Every non-air block is a full cube at its position.
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return new VoxelShape(m_60795_() ? null : new AABB(pos)); }
    @Override public String toString() { return block.toString(); }
}
