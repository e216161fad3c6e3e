/*
 * Draws a Leviathan Qi entity as one flat textured square, oriented by its heading and its
 * arcLateral vector. The draw method picks a heading and makes arcLateral perpendicular to it. It
 * builds an orthonormal frame from the pair, turns that frame into a rotation with basis, and
 * emits four corners through vertex using the rotated pose matrix. The square's size is read from
 * ToastsWeaponsConfig on each draw, so a changed radius shows on the next frame.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.LeviathanQiEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders the Leviathan Qi crescent as a single textured quad, drawn additive and emissive
 * without depth testing.
 *
 * <p>The quad lies in the plane spanned by the direction of travel and {@code arcLateral}.
 * Its half-size is the configured radius divided by {@link #TEX_CRESCENT_RADIUS_FRACTION},
 * so the crescent's outer edge reaches the configured radius in world space.</p>
 */
public class LeviathanQiRenderer extends EntityRenderer<LeviathanQiEntity> {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/entity/leviathan_qi.png");

    /**
     * Worked example: a configured radius of 2 gives half = 2 / (13/16) ≈ 2.46, so the square is
     * about 4.92 units on a side.
     */
    private static final float TEX_CRESCENT_RADIUS_FRACTION = 13f / 16f;
    /**
     * Alpha written into every corner's colour, with red, green and blue left at 1.
     */
    private static final float ALPHA = 0.9f;

    public LeviathanQiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(LeviathanQiEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float radius = ToastsWeaponsConfig.LEVIATHAN_AXE_QI_RADIUS.get().floatValue();
        float half = (radius / TEX_CRESCENT_RADIUS_FRACTION);

        Vec3 dir = entity.m_20184_();
        // When the m_20184_ vector is near zero by m_82556_ (below 1.0e-8), it gives no usable
        // heading, so one is built with Vec3.m_82498_ from m_146909_ and m_146908_ instead.
        if (dir.m_82556_() < 1.0e-8) {
            dir = Vec3.m_82498_(entity.m_146909_(), entity.m_146908_());
        }
        dir = dir.m_82541_();

        // Keep only the part of the lateral vector perpendicular to the travel direction.
        Vec3 lateral = entity.arcLateral();
        lateral = lateral.m_82546_(dir.m_82490_(lateral.m_82526_(dir)));
        // If arcLateral is zero or parallel to dir, the projection leaves almost nothing, and (1,
        // 0, 0) is used so the cross products below get a nonzero operand.
        if (lateral.m_82556_() < 1.0e-8) {
            lateral = new Vec3(1, 0, 0);
        }
        lateral = lateral.m_82541_();

        // Local x points against dir, and z is x × lateral. y = z × x, which for perpendicular
        // unit x and lateral equals lateral again. The square lies in local x-y, so it spans
        // travel and lateral, with z as its facing normal.
        Vec3 xAxis = dir.m_82490_(-1);
        Vec3 zAxis = xAxis.m_82537_(lateral).m_82541_();
        Vec3 yAxis = zAxis.m_82537_(xAxis).m_82541_();

        poseStack.m_85836_();
        poseStack.m_252781_(basis(xAxis, yAxis, zAxis));

        Vec3 normal = zAxis;
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // The render type carries TEX, so the texture reported by m_5478_ is not what gets drawn
        // here.
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEX, true));

        // Corners go around the square with u following local x and v following local y. Since
        // local x is -dir, the u = 0 edge sits ahead along dir and the u = 1 edge trails behind.
        vertex(vc, m, -half, -half, 0, 0, ALPHA, normal);
        vertex(vc, m, -half,  half, 0, 1, ALPHA, normal);
        vertex(vc,  m,  half,  half, 1, 1, ALPHA, normal);
        vertex(vc,  m,  half, -half, 1, 0, ALPHA, normal);

        // Restores the stack before the base class call so the crescent's rotation does not carry
        // into it.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Builds a rotation whose matrix columns are the given orthonormal axes x, y, z.
     */
    private static Quaternionf basis(Vec3 x, Vec3 y, Vec3 z) {
        // The three vectors become matrix columns, and setFromNormalized expects a pure rotation,
        // so they must be unit length and mutually perpendicular.
        return new Quaternionf().setFromNormalized(new Matrix3f(
                new Vector3f((float) x.f_82479_, (float) x.f_82480_, (float) x.f_82481_),
                new Vector3f((float) y.f_82479_, (float) y.f_82480_, (float) y.f_82481_),
                new Vector3f((float) z.f_82479_, (float) z.f_82480_, (float) z.f_82481_)
        ));
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float u, float v,
                               float alpha, Vec3 normal) {
        // Each corner is transformed here by the pose matrix m, with local z fixed at 0 so all
        // four lie in the local x-y plane; the normal is written as passed in.
        Vector4f p = m.transform(new Vector4f(x, y, 0, 1));
        vc.m_5483_(p.x(), p.y(), p.z())
                .m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(LeviathanQiEntity entity) {
        // Returns InventoryMenu.f_39692_; the square binds TEX itself through its render type.
        return InventoryMenu.f_39692_;
    }
}
