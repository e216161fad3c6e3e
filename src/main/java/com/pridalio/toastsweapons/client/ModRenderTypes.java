/*
 * Builds the mod's custom render types for glowing effects and keeps one instance per distinct set
 * of arguments. Each public factory makes a string key from its variant, texture and smooth flag,
 * then asks the shared cache; only on a miss does it assemble a CompositeState through the private
 * create helpers. The variants differ in shader shard, transparency (normal translucent or
 * additive), write mask and depth test. The five-argument create fills in a default depth test for
 * the variants that do not choose one.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ModRenderTypes extends RenderType {
    // Additive blending: source alpha added onto the destination.
    private static final RenderStateShard.TransparencyStateShard ADDITIVE_TRANSPARENCY =
            new RenderStateShard.TransparencyStateShard("toastsweapons_additive_transparency", () -> {
                // Colour is scaled by its alpha and added onto the frame, so overlapping glows
                // brighten; a texel with colour 0.8 and alpha 0.5 adds 0.4.
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            }, () -> {
                // Turns blending back off and restores the default blend function, so later render
                // types are not left drawing additively.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /**
     * Forwards every argument unchanged; subclassing RenderType is what gives this class access to
     * its protected shards and factory.
     */
    private ModRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
    
    // Simple cache to avoid recreating the same RenderType over and over
    private static final Map<String, RenderType> CACHE = new HashMap<>();

    /**
     * The factory runs only on a cache miss, so the key must encode every argument that changes
     * the result, or two different types would share one entry.
     */
    private static RenderType cached(String key, Supplier<RenderType> factory) {
        return CACHE.computeIfAbsent(key, k -> factory.get());
    }

    /**
     * Additive emissive entity rendering for elemental effects.
     */
    public static RenderType entityAdditiveEmissive(ResourceLocation texture) {
        // The key has no smooth part because this variant always samples its texture unblurred.
        return cached("additiveEmissive|" + texture, () -> create(
                "toastsweapons_entity_additive_emissive",
                f_234323_,
                new RenderStateShard.TextureStateShard(texture, false, false),
                ADDITIVE_TRANSPARENCY,
                f_110114_));
    }
    
    /**
     * Translucent rendering for the model ghosts, keeping the normal "over"
     * blend. {@code smooth} selects blurred texture sampling.
     */
    public static RenderType entityTranslucentNoDepth(ResourceLocation texture, boolean smooth) {
        // The smooth flag is part of both the key and the registered name, so the smooth and sharp
        // variants stay separate.
        return cached("translucentNoDepth|" + texture + "|" + smooth, () -> create(
                smooth ? "toastsweapons_entity_translucent_smooth_no_depth" : "toastsweapons_entity_translucent_no_depth",
                f_173066_,
                new RenderStateShard.TextureStateShard(texture, smooth, false),
                f_110139_,
                f_110115_));
    }
    /**
     * Delegates with smooth false, so it shares a cache entry with an explicit false call.
     */
    public static RenderType entityTranslucentNoDepth(ResourceLocation texture) {
        return entityTranslucentNoDepth(texture, false);
    }

    /**
     * Additive emissive rendering for the glow shell of the model ghosts.
     * {@code smooth} selects blurred texture sampling.
     */
    public static RenderType entityAdditiveEmissiveNoDepth(ResourceLocation texture, boolean smooth) {
        // Matches the translucent no-depth variant except for the shader and the additive
        // transparency.
        return cached("additiveEmissiveNoDepth|" + texture + "|" + smooth, () -> create(
                smooth ? "toastsweapons_entity_additive_emissive_smooth_no_depth" : "toastsweapons_entity_additive_emissive_no_depth",
                f_234323_,
                new RenderStateShard.TextureStateShard(texture, smooth, false),
                ADDITIVE_TRANSPARENCY,
                f_110115_));
    }
    public static RenderType entityAdditiveEmissiveNoDepth(ResourceLocation texture) {
        return entityAdditiveEmissiveNoDepth(texture, false);
    }

    /**
     * Additive overlay for elemental effects, with its own depth test state.
     * {@code smooth} selects blurred texture sampling.
     */
    public static RenderType entityAdditiveEmissiveOverlay(ResourceLocation texture, boolean smooth) {
        // This is the only factory that passes its own depth test, through the six-argument
        // create.
        return cached("additiveEmissiveOverlay|" + texture + "|" + smooth, () -> create(
                smooth ? "toastsweapons_entity_additive_emissive_overlay_smooth" : "toastsweapons_entity_additive_emissive_overlay",
                f_234323_,
                new RenderStateShard.TextureStateShard(texture, smooth, false),
                ADDITIVE_TRANSPARENCY,
                f_110115_,
                f_110111_));
    }
    
    /**
     * Supplies the default depth-test shard for the variants that do not choose one.
     */
    private static RenderType create(String name, ShaderStateShard shader, RenderStateShard.TextureStateShard texture, TransparencyStateShard transparency, WriteMaskStateShard writeMask) {
        return create(name, shader, texture, transparency, writeMask, f_110113_);
    }

    private static RenderType create(String name, ShaderStateShard shader, RenderStateShard.TextureStateShard texture, TransparencyStateShard transparency, WriteMaskStateShard writeMask, DepthTestStateShard depthTest) {
        // Every type built here shares the three fixed shards between transparency and depth test.
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(shader)
                .m_173290_(texture)                 // Use our texture
                .m_110685_(transparency)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110663_(depthTest)
                .m_110687_(writeMask)
                .m_110691_(true);
        
        // In quads mode each four vertices make one face; with sorting on upload off, the order in
        // which faces are emitted decides how translucent ones layer.
        return m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, true, false, state);
    }
}
