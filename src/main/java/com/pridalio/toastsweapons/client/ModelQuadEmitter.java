package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders a baked JSON model with FULL UVs but prevents adjacent pixels from
 * bleeding into each quad.
 *
 * <p>Each vertex's UV is clamped to lie a fixed fraction of a pixel inside THAT
 * QUAD's OWN uv extent, so every sample stays strictly inside the quad's own
 * texture patch regardless of how the quad's UVs happen to be oriented.
 */
@OnlyIn(Dist.CLIENT)
public final class ModelQuadEmitter {

    /** Inset from each edge of a quad's own uv extent, in pixels. */
    private static final float UV_INSET_PIXELS = 0.5F;

    private ModelQuadEmitter() {}

    public static void emit(VertexConsumer vc, PoseStack.Pose pose, BakedModel model,
                            float alpha, int light, int overlay, float texW, float texH) {
        // Uses white vertex colour: identical to the coloured overload with r = g = b = 1.
        emit(vc, pose, model, 1.0F, 1.0F, 1.0F, alpha, light, overlay, texW, texH);
    }

    public static void emit(VertexConsumer vc, PoseStack.Pose pose, BakedModel model,
                            float r, float g, float b, float alpha,
                            int light, int overlay, float texW, float texH) {
        // Reseeded to 42 before every face query, so the quads chosen for a face do not depend on
        // how many faces were queried before it.
        RandomSource random = RandomSource.m_216335_(42L);
        for (Direction side : Direction.values()) {
            random.m_188584_(42L);
            emitList(vc, pose, model.m_213637_(null, side, random), r, g, b, alpha, light, overlay, texW, texH);
        }
        random.m_188584_(42L);
        emitList(vc, pose, model.m_213637_(null, null, random), r, g, b, alpha, light, overlay, texW, texH);
    }

    private static void emitList(VertexConsumer vc, PoseStack.Pose pose, List<BakedQuad> quads,
                                 float r, float g, float b, float alpha,
                                 int light, int overlay, float texW, float texH) {
        for (BakedQuad quad : quads) {
            int[] v = quad.m_111303_();
            Direction side = quad.m_111306_();
            Vector3f normal = pose.m_252943_().transform(new Vector3f(
                    side == null ? 0.0F : side.m_122429_(),
                    side == null ? 1.0F : side.m_122430_(),
                    side == null ? 0.0F : side.m_122431_()));

            // This quad's own uv bounding box.
            float minU = Float.MAX_VALUE, maxU = -Float.MAX_VALUE;
            float minV = Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
            for (int i = 0; i + 7 < v.length; i += 8) {
                float u = Float.intBitsToFloat(v[i + 4]);
                float vv = Float.intBitsToFloat(v[i + 5]);
                minU = Math.min(minU, u); maxU = Math.max(maxU, u);
                minV = Math.min(minV, vv); maxV = Math.max(maxV, vv);
            }

            // Each vertex sampled just inside the quad's own boundary — clamped
            // against ITS OWN uv extent, so it can never reach a neighbour's texels.
            for (int i = 0; i + 7 < v.length; i += 8) {
                Vector4f pos = pose.m_252922_().transform(new Vector4f(
                        Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]),
                        Float.intBitsToFloat(v[i + 2]), 1.0F));
                // Clamping, unlike a proportional shrink, only moves uvs that lie within the inset
                // of an edge; interior uvs pass through unchanged.
                float u = nudge(Float.intBitsToFloat(v[i + 4]), minU, maxU, texW);
                float vv = nudge(Float.intBitsToFloat(v[i + 5]), minV, maxV, texH);
                vc.m_5483_(pos.x(), pos.y(), pos.z())
                        .m_85950_(r, g, b, alpha)
                        .m_7421_(u, vv)
                        .m_86008_(overlay)
                        .m_85969_(light)
                        .m_5601_(normal.x(), normal.y(), normal.z())
                        .m_5752_();
            }
        }
    }

    /**
     * Clamps a uv coordinate inside THIS quad's own extent, inset from each edge by
     * {@link #UV_INSET_PIXELS} of the extent divided by {@code size}.
     */
    private static float nudge(float coord, float min, float max, float size) {
        // inset = extent / size × 0.5. A uv extent of 0.25 with size 16 gives 0.0078125 per edge.
        // size must exceed 1 to keep min + inset below max - inset, and at 1 both bounds meet at
        // the centre. A zero extent gives zero inset, and the uv is kept as is.
        float inset = (max - min) / size * UV_INSET_PIXELS;
        return Mth.m_14036_(coord, min + inset, max - inset);
    }
}
