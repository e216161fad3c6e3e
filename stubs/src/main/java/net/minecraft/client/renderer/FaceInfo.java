// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import net.minecraft.core.Direction;

/** The four corners of a box face in drawing order (top-left, bottom-left, bottom-right, top-right, seen from outside). */
public final class FaceInfo {
    // per corner: take max (1) or min (0) of x, y, z; in Direction order DOWN, UP, NORTH, SOUTH, WEST, EAST
    private static final String[] CORNERS = {"001000100101", "010011111110", "110100000010", "011001101111", "010000001011", "111101100110"};

    public static float[][] corners(Direction side, float[] min, float[] max) {
        String c = CORNERS[side.ordinal()];
        float[][] out = new float[4][3];
        for (int i = 0; i < 12; i++) out[i / 3][i % 3] = c.charAt(i) == '1' ? max[i % 3] : min[i % 3];
        return out;
    }
}
