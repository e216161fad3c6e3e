/*
 * Client renderer that draws an entity's display item at 1.5 times its size, turned to face its
 * direction of travel and spinning steadily about its horizontal axis. The heading is taken from
 * the position change since the previous tick, or from the velocity when the entity has barely
 * moved. All transforms are pushed and popped around the item draw, so the base renderer
 * afterwards runs untransformed.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.AdamSmasherProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class AdamSmasherProjectileRenderer extends EntityRenderer<AdamSmasherProjectileEntity> {
    private final ItemRenderer itemRenderer;

    public AdamSmasherProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(AdamSmasherProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // With an empty item only the base renderer runs, so nothing of the item is drawn.
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        // Use the actual movement since last tick; fall back to velocity when nearly still.
        double dx = entity.m_20185_() - entity.f_19790_;
        double dz = entity.m_20189_() - entity.f_19792_;
        // A squared change under 1.0e-6 is under 0.001 blocks; the yaw from such a tiny step would
        // jitter, so the velocity is used instead.
        if (dx * dx + dz * dz < 1.0e-6) {
            Vec3 delta = entity.m_20184_();
            dx = delta.f_82479_;
            dz = delta.f_82481_;
        }
        if (dx * dx + dz * dz > 1.0e-6) {
            // atan2 is negated to turn the XZ heading into a rotation about the vertical axis;
            // when both sources are near zero, no yaw is applied.
            float yRot = (float) Math.toDegrees(-Math.atan2(dz, dx));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yRot));
        }

        // Spin around a pivot slightly above the origin.
        float spin = ((float) entity.f_19797_ + partialTick) * 30f;
        // Translating up, rotating, then translating back by the same 0.09375 makes the spin pivot
        // at that height instead of at the entity origin.
        poseStack.m_85837_(0.0, 0.09375, 0.0);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        poseStack.m_85837_(0.0, -0.09375, 0.0);

        poseStack.m_85841_(1.5f, 1.5f, 1.5f);

        // The item is drawn in ground display mode, and the entity id serves as the seed so each
        // projectile renders the same way every frame.
        this.itemRenderer.m_269128_(
                entity.getItem(),
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack,
                buffer,
                entity.m_9236_(),
                entity.m_19879_()
        );

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AdamSmasherProjectileEntity entity) {
        // Returns the block atlas, which the item renderer draws from.
        return InventoryMenu.f_39692_;
    }
}
