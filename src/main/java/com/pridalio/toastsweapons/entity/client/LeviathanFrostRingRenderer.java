/*
 * Draws an expanding, fading frost ring as two flat textured squares lying just above the entity's
 * origin, using an additive, emissive, no-depth render type. The render method turns age plus
 * partial tick into progress over the entity's lifetime. Each square's radius grows on an ease-out
 * curve while its alpha falls. drawRing lifts the pose, writes four vertices through vertex and
 * restores the pose.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.LeviathanFrostRingEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;
import org.joml.Vector4f;

@SuppressWarnings("removal")
public class LeviathanFrostRingRenderer extends EntityRenderer<LeviathanFrostRingEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/entity/frost_ring.png");

    private static final float MAIN_MAX_RADIUS = 5.5F;
    private static final float INNER_MAX_RADIUS = 3.2F;
    private static final float GROUND_OFFSET = 0.12F;

    private static final float R = 0.55F;
    private static final float G = 0.85F;
    private static final float B = 1.0F;

    public LeviathanFrostRingRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(LeviathanFrostRingEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(LeviathanFrostRingEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        // Progress t is clamped to 0..1, so frames past the lifetime keep t at 1, where fade is 0.
        float t = Mth.m_14036_((entity.f_19797_ + partialTick) / LeviathanFrostRingEntity.LIFETIME_TICKS, 0.0F, 1.0F);

        // Ease-out: at t = 0.5 the radius is already 75% of its maximum.
        float ease = 1.0F - (1.0F - t) * (1.0F - t);
        float fade = 1.0F - t;

        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEXTURE, true));

        drawRing(vc, pose, MAIN_MAX_RADIUS * ease, 0.9F * fade);

        // The inner ring lags: t2 stays 0 until t ≈ 0.115 and reaches 1 at t ≈ 0.885.
        float t2 = Mth.m_14036_(t * 1.3F - 0.15F, 0.0F, 1.0F);
        float ease2 = 1.0F - (1.0F - t2) * (1.0F - t2);
        // fade2 stays at 1 until t ≈ 0.286, so the inner ring keeps full alpha longer than the
        // outer one.
        float fade2 = Mth.m_14036_(fade * 1.4F, 0.0F, 1.0F);

        drawRing(vc, pose, INNER_MAX_RADIUS * ease2, 0.65F * fade2);

        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }

    private static void drawRing(VertexConsumer vc, PoseStack pose, float radius, float alpha) {
        // Returning before the push keeps pushes and pops paired.
        if (radius < 0.05F || alpha < 0.02F) {
            return;
        }

        pose.m_85836_();
        pose.m_252880_(0.0F, GROUND_OFFSET, 0.0F);

        PoseStack.Pose p = pose.m_85850_();
        Vector3f normal = p.m_252943_().transform(new Vector3f(0.0F, 1.0F, 0.0F));

        // For example, alpha 0.5 gives 127; the floor of 1 keeps any drawn ring from being fully
        // transparent.
        int a = Math.max(1, (int) (alpha * 255.0F));
        // Packed full block and sky light, so the ring ignores world lighting.
        int lightFull = 0x00F000F0;
        vertex(vc, p, normal, -radius, -radius, 0.0F, 1.0F, a, lightFull);
        vertex(vc, p, normal, radius, -radius, 1.0F, 1.0F, a, lightFull);
        vertex(vc, p, normal, radius, radius, 1.0F, 0.0F, a, lightFull);
        vertex(vc, p, normal, -radius, radius, 0.0F, 0.0F, a, lightFull);

        pose.m_85849_();
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vector3f normal, float x, float z, float u, float v, int a, int light) {
        // Corners sit at local y = 0 and end up GROUND_OFFSET above the entity.
        Vector4f pos = pose.m_252922_().transform(new Vector4f(x, 0.0F, z, 1.0F));
        vc.m_5483_(pos.x(), pos.y(), pos.z()).m_85950_(R, G, B, a / 255.0F).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(normal.x(), normal.y(), normal.z()).m_5752_();
    }
}
