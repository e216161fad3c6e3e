/*
 * Client renderer that draws an entity's display item at 1.5 times its size with one of two
 * orientations chosen by the entity's spirit slayer flag. In that mode the item is turned to the
 * velocity heading and tilted by the climb angle, and otherwise it holds the yaw recorded at
 * spawn. Transforms are pushed and popped around the item draw, so the base renderer afterwards
 * runs untransformed.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.AnimaPollutionProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class AnimaPollutionProjectileRenderer extends EntityRenderer<AnimaPollutionProjectileEntity> {

    private final ItemRenderer itemRenderer;

    public AnimaPollutionProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(AnimaPollutionProjectileEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        // With an empty item only the base renderer runs.
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        if (entity.isSpiritSlayer()) {
            // Spirit slayer mode: orient to the velocity direction.
            Vec3 vel = entity.m_20184_();
            // Below a squared speed of 0.001 neither yaw nor tilt is applied, so a stopped
            // projectile keeps its default facing.
            if (vel.m_82556_() > 0.001) {
                float yRotDeg = (float) Math.toDegrees(-Math.atan2(vel.f_82481_, vel.f_82479_));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yRotDeg));

                // Tilt around Z from horizontal speed against vertical speed.
                double horizSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
                // Tilt examples: falling straight down gives atan2(0, positive) = 0 degrees, flat
                // flight gives 90 degrees, and rising straight up gives 180 degrees.
                float  xRotDeg    = (float) Math.toDegrees(Math.atan2(horizSpeed, -vel.f_82480_));
                // The tilt is applied after the yaw, so it rotates within the already-turned frame
                // and leans the item along its own heading.
                poseStack.m_252781_(Axis.f_252403_.m_252977_(xRotDeg));
            }
        } else {
            float yawDeg = entity.getSpawnYaw();
            // The spawn yaw is negated so that, in non-slayer mode, the item keeps the facing it
            // had at launch regardless of later velocity.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yawDeg));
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
    public ResourceLocation m_5478_(AnimaPollutionProjectileEntity entity) {
        // Returns the block atlas, which the item renderer draws from.
        return InventoryMenu.f_39692_;
    }
}
