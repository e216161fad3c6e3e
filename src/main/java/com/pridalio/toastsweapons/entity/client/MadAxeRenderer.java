/*
 * Draws a Mad Axe projectile's item stack with the separate baked model named by
 * ProjectileModels.MAD_AXE instead of the item's own model. The stack is turned to face the
 * horizontal heading of m_20184_, spun about Axis.f_252403_ at 30 degrees per unit of f_19797_,
 * and scaled by 1.5 inside one push/pop pair. An empty stack draws nothing of its own and leaves
 * only the base class output.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.client.ProjectileModels;
import com.pridalio.toastsweapons.entity.MadAxeProjectileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class MadAxeRenderer extends EntityRenderer<MadAxeProjectileEntity> {
    private static final ModelResourceLocation PROJECTILE_MODEL = ProjectileModels.MAD_AXE;
    private final ItemRenderer itemRenderer;

    public MadAxeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(MadAxeProjectileEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // On an empty stack (m_41619_) no transform is pushed, so the early return needs no
        // matching pop.
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        Vec3 v = entity.m_20184_();
        // Below the 1.0e-3 threshold no yaw is applied and the item keeps its default heading.
        // Example: v = (0, 0, 1) gives -atan2(1, 0) = -90 degrees, and v = (1, 0, 0) gives 0.
        if (v.m_82556_() > 1.0e-3) {
            float yaw = (float) Math.toDegrees(-Math.atan2(v.f_82481_, v.f_82479_));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        }
        // Adding partialTick to f_19797_ keeps the spin smooth between ticks: at 10 and 0.5, spin
        // = 315 degrees. It comes after the yaw, so it turns about the already yawed local axis.
        float spin = (entity.f_19797_ + partialTick) * 30f;
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        // Scale is applied last, so the 1.5 factor enlarges the model about its own origin without
        // changing the rotation centre.
        poseStack.m_85841_(1.5f, 1.5f, 1.5f);

        // The last argument replaces the item's normal model with the baked model looked up by
        // PROJECTILE_MODEL on each draw.
        itemRenderer.m_115143_(entity.getItem(), ItemDisplayContext.GROUND, false,
                poseStack, buffer, packedLight, OverlayTexture.f_118083_,
                Minecraft.m_91087_().m_91304_().m_119422_(PROJECTILE_MODEL));

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MadAxeProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
