/*
 * Each frame the beam is drawn relative to its owner: the owner is looked up in the client level
 * by id, the pose is moved from the entity's own position to the owner's mid-height, and the quads
 * are aimed along the owner's interpolated look direction; with no owner found it stays at the
 * entity and points along +Z. Beam length selects the charging bloom or the fired lance, and both
 * are written by billboardLocal and beamQuad through VertexHelper.
 */
package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.entity.LeviathanBeamEntity;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Ice beam starting at the owner's mid-height and running along the owner's look
 * direction. While charging it is a camera-facing bloom that grows with the wind-up;
 * while firing it is a lance of crossed quads with a bright core and a small bloom
 * at its origin. Drawn as full-bright additive quads via ModRenderTypes.
 */
public class LeviathanBeamRenderer extends EntityRenderer<LeviathanBeamEntity> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/entity/ice_orb.png");

    public LeviathanBeamRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(LeviathanBeamEntity beam, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buf, int light) {
        int age = beam.getAge();
        float len = beam.getBeamLength();
        // The mode is picked by the synced beam length, not by age, so the bloom keeps showing
        // until the length rises above 0.01.
        boolean charging = len <= 0.01f;
        float charge = Mth.m_14036_(age / (float) LeviathanBeamEntity.CHARGE_TICKS, 0f, 1f);
        // Pulse swings between 0.5 and 1.0 at 0.45 radians per tick, using whole-tick age, so it
        // steps once per tick.
        float pulse = 0.75f + 0.25f * Mth.m_14031_(age * 0.45f);

        Entity owner = null;
        if (Minecraft.m_91087_().f_91073_ != null) {
            owner = Minecraft.m_91087_().f_91073_.m_6815_(beam.getOwnerId());
        }
        Vec3 start;
        Vector3f dir;
        if (owner != null) {
            start = owner.m_20318_(partialTick).m_82520_(0, owner.m_20206_() * 0.5, 0);
            Vec3 look = owner.m_20252_(partialTick);
            dir = new Vector3f((float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_).normalize();
        } else {
            start = beam.m_20318_(partialTick);
            dir = new Vector3f(0, 0, 1);
        }
        // The pose starts at the beam entity's interpolated position, so translating by start
        // minus orig puts the origin at the owner's mid-height; in the fallback the offset is
        // zero.
        Vec3 orig = beam.m_20318_(partialTick);
        pose.m_85836_();
        pose.m_252880_((float) (start.f_82479_ - orig.f_82479_),
                (float) (start.f_82480_ - orig.f_82480_),
                (float) (start.f_82481_ - orig.f_82481_));

        if (charging) {
            // CHARGE = a single camera-facing bloom, sized and brightened by the wind-up.
            float bloom = 0.25f + 0.95f * charge;
            pose.m_85836_();
            pose.m_252781_(f_114476_.f_114358_.m_253121_());   // camera-facing
            billboardLocal(pose, buf, bloom, 0.85f * (0.6f + 0.4f * charge) * pulse);
            pose.m_85849_();
            // Both pushes are popped before the early return, keeping the pose stack balanced for
            // the base renderer and later entities.
            pose.m_85849_();
            super.m_7392_(beam, yaw, partialTick, pose, buf, light);
            return;
        }
        // Beam power over the firing time drives the body width and its shift towards white.
        float fireProgress = (float) (age - LeviathanBeamEntity.CHARGE_TICKS)
                / Math.max(1, LeviathanAxeItem.beamDurationTicks());
        float power = LeviathanAxeItem.beamPowerFactor(fireProgress);
        // popUp maps power 0.6..1.3 to 0..1 and shift maps 1.0..1.3 to 0..1; for power 1.15, popUp
        // is 0.786 so thick is about 1.10, and shift is 0.5 so coreR is 0.775 and coreG 0.925,
        // moving the body from ice blue toward white.
        float popUp = Mth.m_14036_((power - 0.6f) / 0.7f, 0f, 1f);
        float thick = 0.75f + 0.45f * popUp;
        float shift = Mth.m_14036_((power - 1.0f) / 0.3f, 0f, 1f);
        float coreR = Mth.m_14179_(shift, 0.55f, 1f);
        float coreG = Mth.m_14179_(shift, 0.85f, 1f);
        VertexConsumer vc = buf.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEX, true));
        Vector3f u = new Vector3f();
        Vector3f v = new Vector3f();
        // Near-vertical aim would make the cross product with world up almost zero, so world X is
        // used as the reference instead.
        Vector3f up = Math.abs(dir.y) > 0.99f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        // u and v end up perpendicular to dir and to each other, spanning the beam's
        // cross-section.
        u.set(dir).cross(up).normalize();
        v.set(u).cross(dir).normalize();
        // Each quad reaches both ways from the axis, so arms at 0, 45, 90 and 135 degrees give
        // eight evenly spaced spokes.
        for (int c = 0; c < 4; c++) {                                   // ice body, 4 arms 45° apart
            Vector3f perp = rotAround(u, v, c * (3.1415927F / 4));
            beamQuad(vc, pose, dir, perp, len, 0.55f * thick, 0.80f * pulse, coreR, coreG, 1f);
        }
        // The narrow core bars reuse the u and v directions, so they line up with the 0 and 90
        // degree body arms.
        beamQuad(vc, pose, dir, u, len, 0.18f, 1.00f * pulse, 0.90f, 1.0f, 1f);   // bright core bars
        beamQuad(vc, pose, dir, v, len, 0.18f, 1.00f * pulse, 0.90f, 1.0f, 1f);

        // Small camera-facing bloom at the beam origin.
        pose.m_85836_();
        pose.m_252781_(f_114476_.f_114358_.m_253121_());
        billboardLocal(pose, buf, 0.9f * 1.0f, 0.9f * pulse);
        pose.m_85849_();

        pose.m_85849_();
        super.m_7392_(beam, yaw, partialTick, pose, buf, light);
    }

    /** A quad of the given width along perp, running len along axis from the origin. */
    private static void beamQuad(VertexConsumer vc, PoseStack pose, Vector3f axis, Vector3f perp,
                                 float len, float width, float alpha, float r, float g, float b) {
        // Alpha is floored at 1 so even the faintest quad keeps a nonzero byte, and 0xF000F0 packs
        // maximum block and sky light.
        int a = Math.max(1, (int) (alpha * 255f));
        int light = 0xF000F0;
        Vector3f half = new Vector3f(perp).mul(width * 0.5f);
        Vector3f end = new Vector3f(axis).mul(len);
        // A and B straddle the origin, C and D are the same pair shifted to the far end, and
        // texture U runs from 0.30 to 0.72 along the length.
        Vector3f A = new Vector3f(half).negate(), B = new Vector3f(half);
        Vector3f C = new Vector3f(half).add(end), D = new Vector3f(half).negate().add(end);
        float u0 = 0.30f, u1 = 0.72f;                                  // middle band of the texture
        VertexHelper.vertex(vc, pose, A, u0, 0, a, r, g, b, light);
        VertexHelper.vertex(vc, pose, B, u0, 1, a, r, g, b, light);
        VertexHelper.vertex(vc, pose, C, u1, 1, a, r, g, b, light);
        VertexHelper.vertex(vc, pose, D, u1, 0, a, r, g, b, light);
    }

    /** Additive billboard quad at the current pose origin. */
    private static void billboard(PoseStack pose, MultiBufferSource buf, float size, float alpha) {
        billboardLocal(pose, buf, size, alpha);
    }

    /**
     * Draws a square of side size centred on the local origin in the XY plane, white-tinted so the
     * texture's own colours show.
     */
    private static void billboardLocal(PoseStack pose, MultiBufferSource buf, float size, float alpha) {
        VertexConsumer vc = buf.m_6299_(ModRenderTypes.entityAdditiveEmissiveNoDepth(TEX, true));
        int a = Math.max(1, (int) (alpha * 255f));
        int light = 0xF000F0;
        float h = size * 0.5f;
        VertexHelper.vertex(vc, pose, new Vector3f(-h, -h, 0), 0, 0, a, 1, 1, 1, light);
        VertexHelper.vertex(vc, pose, new Vector3f(-h,  h, 0), 0, 1, a, 1, 1, 1, light);
        VertexHelper.vertex(vc, pose, new Vector3f( h,  h, 0), 1, 1, a, 1, 1, 1, light);
        VertexHelper.vertex(vc, pose, new Vector3f( h, -h, 0), 1, 0, a, 1, 1, 1, light);
    }

    /**
     * Returns u·cos + v·sin; for orthonormal u and v the result is already unit length, and the
     * normalize only absorbs rounding.
     */
    private static Vector3f rotAround(Vector3f u, Vector3f v, double rad) {
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        return new Vector3f(u).mul(c).add(new Vector3f(v).mul(s)).normalize();
    }

    private static final class VertexHelper {
        static void vertex(VertexConsumer vc, PoseStack pose, Vector3f pos, float u, float v,
                           int a, float r, float g, float b, int light) {
            // Positions are transformed by the pose matrix here, while the normal is written as a
            // fixed (0,1,0) that is not transformed.
            Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(pos));
            vc.m_5483_(p.x(), p.y(), p.z())
              .m_6122_((int)(r*255f), (int)(g*255f), (int)(b*255f), a)
              .m_7421_(u, v)
              .m_86008_(OverlayTexture.f_118083_)
              .m_85969_(light)
              .m_5601_(0, 1, 0)
              .m_5752_();
        }
    }

    @Override public ResourceLocation m_5478_(LeviathanBeamEntity e) { return TEX; }
}
