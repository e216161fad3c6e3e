package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridalio.toastsweapons.client.ProjectileTrail;
import com.pridalio.toastsweapons.entity.CosmosNeedleEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders {@link CosmosNeedleEntity} as its held item, with local y along the flight direction,
 * plus a needle trail attached behind the centre.
 */
public class CosmosNeedleRenderer extends EntityRenderer<CosmosNeedleEntity> {

    /** Offset along the flight direction, in blocks, from the pivot to where the trail attaches. */
    private static final float TRAIL_ATTACH_LOCAL_Y = -0.41860467f;

    private final ItemRenderer itemRenderer;

    public CosmosNeedleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    /**
     * Pivots to the hitbox centre, draws the trail, then rotates and draws the item. The push/pop
     * pair keeps these transforms out of the base renderer call.
     */
    @Override
    public void m_7392_(CosmosNeedleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // With no item there is nothing to orient, so only the base renderer runs.
        if (entity.getItem().m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();
        // Pivot about the centre of the hitbox.
        poseStack.m_85837_(0.0, entity.m_20206_() * 0.5f, 0.0);

        // Local y follows the flight direction, local z is horizontal and perpendicular to it.
        Vec3 up = flightDirection(entity);
        Vec3 normal = up.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Only triggers for flight within about 0.06 degrees of vertical, where the cross product
        // with world up is near zero.
        if (normal.m_82556_() < 1.0e-6) normal = new Vec3(1.0, 0.0, 0.0);
        normal = normal.m_82541_();

        // Trail anchor: interpolated centre, moved back along the flight direction.
        Vec3 pivot = new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                        Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                        Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()))
                .m_82520_(0.0, entity.m_20206_() * 0.5f, 0.0)
                .m_82549_(up.m_82490_(TRAIL_ATTACH_LOCAL_Y));
        // The trail is drawn before the basis rotation is applied, so it gets the translated but
        // unrotated stack.
        ProjectileTrail.draw(entity, pivot, poseStack, buffer, ProjectileTrail.CIRCLE_TEX,
                0.16f, ProjectileTrail.NEEDLE_PALETTE, 0.9f, 0.0f, normal);

        // With right = up x normal, (right, up, normal) is right-handed.
        Vec3 right = up.m_82537_(normal).m_82541_();
        poseStack.m_252781_(basis(right, up, normal));
        poseStack.m_85841_(1.0f, 1.0f, 1.0f);

        itemRenderer.m_269128_(entity.getItem(), ItemDisplayContext.NONE, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CosmosNeedleEntity entity) {
        return InventoryMenu.f_39692_;
    }

    /** Current flight direction from the client motion vector. */
    static Vec3 flightDirection(Entity entity) {
        Vec3 v = entity.m_20184_();
        // A squared length of 1e-8 is a speed of 1e-4 blocks per tick.
        if (v.m_82556_() > 1.0e-8) return v.m_82541_();
        // Without motion, fall back to the position change since the last tick.
        Vec3 delta = new Vec3(entity.m_20185_() - entity.f_19854_, entity.m_20186_() - entity.f_19855_, entity.m_20189_() - entity.f_19856_);
        if (delta.m_82556_() > 1.0e-8) return delta.m_82541_();
        // With neither motion nor movement, +z is returned, so callers always get a unit vector.
        return new Vec3(0.0, 0.0, 1.0);
    }

    /** Rotation whose columns are the supplied basis vectors. */
    static Quaternionf basis(Vec3 x, Vec3 y, Vec3 z) {
        // This JOML constructor takes columns, so x, y and z become the rotated local axes.
        Matrix3f m = new Matrix3f(
                new Vector3f((float) x.f_82479_, (float) x.f_82480_, (float) x.f_82481_),
                new Vector3f((float) y.f_82479_, (float) y.f_82480_, (float) y.f_82481_),
                new Vector3f((float) z.f_82479_, (float) z.f_82480_, (float) z.f_82481_));
        // setFromNormalized assumes orthonormal, right-handed columns; every caller normalises its
        // vectors and orders them that way.
        return new Quaternionf().setFromNormalized(m);
    }

}
