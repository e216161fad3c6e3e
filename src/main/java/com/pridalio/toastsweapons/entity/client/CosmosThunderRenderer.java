/*
 * Renders a thunder projectile as its carried item stack, pointed along its flight direction, with
 * a trail behind it. An empty stack skips all custom drawing and only runs the base renderer.
 * Otherwise the pose is pushed and moved to the box centre, and the trail is drawn. The pose is
 * then rotated into a frame built from the flight direction, scaled, used to draw the item, and
 * popped before the base renderer runs, so none of these transforms reach later draws.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridalio.toastsweapons.client.ProjectileTrail;
import com.pridalio.toastsweapons.entity.CosmosThunderEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class CosmosThunderRenderer extends EntityRenderer<CosmosThunderEntity> {

    /** Local-Y offset of the trail attach point. */
    private static final float TRAIL_ATTACH_LOCAL_Y = -0.16129035F;

    private final ItemRenderer itemRenderer;

    public CosmosThunderRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The item renderer is taken once from the provider context and reused every frame.
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(CosmosThunderEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack stack = entity.getItem();
        if (stack.m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();
        // Pivot at the bounding-box centre.
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5F, 0.0D);

        // Build an orthonormal frame from the flight direction and hand it to
        // CosmosNeedleRenderer.basis.
        Vec3 up = CosmosNeedleRenderer.flightDirection(entity);
        // side is perpendicular to both the flight direction and world up; for example, up (1,0,0)
        // gives (0,0,1).
        Vec3 side = up.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // When flying straight up or down the cross product collapses to near zero and cannot be
        // normalised, so world X is used instead.
        if (side.m_82556_() < 1.0e-6D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();
        // Trail starts slightly behind the interpolated centre and extends backward.
        Vec3 trailHead = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_())
                        + entity.m_20206_() * 0.5F,
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()))
                .m_82549_(up.m_82490_(-0.12903228402137756));
        // The trail is drawn after the pivot translation but before the frame rotation and scale
        // below, so it receives the pose with only the half-height offset applied.
        ProjectileTrail.draw(entity, trailHead, poseStack, buffer, ProjectileTrail.CIRCLE_TEX,
                0.14f, ProjectileTrail.THUNDER_PALETTE, 0.9f, 0.55f, side);

        // up and side are perpendicular unit vectors, so their cross product completes the third
        // axis; with up (1,0,0) and side (0,0,1) it is (0,-1,0).
        Vec3 broadAxis = up.m_82537_(side).m_82541_();
        poseStack.m_252781_(CosmosNeedleRenderer.basis(broadAxis, up, side));

        poseStack.m_85841_(CosmosThunderEntity.MODEL_SIZE, CosmosThunderEntity.MODEL_SIZE, CosmosThunderEntity.MODEL_SIZE);

        itemRenderer.m_269128_(stack, ItemDisplayContext.NONE, packedLight,
                OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());

        // Popping before the base call hands the base renderer the caller's unchanged pose.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CosmosThunderEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
