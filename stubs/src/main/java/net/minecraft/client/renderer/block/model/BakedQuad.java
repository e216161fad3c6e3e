// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Four vertices of 8 ints each: x, y, z (float bits), colour, u, v (float bits), light, normal. */
public class BakedQuad {
    protected final int[] f_111292_;
    protected final Direction f_111294_;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        f_111292_ = vertices;
        f_111294_ = direction;
    }

    public int[] m_111303_() { return f_111292_; }
    public Direction m_111306_() { return f_111294_; }
}
