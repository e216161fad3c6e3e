/*
 * Client renderer that draws an entity's display item at 1.5 times its size, turned about the
 * vertical axis to face along its velocity. Transforms are pushed and popped around the item draw,
 * so the base renderer afterwards runs untransformed.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.AnimaPollutingProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class AnimaPollutingProjectileRenderer extends EntityRenderer<AnimaPollutingProjectileEntity> {

    private final ItemRenderer itemRenderer;

    public AnimaPollutingProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(AnimaPollutingProjectileEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // With an empty item only the base renderer runs.
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        // Travel heading yaw in degrees.
        Vec3 vel = entity.m_20184_();
        // A squared speed of 0.001 is about 0.032 blocks per tick; below that, no yaw is applied
        // and the item keeps its default facing.
        if (vel.m_82556_() > 0.001) {
            float yRotDeg = (float) Math.toDegrees(-Math.atan2(vel.f_82481_, vel.f_82479_));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yRotDeg));
        }

        float scale = 1.5f;
        poseStack.m_85841_(scale, scale, scale);

        // Ground display mode with the entity id as seed keeps each entity's item rendering the
        // same from frame to frame.
        itemRenderer.m_269128_(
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
    public ResourceLocation m_5478_(AnimaPollutingProjectileEntity entity) {
        // Returns the block atlas, which the item renderer draws from.
        return InventoryMenu.f_39692_;
    }
}
