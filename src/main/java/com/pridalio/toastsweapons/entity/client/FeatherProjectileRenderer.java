/*
 * Draws the item on a horizontal heading taken first from the movement since the last tick, then
 * from velocity. An empty stack only runs the base renderer. Otherwise the pose is pushed, rotated
 * about Y, scaled to 0.9, used for the item draw and popped before the base renderer runs.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Generic renderer for projectiles that expose their item through the
 * {@link FeatherItemProjectile} interface. Draws the stack with the ground
 * display context, turned toward its horizontal direction of travel.
 */
public class FeatherProjectileRenderer<T extends Projectile & FeatherItemProjectile>
        extends EntityRenderer<T> {

    private final ItemRenderer itemRenderer;

    public FeatherProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack itemStack = entity.getItem();
        if (itemStack.m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();

        Vec3 v = entity.m_20184_();
        // Yaw from horizontal movement since the last tick, falling back to velocity.
        double dx = entity.m_20185_() - entity.f_19790_;
        double dz = entity.m_20189_() - entity.f_19792_;
        // A squared horizontal move below 1e-6 since the last tick falls back to velocity, so a
        // projectile whose position did not change still faces its motion.
        if (dx * dx + dz * dz < 1.0e-6) {
            dx = v.f_82479_;
            dz = v.f_82481_;
        }
        // If velocity is also below the threshold, no yaw is applied and the item keeps its
        // default facing.
        if (dx * dx + dz * dz > 1.0e-6) {
            // The negated atan2 turns the X/Z heading into a Y rotation; dx=1, dz=0 gives 0
            // degrees and dx=0, dz=1 gives -90 degrees.
            float yaw = (float) Math.toDegrees(-Math.atan2(dz, dx));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        }

        poseStack.m_85841_(0.9f, 0.9f, 0.9f);

        itemRenderer.m_269128_(
            itemStack,
            ItemDisplayContext.GROUND,
            packedLight,
            OverlayTexture.f_118083_,
            poseStack, buffer, entity.m_9236_(), entity.m_19879_());

        // Popping before the base call hands the base renderer the caller's unchanged pose.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return InventoryMenu.f_39692_;
    }
}
