package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.config.CalamitySeedConfig;
import com.pridalio.toastsweapons.entity.CalamitySeedMarkEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renderer for CalamitySeedMarkEntity.
 *
 * Idle: a camera-facing mark texture over a faint pink glow; both grow and blink faster as the
 * fuze runs out.
 *
 * Detonation: a short flash of rotated pink rings expanding toward the configured explosion
 * radius, plus a hot core that fades out quickly.
 */
public class CalamitySeedMarkRenderer extends EntityRenderer<CalamitySeedMarkEntity> {

    private static final ResourceLocation MARK_TEX = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/entity/calamity_seed_mark.png");
    // Soft round glow texture used for the idle glow and the detonation rings.
    private static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/vfx/circle.png");

    // Brief flash shown when the mark detonates (ticks).
    private static final int FLASH_LIFETIME = 10;

    // Pink mark color.
    private static final float ROSE_R = 1.00f;
    private static final float ROSE_G = 0.20f;
    private static final float ROSE_B = 0.62f;

    // Idle mark size grows from MIN to MAX over the fuze.
    private static final float MARK_SIZE_MIN = 0.66f;  // fresh spawn
    private static final float MARK_SIZE_MAX = 0.90f;  // at detonation
    private static final float GLOW_SCALE    = 2.0f;   // glow size relative to the mark
    private static final float BLAST_GROW    = 1.0f;

    public CalamitySeedMarkRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(CalamitySeedMarkEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float age = entity.f_19797_ + partialTick;

        Vec3 world = new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));

        if (!entity.isDetonating()) {
            // === Idle ===
            //   * SIZE  : grows as the fuze runs out (fresh spawn = small).
            //   * BLINK : sine flicker whose frequency rises from 2 to 10 Hz over the fuze.
            float fuze = Math.max(1, entity.getFuzeTicks());
            float progress = Mth.m_14036_(age / fuze, 0f, 1f);
            float size = Mth.m_14179_(progress, MARK_SIZE_MIN, MARK_SIZE_MAX);
            float hz = Mth.m_14179_(progress, 2f, 10f);
            // age / 20 converts ticks to seconds. The blink swings between 0.44 and 1.0.
            float blink = 0.72f + 0.28f * Mth.m_14031_((age / 20f) * hz * 6.2831855f);
            Vec3[] cam = cameraBasis(world);
            // Faint pink glow behind the mark (drawn first, under it).
            VertexConsumer vc = buffer.m_6299_(
                    ModRenderTypes.entityAdditiveEmissive(CIRCLE_TEX));
            // The glow's half size is twice the mark's, 1.32 at spawn and 1.8 at detonation, at
            // 30% of the blink.
            quad(vc, matrix, cam, size * GLOW_SCALE, ROSE_R, ROSE_G, ROSE_B, 0.30f * blink);
            // The mark itself, centered on the entity, pink modulated by the blink.
            vc = buffer.m_6299_(
                    ModRenderTypes.entityAdditiveEmissive(MARK_TEX));
            // RGB is scaled by blink along with alpha, so the mark dims in color too under
            // additive blending.
            quad(vc, matrix, cam, size, ROSE_R * blink, ROSE_G * blink, ROSE_B * blink, blink);
            return;
        }

        // === Detonation flash ===
        // Rings swell from a quarter of the configured explosion radius to full while fading out.
        float flashAge = entity.getFlashTicks() + partialTick;
        float t = Mth.m_14036_(flashAge / (float) FLASH_LIFETIME, 0f, 1f);
        // Nothing is drawn once the flash has run its course.
        if (t >= 0.999f) return;

        double configRadius;
        // If the config value cannot be read, the rings fall back to a radius of 3.0.
        try { configRadius = CalamitySeedConfig.EXPLOSION_RADIUS.get(); } catch (Exception e) { configRadius = 3.0; }
        // For a radius of 3, the rings grow from 0.75 to 3.0 over the flash.
        float radius = (float) (configRadius * Mth.m_14179_(t, 0.25f, 1.0f));
        float alpha = 1.0f - t;
        // A cubic fade: at t = 0.5 the core is at 0.125 while the rings are still at 0.5.
        float core = (float) Math.pow(1.0f - t, 3.0);        // hot core dies first
        Vec3[] base = cameraBasis(world);

        VertexConsumer vc = buffer.m_6299_(
                ModRenderTypes.entityAdditiveEmissive(CIRCLE_TEX));
        // Three pink rings, each rotated 60° further around the world Y axis.
        for (int i = 0; i < 3; i++) {
            Vec3[] rotated = rotateAroundY(base, i * 60.0f);
            // The quad's half size is twice the radius, so each ring quad spans 4 x radius.
            quad(vc, matrix, rotated, radius * 2.0f, ROSE_R, ROSE_G, ROSE_B, alpha * 0.55f);
        }
        // The core stays in the unrotated camera-facing orientation.
        quad(vc, matrix, base, radius * 1.2f, 1.0f, 0.75f, 0.9f, core * 0.9f);
    }

    /** Camera-facing quad of half size `halfSize` at the entity center. */
    private static void quad(VertexConsumer vc, Matrix4f matrix, Vec3[] cam, float halfSize, float r, float g, float b, float a) {
        Vec3 right = cam[0].m_82490_(halfSize);
        Vec3 up = cam[1].m_82490_(halfSize);
        // V is 1 at the bottom corners and 0 at the top, which keeps the texture upright.
        vert(vc, matrix, right.m_82490_(-1.0).m_82549_(up.m_82490_(-1.0)), r, g, b, a, 0f, 1f);
        vert(vc, matrix, right.m_82490_(-1.0).m_82549_(up), r, g, b, a, 0f, 0f);
        vert(vc, matrix, right.m_82549_(up), r, g, b, a, 1f, 0f);
        vert(vc, matrix, right.m_82549_(up.m_82490_(-1.0)), r, g, b, a, 1f, 1f);
    }

    /** Rotate a {right, up} basis around the world Y axis by degrees. */
    private static Vec3[] rotateAroundY(Vec3[] cam, float degrees) {
        double rad = Math.toRadians(degrees);
        double c = Math.cos(rad), s = Math.sin(rad);
        // Y components are unchanged. After rotation the basis generally no longer faces the
        // camera.
        Vec3 right = new Vec3(cam[0].f_82479_ * c + cam[0].f_82481_ * s, cam[0].f_82480_, -cam[0].f_82479_ * s + cam[0].f_82481_ * c);
        Vec3 up = new Vec3(cam[1].f_82479_ * c + cam[1].f_82481_ * s, cam[1].f_82480_, -cam[1].f_82479_ * s + cam[1].f_82481_ * c);
        return new Vec3[]{right, up};
    }

    /** {right, up} camera-facing basis for the entity. */
    private static Vec3[] cameraBasis(Vec3 entityWorldPos) {
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 camPos = cam.m_90583_();
        Vec3 look = entityWorldPos.m_82546_(camPos);
        // Fallback look direction when the entity is at the camera position.
        if (look.m_82556_() < 1e-8) look = new Vec3(0, 0, 1);
        look = look.m_82541_();
        Vec3 worldUp = new Vec3(0, 1, 0);
        // Near-vertical views switch the reference axis so the cross product does not collapse.
        if (Math.abs(look.f_82480_) > 0.99) worldUp = new Vec3(1, 0, 0);
        Vec3 right = worldUp.m_82537_(look);
        if (right.m_82556_() < 1e-8) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        Vec3 realUp = look.m_82537_(right).m_82541_();
        return new Vec3[]{right, realUp};
    }

    private static void vert(VertexConsumer vc, Matrix4f matrix, Vec3 p, float r, float g, float b, float a, float u, float v) {
        vc.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880) // full bright — additive emissive self-glow
                .m_5601_(0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    @Override
    public boolean m_5523_(CalamitySeedMarkEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Always drawn, so rings reaching past the entity box are not culled.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(CalamitySeedMarkEntity entity) {
        // Contract-satisfying default; all rendering is done above.
        return MARK_TEX;
    }
}
