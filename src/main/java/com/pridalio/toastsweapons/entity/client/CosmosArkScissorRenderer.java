/*
 * Draws the two scissor blades as item models, either around the owner's waist during the strike
 * or along the tear line while tearing. The per-frame method picks one of two paths. Each path
 * works out a facing vector, a plane normal and a half-angle, then calls drawBlade twice: the
 * right blade at +half and the left blade at -half, mirrored. drawBlade rotates the facing inside
 * the blade plane, then draws the model solid and again as a translucent glow. Blade size scales
 * with the configured guard radius.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.CosmosBladeRenderer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.client.ModelGlow;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.CosmosArkScissorEntity;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Cosmos Ark Scissors.
 *
 *  - Strike phase: two blades in front of the owner's waist, opening wide and then closing.
 *  - Tear phase: the blades point along the tear direction and close during the forward swing.
 */
public class CosmosArkScissorRenderer extends EntityRenderer<CosmosArkScissorEntity> {
    /**
     * Closing only begins after this much of the swing; before it the half-angle stays at
     * OPEN_DEGREES.
     */
    private static final float EXTEND_END = 0.35F;    // progress where the blades start closing
    private static final float CLOSED_DEGREES = 4.0F; // near-fully-closed rotation (shallow so the blades meet)
    /**
     * From this progress on, the fade factor drops linearly to zero at progress 1.
     */
    private static final float FADE_START = 0.85F;

    private static final float SIZE_MULTIPLIER = 3.0F;
    private static final float BLADE_LENGTH = 2.6F;

    /**
     * Half-angle per blade, so fully open means 90 degrees between the blades and closed means 8.
     */
    private static final float OPEN_DEGREES = 45.0F;  // fully-open angle
    /**
     * Guard radius that gives scale 1: a radius of 7 gives a blade length of 2.6 * 3 = 7.8, and a
     * radius of 3.5 gives 3.9.
     */
    private static final double SIZE_BASE_RADIUS = 7.0;
    private static final float BLADE_THICKNESS = 0.2F;
    private static final float FORWARD_DISTANCE = 0.2F;

    private static final float GLOW_SCALE = 1.18F;
    private static final float GLOW_ALPHA = 0.5F;

    private final net.minecraft.client.renderer.entity.ItemRenderer itemRenderer;
    /**
     * Both stacks are built once here and reused every frame for the model lookup and drawing.
     */
    private final ItemStack rightStack;
    private final ItemStack leftStack;

    public CosmosArkScissorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
        this.rightStack = new ItemStack(toastsweapons.COSMOS_RIGHT_ITEM.get());
        this.leftStack = new ItemStack(toastsweapons.COSMOS_LEFT_ITEM.get());
    }

    @Override
    public void m_7392_(CosmosArkScissorEntity entity, float entityYaw, float partialTick,
            PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // While tearing, the strike path is never used, and only phases below PHASE_SPINDLE_SPLIT
        // draw anything.
        if (entity.isTearing()) {
            if (entity.getPhase() < CosmosArkScissorEntity.PHASE_SPINDLE_SPLIT) {
                renderTear(entity, partialTick, pose, buffer, packedLight);
                super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
            }
            return;
        }

        float progress = entity.progress(partialTick);
        if (progress >= 1.0F) return; // swing finished → nothing to draw

        // Example: progress 0.925 gives (0.925 - 0.85) / 0.15 = 0.5, so alpha is 0.5. Drawing
        // stops once alpha is 0.01 or less.
        float alpha = 1.0F - Mth.m_14036_((progress - FADE_START) / (1.0F - FADE_START), 0.0F, 1.0F);
        if (alpha <= 0.01F) return;

        net.minecraft.world.entity.Entity owner = entity.m_9236_().m_6815_(entity.getOwnerId());
        Vec3 waist;
        float yawDeg;
        float pitchDeg;
        // Without a resolvable owner, the entity's own position and rotation are used, with no
        // half-height lift.
        if (owner != null) {
            waist = owner.m_20318_(partialTick).m_82520_(0.0, owner.m_20206_() * 0.5, 0.0);
            yawDeg = owner.m_5675_(partialTick);
            pitchDeg = owner.m_5686_(partialTick);
        } else {
            waist = entity.m_20318_(partialTick);
            yawDeg = entity.m_146908_();
            pitchDeg = entity.m_146909_();
        }

        float yawRad = (float) Math.toRadians(yawDeg);
        float pitchRad = (float) Math.toRadians(pitchDeg);
        float cy = Mth.m_14089_(yawRad);
        float sy = Mth.m_14031_(yawRad);
        float cp = Mth.m_14089_(pitchRad);
        float sp = Mth.m_14031_(pitchRad);
        // Unit look vector from yaw and pitch. Pitch 90 gives (0, -1, 0), and yaw 0 with pitch 0
        // gives +Z.
        Vec3 facing = new Vec3(-sy * cp, -sp, cy * cp);

        // blade plane normal: world-up made perpendicular to the facing direction
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        // Removes facing's vertical part from up. When looking straight up or down this is near
        // zero, so the check below falls back to plain up.
        Vec3 bladeNormal = worldUp.m_82546_(facing.m_82490_(facing.f_82480_));
        if (bladeNormal.m_82556_() < 1.0E-6D) bladeNormal = new Vec3(0.0D, 1.0D, 0.0D);
        bladeNormal = bladeNormal.m_82541_();

        double guardRadius = ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_GUARD_RADIUS.get();
        // Negative radii clamp to scale 0, which makes the blades zero-sized.
        float sizeScale = (float) Math.max(0.0D, guardRadius / SIZE_BASE_RADIUS);
        float bladeLength = BLADE_LENGTH * SIZE_MULTIPLIER * sizeScale;

        // Blades start fully open (angle = OPEN_DEGREES) and close to CLOSED_DEGREES as they strike.
        float t = Mth.m_14036_((progress - EXTEND_END) / (1.0F - EXTEND_END), 0.0F, 1.0F);
        // Smoothstep easing: t = 0.5, reached at progress 0.675, stays 0.5, but the ends move
        // slowly.
        t = t * t * (3.0F - 2.0F * t);
        float halfAngle = Mth.m_14179_(t, OPEN_DEGREES, CLOSED_DEGREES);

        // pivot slightly in front of the waist, relative to the entity's position
        Vec3 localPivot = waist.m_82549_(facing.m_82490_(FORWARD_DISTANCE));
        Vec3 entityPos = entity.m_20318_(partialTick);

        pose.m_85836_();
        // The pose is relative to the entity, so the pivot is shifted by its offset from the
        // entity's interpolated position.
        pose.m_85837_(localPivot.f_82479_ - entityPos.f_82479_, localPivot.f_82480_ - entityPos.f_82480_,
                localPivot.f_82481_ - entityPos.f_82481_);

        drawBlade(entity, pose, buffer, rightStack, facing, halfAngle, false, bladeLength, sizeScale, packedLight, bladeNormal);
        // The left blade mirrors the right: negative angle and flipped.
        drawBlade(entity, pose, buffer, leftStack, facing, -halfAngle, true, bladeLength, sizeScale, packedLight, bladeNormal);

        pose.m_85849_();

        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }

    /** Renders the two blades during the tear phase, pointing along the horizontal tear direction. */
    private void renderTear(CosmosArkScissorEntity entity, float partialTick, PoseStack pose,
            MultiBufferSource buffer, int packedLight) {
        Vec3 tearDirection = entity.getTearEnd().m_82546_(entity.getTearStart());
        // Only the horizontal part of the tear is kept, so the blades lie flat in the up-normal
        // plane. A zero-length tear faces +Z.
        Vec3 facing = new Vec3(tearDirection.f_82479_, 0.0D, tearDirection.f_82481_);
        facing = facing.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : facing.m_82541_();
        Vec3 bladeNormal = new Vec3(0.0D, 1.0D, 0.0D);

        double guardRadius = ToastsWeaponsConfig.COSMOS_ARK_SCISSOR_GUARD_RADIUS.get();
        float sizeScale = (float) Math.max(0.0D, guardRadius / SIZE_BASE_RADIUS);
        float bladeLength = BLADE_LENGTH * SIZE_MULTIPLIER * sizeScale;

        // Phase 1: fully open; phase 2: closing over the first tick; otherwise closed.
        float halfAngle;
        switch (entity.getPhase()) {
            case CosmosArkScissorEntity.PHASE_TEAR_FLY -> halfAngle = OPEN_DEGREES;
            case CosmosArkScissorEntity.PHASE_TEAR_CLOSE -> {
                // Closing finishes after one tick of this phase, because phase ticks plus the
                // partial tick are limited to 1.
                float swingProgress = Mth.m_14036_(entity.getPhaseTicks() + partialTick, 0.0F, 1.0F);
                halfAngle = Mth.m_14179_(swingProgress, OPEN_DEGREES, CLOSED_DEGREES);
            }
            default -> halfAngle = CLOSED_DEGREES;
        }
        // No pivot offset: blades are drawn at the entity's position.
        pose.m_85836_();

        drawBlade(entity, pose, buffer, rightStack, facing, halfAngle, false, bladeLength, sizeScale, packedLight, bladeNormal);
        drawBlade(entity, pose, buffer, leftStack, facing, -halfAngle, true, bladeLength, sizeScale, packedLight, bladeNormal);

        pose.m_85849_();
    }

    private void drawBlade(CosmosArkScissorEntity entity, PoseStack pose, MultiBufferSource buffer,
            ItemStack stack, Vec3 forward, float halfAngleDegrees, boolean flipped,
            float bladeLength, float sizeScale, int packedLight, Vec3 planeNormal) {
        // Rotate `forward` in the blade plane by: +half for the right blade, -half for the left
        Vec3 normal = planeNormal.m_82541_();
        // The sign of the angle selects which side of forward the blade swings to.
        double rad = Math.toRadians(halfAngleDegrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        // Rodrigues' rotation of `forward` around `normal`
        Vec3 cross = normal.m_82537_(forward);
        double dot = normal.m_82526_(forward);
        // Rodrigues' formula keeps bladeDir in the plane when forward is perpendicular to the
        // normal, as both callers arrange. Then dot is 0 and the last term vanishes.
        Vec3 bladeDir = forward.m_82490_(cos).m_82549_(cross.m_82490_(sin)).m_82549_(normal.m_82490_(dot * (1.0D - cos)));
        bladeDir = bladeDir.m_82541_();

        BakedModel model = itemRenderer.m_174264_(stack, entity.m_9236_(), null, 0);
        CosmosBladeRenderer.pushBladePose(pose, bladeDir, normal, flipped, bladeLength, BLADE_THICKNESS * sizeScale, 1.0F, false);

        VertexConsumer solid = buffer.m_6299_(RenderType.m_110452_(InventoryMenu.f_39692_));
        // Every render pass of the model is drawn into the same solid buffer.
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            itemRenderer.m_115189_(pass, stack, packedLight, OverlayTexture.f_118083_, pose, solid);
        }

        // Outer glow
        ModelGlow.render(pose, buffer, model, GLOW_SCALE, GLOW_ALPHA, OverlayTexture.f_118083_,
                ModRenderTypes.entityTranslucentNoDepth(InventoryMenu.f_39692_, true));
        // One pose level is popped here, so the pose set up for the blade must add exactly one.
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(CosmosArkScissorEntity entity) {
        // Same atlas that the solid and glow render types sample.
        return InventoryMenu.f_39692_;
    }
}
