/*
 * Renders the knife projectile as its item stack at 1.5 times size, turned to its horizontal
 * heading. Heading comes from the position change since the last tick, or from velocity when that
 * change is too small; if both are too small, no yaw is applied. An empty stack only runs the base
 * renderer. The pose is pushed before the transforms and popped before the base call.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.HeavensKnifeProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class HeavensKnifeProjectileRenderer extends EntityRenderer<HeavensKnifeProjectileEntity> {

    private final ItemRenderer itemRenderer;

    public HeavensKnifeProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(HeavensKnifeProjectileEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack itemStack = entity.getItem();
        if (itemStack.m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        double dx = entity.m_20185_() - entity.f_19790_;
        double dz = entity.m_20189_() - entity.f_19792_;
        double lenSq = dx * dx + dz * dz;
        // The squared threshold 1e-4 means a horizontal move of about 0.01 blocks since the last
        // tick is needed to use the position delta.
        if (lenSq > 1.0e-4) {
            // The negated atan2 maps the X/Z heading to a Y rotation; dx=0, dz=0.3 gives -90
            // degrees.
            float yaw = (float) Math.toDegrees(-Math.atan2(dz, dx));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        } else {
            Vec3 v = entity.m_20184_();
            // The velocity fallback uses the full 3D squared length with threshold 1e-3, so purely
            // vertical motion can pass it while the X/Z heading is near zero.
            if (v.m_82556_() > 1.0e-3) {
                float yaw = (float) Math.toDegrees(-Math.atan2(v.f_82481_, v.f_82479_));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            }
        }

        // The scale comes after the yaw, so it enlarges the item in its turned frame.
        poseStack.m_85841_(1.5f, 1.5f, 1.5f);

        itemRenderer.m_269128_(
                itemStack,
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_()
        );

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HeavensKnifeProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
