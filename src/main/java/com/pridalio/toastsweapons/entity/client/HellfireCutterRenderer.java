/*
 * Renders the cutter projectile as its item stack, turned to its horizontal velocity and spun
 * continuously about its local Z axis at 1.5 times size. An empty stack only runs the base
 * renderer. The pose is pushed, rotated for yaw then spin, scaled, used for the item draw and
 * popped before the base call.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.HellfireCutterProjectileEntity;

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

public class HellfireCutterRenderer extends EntityRenderer<HellfireCutterProjectileEntity> {

    private final ItemRenderer itemRenderer;

    public HellfireCutterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(HellfireCutterProjectileEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack itemStack = entity.getItem();
        if (itemStack.m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        Vec3 v = entity.m_20184_();
        // Heading comes only from velocity, not the position change; a squared length of 1e-3 or
        // less leaves the yaw out and only the spin applies.
        if (v.m_82556_() > 1.0e-3) {
            float yaw = (float) Math.toDegrees(-Math.atan2(v.f_82481_, v.f_82479_));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        }

        // The spin grows 30 degrees per tick, so a full turn takes 12 ticks; tick 12 with
        // partialTick 0.5 gives 375 degrees. The partial tick smooths the turn between ticks.
        float spin = ((entity.f_19797_ + partialTick) * 30f);
        // Applied after the yaw, so the spin axis is the Z axis of the already-turned frame.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));

        poseStack.m_85841_(1.5f, 1.5f, 1.5f);

        itemRenderer.m_269128_(
                itemStack,
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_()
        );

        // Popping before the base call hands the base renderer the caller's unchanged pose.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HellfireCutterProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
