package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.client.ProjectileModels;
import com.pridalio.toastsweapons.client.ProjectileTrail;
import com.pridalio.toastsweapons.entity.CalamitousProjectileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws the Calamitous Collapse phantom sword from its baked projectile model plus a full-bright
 * glow model. In flight it points along its motion and leaves a calamity trail; stuck, it follows
 * its target along the entry direction; flying off, it tumbles from its spin offset, and a sword
 * knocked out by a newer one sends out a ring of the glow texture.
 */
public class CalamitousProjectileRenderer extends EntityRenderer<CalamitousProjectileEntity> {
    private static final float SCALE = 1.5f;
    /** Fly-off tumble, degrees per tick. */
    private static final float FLYOFF_SPIN = 30f;
    private static final int FULL_BRIGHT = 15728880;
    /**
     * The knock ring grows and fades while the trail prominence, which the fly-off resets to 0,
     * is below this.
     */
    private static final float RING_END = 0.3f;
    private static final int RING_SEGMENTS = 24;

    private final ItemRenderer itemRenderer;

    public CalamitousProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(CalamitousProjectileEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack stack = entity.getItem();
        if (stack.m_41619_()) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }

        poseStack.m_85836_();
        Vec3 pos = entity.m_20318_(partialTick);
        Vec3 dir;
        Entity target = entity.getStuckTargetId() >= 0 && !entity.isFlyingOff()
                ? entity.m_9236_().m_6815_(entity.getStuckTargetId()) : null;
        if (target != null) {
            // Stuck: drawn at the target's interpolated position plus the offset, so it moves with
            // the target between ticks, and pointing the way it went in.
            Vec3 at = target.m_20318_(partialTick).m_82549_(entity.getStuckOffset());
            poseStack.m_85837_(at.f_82479_ - pos.f_82479_, at.f_82480_ - pos.f_82480_, at.f_82481_ - pos.f_82481_);
            dir = entity.getEntryDir();
        } else {
            dir = entity.getSyncedMotion();
            if (dir.m_82556_() < 1.0e-8) dir = entity.m_20184_();
            if (dir.m_82556_() < 1.0e-8) dir = entity.getEntryDir();
            float prominence = entity.getTrailProminence();
            if (prominence > 0.01f) {
                ProjectileTrail.draw(entity, pos, poseStack, buffer, ProjectileTrail.CIRCLE_TEX,
                        0.2f, ProjectileTrail.CALAMITY_PALETTE, 0.9f * prominence);
            }
        }
        dir = dir.m_82541_();
        if (entity.isFlyingOff() && entity.hasKnockRing()) {
            drawKnockRing(poseStack, buffer, dir, entity.getTrailProminence() / RING_END);
        }

        // Model +X along dir: yaw about Y as MadAxeRenderer does, then pitch about Z.
        float yaw = (float) Math.toDegrees(-Math.atan2(dir.f_82481_, dir.f_82479_));
        float pitch = (float) Math.toDegrees(Math.atan2(dir.f_82480_,
                Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(pitch));
        if (entity.isFlyingOff()) {
            float spin = entity.getSpinOffset() + (entity.f_19797_ + partialTick) * FLYOFF_SPIN;
            poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        }
        poseStack.m_85841_(SCALE, SCALE, SCALE);

        BakedModel model = Minecraft.m_91087_().m_91304_().m_119422_(ProjectileModels.CALAMITOUS_COLLAPSE);
        BakedModel glow = Minecraft.m_91087_().m_91304_().m_119422_(ProjectileModels.CALAMITOUS_COLLAPSE_GLOW);
        itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, false, poseStack, buffer, packedLight,
                OverlayTexture.f_118083_, model);
        // The glow layer ignores the world light.
        itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, false, poseStack, buffer, FULL_BRIGHT,
                OverlayTexture.f_118083_, glow);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * An annulus across the flight direction, textured with the glow sprite (u around, v from inner
     * to outer edge). t runs 0..1: the ring widens from 0.4 to 2.6 blocks and fades out.
     */
    private static void drawKnockRing(PoseStack poseStack, MultiBufferSource buffer, Vec3 dir, float t) {
        if (t >= 1f) return;
        t = Mth.m_14036_(t, 0f, 1f);
        float ease = 1f - (1f - t) * (1f - t);
        float outer = 0.4f + 2.2f * ease;
        float inner = outer * (0.55f + 0.35f * t);
        float alpha = 1f - t;

        Vec3 a = dir.m_82537_(new Vec3(0, 1, 0));
        if (a.m_82556_() < 1.0e-6) a = new Vec3(1, 0, 0);
        a = a.m_82541_();
        Vec3 b = dir.m_82537_(a).m_82541_();

        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_)
                .apply(ProjectileModels.CALAMITOUS_GLOW_TEXTURE);
        float v0 = sprite.m_118393_(0), v1 = sprite.m_118393_(16);
        VertexConsumer vc = buffer.m_6299_(ModRenderTypes.entityAdditiveEmissive(InventoryMenu.f_39692_));
        Matrix4f m = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < RING_SEGMENTS; i++) {
            double th0 = Math.PI * 2 * i / RING_SEGMENTS, th1 = Math.PI * 2 * (i + 1) / RING_SEGMENTS;
            Vec3 r0 = a.m_82490_(Math.cos(th0)).m_82549_(b.m_82490_(Math.sin(th0)));
            Vec3 r1 = a.m_82490_(Math.cos(th1)).m_82549_(b.m_82490_(Math.sin(th1)));
            float u0 = sprite.m_118367_(16.0 * i / RING_SEGMENTS);
            float u1 = sprite.m_118367_(16.0 * (i + 1) / RING_SEGMENTS);
            vertex(vc, m, r0.m_82490_(inner), u0, v0, dir, alpha);
            vertex(vc, m, r0.m_82490_(outer), u0, v1, dir, alpha);
            vertex(vc, m, r1.m_82490_(outer), u1, v1, dir, alpha);
            vertex(vc, m, r1.m_82490_(inner), u1, v0, dir, alpha);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v, Vec3 n, float alpha) {
        Vector4f q = m.transform(new Vector4f((float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, 1f));
        // The rose end of the calamity palette.
        vc.m_5483_(q.x(), q.y(), q.z()).m_85950_(1f, 0.243f, 0.549f, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_5601_((float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(CalamitousProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
