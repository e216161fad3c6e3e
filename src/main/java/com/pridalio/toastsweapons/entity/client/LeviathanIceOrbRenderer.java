package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.LeviathanIceOrbEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@SuppressWarnings("removal")
public class LeviathanIceOrbRenderer extends EntityRenderer<LeviathanIceOrbEntity> {


    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/entity/ice_orb.png");

    public LeviathanIceOrbRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(LeviathanIceOrbEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        float t = e.f_19797_ + pt;
        // Subtle breathe pulse + slow spin.
        float pulse = 0.80F + 0.20F * Mth.m_14031_(t * 0.5F);
        // At 18 degrees per tick, the sprite makes one full turn every 20 ticks.
        float spin  = t * 18.0F;

        pose.m_85836_();
        pose.m_252781_(f_114476_.f_114358_.m_253121_());   // billboard: face camera
        // This is applied after the camera-facing rotation, so the spin turns the sprite within
        // the view plane.
        pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(spin)));
        // Additive + no depth: a bright glow that never occludes geometry.
        VertexConsumer vc = buf.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEX, true));

        // The orb is a layered glow built from the same sprite —
        // a big faint outer haze, a mid blue cloud, and a tight white-hot core.
        int a = (int)(255 * pulse);
        // At full pulse a is 255, which gives 178 for the mid layer and 89 for the haze.
        quad(vc, pose, 0.55F, a,        1.00F, 1.00F, 1.00F);  // bright white-hot core
        quad(vc, pose, 0.75F, (int)(a * 0.70F), 0.55F, 0.85F, 1.00F); // blue mid body
        quad(vc, pose, 1.15F, (int)(a * 0.35F), 0.45F, 0.75F, 1.00F); // faint outer haze

        pose.m_85849_();
        super.m_7392_(e, yaw, pt, pose, buf, light);
    }

    /** Draw one camera-facing (already billboarded) quad of the given size, alpha and colour. */
    private static void quad(VertexConsumer vc, PoseStack pose, float size, int a,
                             float r, float g, float b) {
        int full = 0x00F000F0;
        // h is half of size, so size is the full edge length. The haze quad is 1.15 across.
        float h = size * 0.5F;
        vertex(vc, pose, new Vector3f(-h, -h, 0), 0, 0, a, r, g, b, full);
        vertex(vc, pose, new Vector3f(-h,  h, 0), 0, 1, a, r, g, b, full);
        vertex(vc, pose, new Vector3f( h,  h, 0), 1, 1, a, r, g, b, full);
        vertex(vc, pose, new Vector3f( h, -h, 0), 1, 0, a, r, g, b, full);
    }

    private static void vertex(VertexConsumer vc, PoseStack pose, Vector3f pos, float u, float v,
                               int a, float r, float g, float b, int full) {
        // JOML's transformPosition writes into its receiver, so a copy is transformed and pos
        // stays as passed.
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(pos));
        // Colour floats become 0–255 ints here, so 0.55 gives 140.
        vc.m_5483_(p.x(), p.y(), p.z())
                .m_6122_((int)(r * 255), (int)(g * 255), (int)(b * 255), a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(full)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }

    @Override public ResourceLocation m_5478_(LeviathanIceOrbEntity e) { return TEX; }
}
