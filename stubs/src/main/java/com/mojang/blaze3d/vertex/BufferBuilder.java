// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package com.mojang.blaze3d.vertex;

/** Draws nothing: counts the vertices ended since the last reset (a vertex needs a position). */
public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private boolean hasPosition;
    private int[] defaultColor;

    public int vertexCount() { return vertices; }
    public void reset() { vertices = 0; hasPosition = false; }

    public VertexConsumer m_5483_(double x, double y, double z) { hasPosition = true; return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        if (defaultColor != null) throw new IllegalStateException("colour set while a default colour is in use");
        return this;
    }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public VertexConsumer m_86008_(int packedOverlay) { return this; }
    public VertexConsumer m_85969_(int packedLight) { return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    public void m_5752_() {
        if (!hasPosition) throw new IllegalStateException("vertex ended without a position");
        vertices++;
        hasPosition = false;
    }
    public void m_7404_(int r, int g, int b, int a) { defaultColor = new int[] {r, g, b, a}; }
    public void m_141991_() { defaultColor = null; }
}
