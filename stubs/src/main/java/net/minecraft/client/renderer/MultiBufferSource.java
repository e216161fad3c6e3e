// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /**
     * One counting buffer per RenderType. Ending a batch "draws" it: the type's state is set up
     * and cleared and its vertices are added to DRAWN, so a frame can be checked.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();
        public final List<String> errors = new ArrayList<>();
        /** Vertices added in the frame by each entity type's renderer, level stage and the hands. */
        public final Map<String, Integer> drawnBy = new LinkedHashMap<>();

        public BufferSource() {}

        @Override
        public VertexConsumer m_6299_(RenderType type) { return building.computeIfAbsent(type, t -> new BufferBuilder()); }

        /** Every vertex ended so far, drawn or still building. */
        public int vertices() {
            int n = 0;
            for (int v : drawn.values()) n += v;
            for (BufferBuilder b : building.values()) n += b.vertexCount();
            return n;
        }

        public void m_109911_() { for (RenderType t : new ArrayList<>(building.keySet())) m_109912_(t); }

        public void m_109912_(RenderType type) {
            BufferBuilder b = building.remove(type);
            if (b == null || b.vertexCount() == 0) return;
            if (b.vertexCount() % type.mode().primitiveLength != 0)
                errors.add(type + ": " + b.vertexCount() + " vertices is no whole number of " + type.mode());
            type.m_110185_();
            drawn.merge(type, b.vertexCount(), Integer::sum);
            type.m_110188_();
        }
    }
}
