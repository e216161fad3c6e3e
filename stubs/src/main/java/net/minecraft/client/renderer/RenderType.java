// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> ENTITY_TYPES = new HashMap<>();
    private final VertexFormat.Mode mode;
    private ResourceLocation texture;

    /**
     * Only the name, mode and the two state runnables are kept. The format, buffer size, crumbling
     * and sort flags are dropped, while the game's RenderType keeps them and reads them back.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.mode = mode;
    }

    public VertexFormat.Mode mode() { return mode; }

    @Override
    public String toString() { return f_110133_ + (texture == null ? "" : "(" + texture + ")"); }

    // create: a type whose setup and clear run every shard of the state
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        RenderType t = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
        t.texture = state.texture;
        return t;
    }

    // One instance per name and texture, as the game memoizes them (callers compare by reference).
    private static RenderType entity(String name, ResourceLocation texture, boolean translucent) {
        // No shader shard is set here, unlike the game's entity types, each of which names its own
        // shader.
        return ENTITY_TYPES.computeIfAbsent(name + "|" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, translucent, CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(translucent ? f_110139_ : f_110134_)
                        .m_110661_(f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(true)));
    }

    public static RenderType m_110446_(ResourceLocation t) { return entity("entity_solid", t, false); }
    public static RenderType m_110452_(ResourceLocation t) { return entity("entity_cutout", t, false); }
    public static RenderType m_110443_(ResourceLocation t, boolean outline) { return entity("entity_cutout_no_cull" + (outline ? "" : "_no_outline"), t, false); }
    public static RenderType m_110458_(ResourceLocation t) { return m_110443_(t, true); }
    public static RenderType m_110470_(ResourceLocation t) { return entity("entity_translucent_cull", t, true); }
    public static RenderType m_110473_(ResourceLocation t) { return entity("entity_translucent", t, true); }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final ResourceLocation texture;

        private CompositeState(List<RenderStateShard> shards, ResourceLocation texture) {
            this.shards = shards;
            this.texture = texture;
        }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        /** Holds one shard of each kind; setting a kind again replaces it. */
        public static final class CompositeStateBuilder {
            private final Map<Class<?>, RenderStateShard> shards = new LinkedHashMap<>();
            private ResourceLocation texture;

            private CompositeStateBuilder set(RenderStateShard s) { shards.put(s.getClass(), s); return this; }

            public CompositeStateBuilder m_173292_(ShaderStateShard s) { return set(s); }
            public CompositeStateBuilder m_173290_(TextureStateShard s) { texture = s.texture; return set(s); }
            public CompositeStateBuilder m_110685_(TransparencyStateShard s) { return set(s); }
            public CompositeStateBuilder m_110661_(CullStateShard s) { return set(s); }
            public CompositeStateBuilder m_110671_(LightmapStateShard s) { return set(s); }
            public CompositeStateBuilder m_110677_(OverlayStateShard s) { return set(s); }
            public CompositeStateBuilder m_110663_(DepthTestStateShard s) { return set(s); }
            public CompositeStateBuilder m_110687_(WriteMaskStateShard s) { return set(s); }
            /**
             * The outline flag is ignored. In the game it decides whether the type has an outline
             * form.
             */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(new ArrayList<>(shards.values()), texture); }
        }
    }
}
