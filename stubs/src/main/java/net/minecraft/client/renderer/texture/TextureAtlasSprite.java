// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite of an atlas. Nothing is stitched, so a sprite spans its whole atlas (u, v 0..1). */
public class TextureAtlasSprite {
    private final float u0 = 0F, u1 = 1F, v0 = 0F, v1 = 1F;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        TextureManager.exists(new ResourceLocation(name.m_135827_(), "textures/" + name.m_135815_() + ".png"));
    }

    public float m_118409_() { return u0; }
    public float m_118410_() { return u1; }
    public float m_118411_() { return v0; }
    public float m_118412_() { return v1; }

    // 1.20.1: u and v are in sprite pixels, 0..16
    public float m_118367_(double u) { return u0 + (u1 - u0) * (float) u / 16F; }
    public float m_118393_(double v) { return v0 + (v1 - v0) * (float) v / 16F; }
}
