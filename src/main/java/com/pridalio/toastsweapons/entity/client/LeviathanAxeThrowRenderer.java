package com.pridalio.toastsweapons.entity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pridalio.toastsweapons.client.ModRenderTypes;
import com.pridalio.toastsweapons.client.ModelQuadEmitter;
import com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the thrown Leviathan Axe by spinning the item model, trailed by a short
 * chain of fading afterimage copies plus two full-bright additive glow copies. While
 * flying, the spin slows as the axe loses its remaining hits. Once stuck, the axe
 * stops spinning and no afterimages are drawn.
 *
 * <p>The spin plane depends on {@link LeviathanAxeThrowEntity#isVerticalPlane()}: a
 * vertical plane contains world up and the horizontal flight direction, otherwise the
 * flat horizontal plane is tilted by the throw pitch about the throw yaw direction.
 *
 * <p>The base pass uses the real world light so the axe stays shaded in dark spots, and
 * the afterimage copies fade alpha instead of brightness.
 */
public class LeviathanAxeThrowRenderer<T extends LeviathanAxeThrowEntity> extends EntityRenderer<T> {
    /** Maximum spin rate in degrees per tick. */
    private static final float SPIN_DEGREES_PER_TICK = 54f;

    private static final float TIP_U = 0.047f;
    private static final float TIP_V = 0.875f;
    private static final float HEAD_U = 0.9375f;
    private static final float HEAD_V = 0.3438f;

    private static final float CENTER_OF_MASS_FRACTION = 0.62f;

    /** Model-space point the axe spins about. */
    private static final float PIVOT_MX = 0.59911f;
    /** Scale applied to the item model. */
    private static final float MODEL_SCALE = 1.725f;
    /**
     * Y of the model-space pivot. applyTransform moves the point (PIVOT_MX, PIVOT_MY, 0.5) onto
     * the entity origin so the spin turns about it.
     */
    private static final float PIVOT_MY = 0.45434403f;

    /** Number of afterimage copies trailing the spin. */
    private static final int GHOST_LAYERS = 3;
    /** Degrees between successive ghost copies. */
    private static final float GHOST_ANGLE_STEP = 30f;
    /** Opacity of the outermost ghost (fades to fainter nearer the live blade). */
    private static final float GHOST_ALPHA = 0.28f;
    /** Alpha of the glow core copy. */
    private static final float GLOW_CORE_ALPHA = 0.85f;
    /** Alpha of the larger glow halo copy. */
    private static final float GLOW_HALO_ALPHA = 0.55f;
    /** Halo size vs the core (>1 = soft bloom). */
    private static final float GLOW_HALO_GROW = 1.12f;

    private final ItemRenderer itemRenderer;
    /** Cached display stack (a plain default axe) — only ever handed to item renderers. */
    private static ItemStack AXE_STACK;

    public LeviathanAxeThrowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.m_174025_();
    }

    @Override
    public void m_7392_(T axe, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        ItemStack stack = axeStack();
        // Item model for the axe, resolved in the entity's level.
        BakedModel model = itemRenderer.m_174264_(stack, axe.m_9236_(), null, axe.m_19879_());

        // The spin plane, spanned by u and v.
        Vec3 u;
        Vec3 v;
        if (axe.isVerticalPlane()) {
            Vec3 vel = axe.m_20184_();
            Vec3 horiz = new Vec3(vel.f_82479_, 0.0, vel.f_82481_);
            // With almost no horizontal speed (straight up, down or at rest), normalising would
            // fail, so the horizontal direction comes from the throw yaw instead.
            if (horiz.m_82556_() < 1.0e-8) {
                horiz = Vec3.m_82498_(0.0F, axe.getThrowYaw());
            }
            u = new Vec3(0.0, 1.0, 0.0);
            // u is world up and v a unit horizontal, so the basis is orthonormal, which spinAxis
            // and basis() both rely on.
            v = horiz.m_82541_();
        } else {
            // Flat (X,Z) plane, tilted by the throw pitch about the throw yaw direction.
            u = new Vec3(1.0, 0.0, 0.0);
            v = new Vec3(0.0, 0.0, 1.0);
            double yaw = Math.toRadians(axe.getThrowYaw());
            double pit = Math.toRadians(axe.getThrowPitch());
            // Rotating by zero pitch leaves u and v unchanged, so this check only saves work.
            if (pit != 0.0 || yaw != 0.0) {
                // Unit axis, as rotateAbout requires; rotating two orthonormal vectors about it
                // keeps them orthonormal.
                Vec3 horiz = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
                u = rotateAbout(u, horiz, pit);
                v = rotateAbout(v, horiz, pit);
            }
        }
        // Plane normal: world up for the untilted flat plane, horizontal for the vertical plane.
        Vec3 faceN = v.m_82537_(u);

        // While flying, the spin slows as the axe loses hits; once stuck it stops.
        boolean spent = axe.isStuck();
        // Clamps remaining hits / 6 into [0, 1]. For example, 3 hits gives 0.5 and 36°/tick; zero
        // or negative hits give 18°/tick.
        double throttle = spent ? 0.0
                : Math.max(0.0F, Math.min(1.0F, axe.getRemainingHits() / 6.0F));
        double spinDegPerTick = 18.0 + 36.0 * throttle;          // 18°/t at no hits → 54°/t at six or more
        // Once stuck the angle is 0, so the blade rests along u.
        double angle = spent ? 0.0 : (axe.f_19797_ + partialTicks) * spinDegPerTick;
        // Zero makes the ghost loop below run no times.
        int firstGhost = spent ? 0 : GHOST_LAYERS;

        // Ghost afterimages trailing the current angle; none once stuck.
        for (int g = firstGhost; g >= 1; g--) {
            // g = 3, 2, 1 gives alpha 0.28, about 0.187 and about 0.093. The farthest-back copy,
            // 90° behind, is drawn first and is the most opaque.
            float trail = GHOST_ALPHA * g / (float) GHOST_LAYERS;
            drawCopy(pose, buffer, model, spinAxis(u, v, angle - g * GHOST_ANGLE_STEP),
                    faceN, 1.0F, trail, 1, 1, 1, RenderType.m_110473_(InventoryMenu.f_39692_));
        }

        // BASE — textured axe with world lighting.
        pose.m_85836_();
        applyTransform(pose, spinAxis(u, v, angle), faceN, 1.0F);
        // Unlike the copies, this pass takes packedLight, so the blade is shaded by world light.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        // Every render pass of the model is drawn with the same pose and light.
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            this.itemRenderer.m_115189_(pass, stack, packedLight, OverlayTexture.f_118083_, pose, vc);
        }
        pose.m_85849_();

        // GLOW CORE — full-bright additive copy in pale ice.
        drawCopy(pose, buffer, model, spinAxis(u, v, angle), faceN, 1.0F, GLOW_CORE_ALPHA,
                0.85f, 1.0f, 1.0f, ModRenderTypes.entityAdditiveEmissive(InventoryMenu.f_39692_));

        // GLOW HALO — a slightly larger, fainter copy as a soft outer glow.
        drawCopy(pose, buffer, model, spinAxis(u, v, angle), faceN, GLOW_HALO_GROW,
                GLOW_HALO_ALPHA, 0.40f, 0.85f, 1.0f,
                ModRenderTypes.entityAdditiveEmissive(InventoryMenu.f_39692_));
    }

    /** The spin-plane axis vector for the current rotation angle: u·cos + v·sin. */
    private static Vec3 spinAxis(Vec3 u, Vec3 v, double angleDeg) {
        // With u and v orthonormal, the result is a unit vector in the spin plane.
        double r = Math.toRadians(angleDeg);
        return u.m_82490_(Math.cos(r)).m_82549_(v.m_82490_(Math.sin(r)));
    }

    /** Emits one full-bright tinted copy of the axe model along the given spin axis. */
    private void drawCopy(PoseStack pose, MultiBufferSource buffer, BakedModel model,
                          Vec3 axis, Vec3 normal, float scaleMul, float a, float r, float g, float b,
                          RenderType type) {
        pose.m_85836_();
        applyTransform(pose, axis, normal, scaleMul);
        VertexConsumer vc = buffer.m_6299_(type);
        // 0xF000F0 is the maximum packed block and sky light, so copies ignore world lighting.
        ModelQuadEmitter.emit(vc, pose.m_85850_(), model, r, g, b, a, 0xF000F0,
                OverlayTexture.f_118083_, 16, 16);
        pose.m_85849_();
    }

    /**
     * Orients the model so its X axis follows the spin axis and its Z axis the plane
     * normal, flips Y, scales it and centres the pivot on the origin.
     */
    private void applyTransform(PoseStack pose, Vec3 u, Vec3 v, float scaleMul) {
        // Side vector completing the basis.
        Vec3 n = v.m_82537_(u).m_82541_();
        // The columns (u, n, v) are orthonormal and u × n = v, so the matrix is a proper rotation,
        // as setFromNormalized expects.
        pose.m_252781_(basis(u, n, v));
        pose.m_85841_(1f, -1f, 1f);                     // model-space Y negation
        // The halo passes 1.12, so it is 12% larger than the core around the same pivot.
        float scale = MODEL_SCALE * scaleMul;
        pose.m_85841_(scale, scale, scale);
        // This is applied after the scale, so the offset is in model units and the pivot lands on
        // the origin at any scale.
        pose.m_252880_(-PIVOT_MX, -PIVOT_MY, -0.5f);    // pivot at the origin
    }

    /**
     * Rotate {@code vec} by {@code radians} about the unit {@code axis} — Rodrigues:
     * v·cosθ + (axis×v)·sinθ + axis·((axis·v)(1−cosθ)).
     */
    private static Vec3 rotateAbout(Vec3 vec, Vec3 axis, double radians) {
        // The axis must be unit length, or the result is scaled and skewed.
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        Vec3 cross = axis.m_82537_(vec);
        double dot = axis.m_82526_(vec);
        return vec.m_82490_(c).m_82549_(cross.m_82490_(s)).m_82549_(axis.m_82490_(dot * (1.0 - c)));
    }

    /** The default axe display stack, cached — never mutated, only read by the item renderers. */
    private static ItemStack axeStack() {
        // Built on first use and shared by all instances of this renderer.
        if (AXE_STACK == null) AXE_STACK = new ItemStack(toastsweapons.LEVIATHAN_AXE.get());
        return AXE_STACK;
    }

    /** Builds a rotation from three orthonormal basis vectors (u, v, n) used as matrix columns. */
    private static Quaternionf basis(Vec3 u, Vec3 v, Vec3 n) {
        // JOML's three-vector constructor takes the vectors as columns.
        Matrix3f m = new Matrix3f(
                new Vector3f((float) u.f_82479_, (float) u.f_82480_, (float) u.f_82481_),
                new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_),
                new Vector3f((float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_));
        return new Quaternionf().setFromNormalized(m);
    }

    /**
     * Block atlas, the same texture every pass above binds.
     */
    @Override public ResourceLocation m_5478_(T entity) { return InventoryMenu.f_39692_; }
}
