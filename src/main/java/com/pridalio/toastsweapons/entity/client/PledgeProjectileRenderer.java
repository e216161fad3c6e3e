/*
 * Draws a Pledge projectile's item stack pointed along its path at 0.9 scale, using the item's
 * normal model. The heading comes from the position change against f_19790_, f_19791_ and
 * f_19792_, falling back to m_20184_. Yaw follows the horizontal part of that heading, and a roll
 * about Axis.f_252403_ follows its climb angle minus 45 degrees. An empty stack leaves only the
 * base class output.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.PledgeProjectileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

public class PledgeProjectileRenderer extends EntityRenderer<PledgeProjectileEntity> {
    private final ItemRenderer itemRenderer;

    public PledgeProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(PledgeProjectileEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        // Orient by the movement since the last tick; fall back to velocity when the
        // horizontal position hasn't changed.
        Vec3 v = entity.m_20184_();
        double dx = entity.m_20185_() - entity.f_19790_;
        double dy = entity.m_20186_() - entity.f_19791_;
        double dz = entity.m_20189_() - entity.f_19792_;
        // The fallback swaps in all three components of v, dy included, whenever the squared
        // horizontal step is under 1.0e-6.
        boolean noHorizontalStep = (dx * dx + dz * dz < 1.0e-6);
        if (noHorizontalStep) {
            dx = v.f_82479_;
            dy = v.f_82480_;
            dz = v.f_82481_;
        }
        // If both the step and v are horizontally near zero, as in a straight vertical drop, no
        // rotation is applied, since atan2 would have no stable heading.
        if (dx * dx + dz * dz > 1.0e-6) {
            float yaw = (float) Math.toDegrees(-Math.atan2(dz, dx));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
            double h = Math.sqrt(dx * dx + dz * dz);
            // Pitch of travel, offset by 45 degrees.
            float roll = (float) Math.toDegrees(Math.atan2(dy, h)) - 45f;
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        }
        poseStack.m_85841_(0.9f, 0.9f, 0.9f);

        // The entity's m_9236_() and m_19879_() are passed through to the item renderer along with
        // the GROUND display context.
        itemRenderer.m_269128_(entity.getItem(), ItemDisplayContext.GROUND, packedLight,
                OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(PledgeProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
