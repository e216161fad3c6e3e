package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.LeviathanFrostGeyserEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;
import org.joml.Vector4f;

/** Full-bright ice column that erupts at the geyser centre and fades out,
 *  drawn as two crossed vertical quads. */
public class LeviathanFrostGeyserRenderer extends EntityRenderer<LeviathanFrostGeyserEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/entity/frost_geyser.png");

    /** Final column height in blocks, reached 12 ticks in. */
    private static final float MAX_HEIGHT = 5.0f;
    /**
     * Quad width in blocks.
     */
    private static final float WIDTH = 1.3f;
    private static final float R = 0.55f, G = 0.85f, B = 1.0f;

    public LeviathanFrostGeyserRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation m_5478_(LeviathanFrostGeyserEntity entity) { return TEXTURE; }

    @Override
    public void m_7392_(LeviathanFrostGeyserEntity entity, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int light) {
        // Over 12 ticks the column eases up to MAX_HEIGHT while fading out linearly.
        float ageF = entity.f_19797_ + partialTicks;
        // At age 6, t is 0.5, growT is 0.75, height is 3.75 and fade is 0.5.
        float t = Mth.m_14036_(ageF / LeviathanFrostGeyserEntity.LIFETIME_TICKS, 0.0f, 1.0f);
        float growT = 1.0f - (1.0f - t) * (1.0f - t);          // ease-out quad
        float height = MAX_HEIGHT * growT;
        float fade = 1.0f - t;                                   // fades linearly over the whole 12 ticks
        // Draws nothing at age 0, where height is 0, or once 12 ticks have passed and fade reaches
        // 0.
        if (height < 0.05f || fade < 0.02f) return;

        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEXTURE, true));
        // For example, fade 0.5 gives alpha 114.
        int a = Math.max(1, (int) (0.9f * fade * 255f));

        // Two crossed quads — 90° apart, each running Y-up, so the column reads from any
        // horizontal angle.
        for (int i = 0; i < 2; i++) {
            // The two quads sit at 0° and 90°.
            float rot = i * 1.5707964F;
            Vector3f u = new Vector3f(Mth.m_14089_(rot), 0, Mth.m_14031_(rot));
            // u turned 90° in the horizontal plane, used as the quad normal.
            Vector3f v = new Vector3f(-u.z(), 0, u.x());   // horizontal perpendicular
            drawColumnQuad(vc, pose, u, v, height, a);
        }
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    /** Vertical quad spanning u with normal v; texture V runs from 0 at the top to 1 at the bottom. */
    private static void drawColumnQuad(VertexConsumer vc, PoseStack pose,
                                       Vector3f u, Vector3f v, float height, int a) {
        PoseStack.Pose pp = pose.m_85850_();
        float halfW = WIDTH * 0.5f;
        // The normal goes through the pose's normal matrix, not the position matrix.
        Vector3f n = pp.m_252943_().transform(new Vector3f(v.x(), v.y(), v.z()));
        // Quad corners in local space; y axis is the column's up direction.
        vertex(vc, pp, n, u, -halfW, 0,        0, 1, a);
        vertex(vc, pp, n, u,  halfW, 0,        1, 1, a);
        vertex(vc, pp, n, u,  halfW, height,   1, 0, a);
        vertex(vc, pp, n, u, -halfW, height,   0, 0, a);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vector3f n,
                               Vector3f u, float along, float up, float texU, float texV, int a) {
        // w = 1 so the pose translation applies. Corners lie along u at height up.
        Vector4f p = pose.m_252922_().transform(new Vector4f(u.x() * along, up, u.z() * along, 1));
        // Alpha is passed as a 0–1 float here, where the beam uses 0–255 ints.
        vc.m_5483_(p.x(), p.y(), p.z()).m_85950_(R, G, B, a / 255f).m_7421_(texU, texV)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(n.x(), n.y(), n.z()).m_5752_();
    }
}
