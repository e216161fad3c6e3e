/*
 * Draws a Starry sub-projectile's item stack with the same steps as the main Starry renderer: a
 * yaw toward the horizontal heading of m_20184_, a 30 degree per tick spin about a pivot at (0,
 * 0.09375, 0), and a 1.5 scale. The item's normal model is used. An empty stack leaves only the
 * base class output.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.StarrySubProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class StarrySubProjectileRenderer extends EntityRenderer<StarrySubProjectileEntity> {

    private final ItemRenderer itemRenderer;

    public StarrySubProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(StarrySubProjectileEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returning here before the push keeps the stack balanced, and nothing but the base class
        // draws.
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        // Orient the item to match the velocity direction.
        Vec3 v = entity.m_20184_();
        // Example: v = (1, 0, 1) gives -atan2(1, 1) = -45 degrees; below the 1.0e-3 threshold no
        // yaw is applied.
        if (v.m_82556_() > 1.0e-3) {
            float yaw = (float) Math.toDegrees(-Math.atan2(v.f_82481_, v.f_82479_));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        }

        // Spin around local Z, pivoting around (0, 0.09375, 0).
        float spin = (entity.f_19797_ + partialTick) * 30f;
        // The translations surround the rotation so it turns about the pivot; with the 1.5 scale
        // after them, the model point held fixed is y = 0.0625.
        poseStack.m_85837_(0, 0.09375, 0);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        poseStack.m_85837_(0, -0.09375, 0);

        poseStack.m_85841_(1.5f, 1.5f, 1.5f);

        itemRenderer.m_269128_(entity.getItem(), ItemDisplayContext.GROUND, packedLight,
                OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(StarrySubProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
