// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; setting it up runs its setup action, clearing its clear action. */
public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void m_110185_() { setup.run(); }
    public void m_110188_() { clear.run(); }

    @Override
    public String toString() { return f_110133_; }

    // Named by SRG as the mod reads them; the official names are in the comments.
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", RenderSystem::disableBlend, () -> {}); // NO_TRANSPARENCY
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> { // TRANSLUCENT_TRANSPARENCY
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }, () -> {
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    });
    protected static final ShaderStateShard f_173066_ = new ShaderStateShard("rendertype_entity_translucent"); // RENDERTYPE_ENTITY_TRANSLUCENT_SHADER
    protected static final ShaderStateShard f_234323_ = new ShaderStateShard("rendertype_entity_translucent_emissive"); // RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true); // COLOR_DEPTH_WRITE
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false); // COLOR_WRITE
    protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always"); // NO_DEPTH_TEST
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<="); // LEQUAL_DEPTH_TEST
    protected static final CullStateShard f_110110_ = new CullStateShard(false); // NO_CULL
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true); // LIGHTMAP
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true); // OVERLAY

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * Setting up a shader shard does nothing here, while the game binds the named shader.
         */
        public ShaderStateShard(String shader) { super("shader[" + shader + "]", () -> {}, () -> {}); }
    }

    /** Binding the texture looks it up in the resources (a missing one is reported). */
    public static class TextureStateShard extends RenderStateShard {
        final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Mipmap is ignored and blur only changes the name, while the game's setup also sets
            // the texture's filtering from both.
            super("texture[" + texture + (blur ? ",blur" : "") + "]", () -> RenderSystem.setShaderTexture(0, texture), () -> {});
            this.texture = texture;
        }
    }

    /**
     * This shard and the depth test, cull, lightmap and overlay shards below only carry a name;
     * their setup and clear do nothing, while the game's change the write masks, depth function,
     * culling, lightmap and overlay.
     */
    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask[color=" + color + ",depth=" + depth + "]", () -> {}, () -> {}); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) { super("depth_test[" + function + "]", () -> {}, () -> {}); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) { super("cull[" + cull + "]", () -> {}, () -> {}); }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap[" + lightmap + "]", () -> {}, () -> {}); }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay[" + overlay + "]", () -> {}, () -> {}); }
    }
}
