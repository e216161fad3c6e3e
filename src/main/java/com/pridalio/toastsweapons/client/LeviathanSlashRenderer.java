package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Leviathan Axe slash as a ghost axe sweeping an arc around the player.
 *
 * <p>The axe's own baked model is drawn after entities, anchored at the
 * player's waist and oriented by the player's yaw and pitch. Each stage picks
 * its own tilt, start offset, span and mirroring from {@link LeviathanAxeItem};
 * a few trailing copies follow the blade, and every copy gets a translucent
 * body plus a slightly larger additive glow, both drawn without depth.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class LeviathanSlashRenderer {
    /**
     * Share of the model length that the blade actually reaches from the pivot; ghostSize divides
     * by it.
     */
    private static final float BLADE_REACH_FRACTION = 0.8639F;

    /** Model length that makes the blade reach match the stage's sweep radius. */
    public static float ghostSize(int stage) {
        // A sweep radius of 3 gives a model length of about 3.47, and 0.8639 of that is back to 3.
        return (float) (LeviathanAxeItem.sweepRadius(stage) / BLADE_REACH_FRACTION);
    }

    // Model length of the ghost axe; set per stage at draw time.
    private static float LEN = 4.0F;

    private static final float TIP_U = 0.047F;
    private static final float TIP_V = 0.875F;
    private static final float HEAD_U = 0.9375F;
    private static final float HEAD_V = 0.3438F;
    private static final float ANCHOR_FRACTION = 0.16666667F;
    private static final float HANDLE_U = 0.19541666F;
    private static final float HANDLE_V = 0.78646666F;
    private static final float HANDLE_MX = 0.19541666F;
    private static final float HANDLE_MY = 0.21353334F;
    private static final float HEAD_MX = 0.9375F;
    private static final float HEAD_MY = 0.6562F;
    private static final float GLOW_GROW = 0.06F;

    /** Baked-texture pixel scale. */
    private static final float TEX_PIXELS = 64.0F;

    private static net.minecraft.world.item.ItemStack AXE_STACK;

    /** Peak blade opacity. */
    private static final float BODY_ALPHA = 0.55F;
    private static final float FADE_IN = 0.15F;
    private static final int TRAIL_LAYERS = 3;
    private static final float TRAIL_STEP = 0.06F;
    private static final float FADE_OUT_START = 0.65F;

    /**
     * Built on first use, so the registry lookup waits until a slash is drawn; later calls reuse
     * the same stack.
     */
    private static net.minecraft.world.item.ItemStack axeStack() {
        if (AXE_STACK == null) AXE_STACK = new net.minecraft.world.item.ItemStack(
                com.pridalio.toastsweapons.toastsweapons.LEVIATHAN_AXE.get());
        return AXE_STACK;
    }

    private LeviathanSlashRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only drawn once entities have been rendered.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        float progress = LeviathanAxeClientHandler.animationProgress(event.getPartialTick());
        if (progress >= 1.0F) return;

        int stage = LeviathanAxeClientHandler.lastStage();
        if (!LeviathanAxeItem.isKnownStage(stage)) return;

        float pt = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        // Raised by 0.55 of m_20206_, e.g. 0.99 for a value of 1.8, which gives the waist anchor.
        Vec3 anchor = mc.f_91074_.m_20318_(pt).m_82520_(0.0D, mc.f_91074_.m_20206_() * 0.55, 0.0D);

        drawArc(event.getPoseStack(), mc.m_91269_().m_110104_(),
                cam, anchor, mc.f_91074_.m_5675_(pt), mc.f_91074_.m_5686_(pt), stage, progress);
    }

    /** Renders one slash arc: the trailing copies first, the leading blade last. */
    public static void drawArc(com.mojang.blaze3d.vertex.PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                        Vec3 cam, Vec3 anchor, float yaw, float pitch, int stage, float progress) {
        if (!LeviathanAxeItem.isKnownStage(stage)) return;
        // Exclusive at both ends: at 0 nothing has swept yet, and at 1 the slash is over.
        if (progress <= 0.0F || progress >= 1.0F) return;
        Minecraft mc = Minecraft.m_91087_();

        // Per-stage scale of the ghost blade.
        LEN = ghostSize(stage);
        net.minecraft.world.item.ItemStack stack = axeStack();
        net.minecraft.client.resources.model.BakedModel axeModel =
                mc.m_91291_().m_174264_(stack, mc.f_91073_, mc.f_91074_, 0);

        float fade = fade(progress, stage);
        // Frames that would be nearly invisible emit no quads at all.
        if (fade <= 0.02F) return;

        boolean mirrored = LeviathanAxeItem.mirrored(stage);
        float tilt = LeviathanAxeItem.stageTilt(stage);
        float startOffset = LeviathanAxeItem.sweepStartOffset(stage);
        float span = LeviathanAxeItem.sweepSpan(stage);

        poseStack.m_85836_();
        // The offset is taken from the camera because this pose stack is camera-relative.
        poseStack.m_85837_(anchor.f_82479_ - cam.f_82479_, anchor.f_82480_ - cam.f_82480_,
                anchor.f_82481_ - cam.f_82481_);
        // Yaw goes on before pitch, so pitch tilts the frame after it has turned.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        // Trail copies are drawn first and the lead blade last, because these types skip depth and
        // do not sort, so the last copy lands on top. Each renderModel reads LEN as set above for
        // this stage.
        for (int layer = TRAIL_LAYERS; layer >= 0; layer--) {
            // Each layer lags by 0.06 of progress, so layer 3 stays hidden until progress passes
            // 0.18.
            float p = progress - layer * TRAIL_STEP;
            if (p <= 0.0F) continue;
            // Trail alphas fall to 0.42, 0.21 and 0.14 of the lead's fade for layers 1, 2 and 3.
            float layerAlpha = layer == 0 ? fade : fade * 0.42F / layer;
            drawStage(poseStack, buffers, p, layerAlpha, axeModel, mirrored, tilt, startOffset, span, stage);
        }
        poseStack.m_85849_();
        // Flushing here draws the batched ghosts now, rather than leaving them to a later batch.
        buffers.m_109911_();
    }

    /** Fade envelope: quick fade-in, dwell, long smooth fade-out. */
    private static float fade(float progress, int stage) {
        float effective = easeIn(progress, stage);
        // Reaches full strength after 0.15 of progress; for example, 0.075 gives half.
        float fadeIn = Mth.m_14036_(progress / FADE_IN, 0.0F, 1.0F);
        // Runs on the eased progress: it is 1 up to 0.65, 0.5 at 0.825 and 0 at 1.
        float fadeOut = 1.0F - Mth.m_14036_((effective - FADE_OUT_START) / (1.0F - FADE_OUT_START), 0.0F, 1.0F);
        return BODY_ALPHA * fadeIn * fadeOut;
    }

    /** Per-stage sweep easing. */
    private static float easeIn(float progress, int stage) {
        return LeviathanAxeItem.sweepEase(progress, stage);
    }

    /** Draws the blade at one point of the sweep: a translucent body and a larger additive glow. */
    private static void drawStage(PoseStack poseStack, MultiBufferSource buffers, float p, float alpha,
                                  BakedModel model, boolean mirrored, float tiltDegrees, float startOffset,
                                  float span, int stage) {
        float ease = easeIn(p, stage);
        float thetaDeg = startOffset + Mth.m_14179_(ease, 0.0F, span);

        // Sweep plane: e1 is the tilted start direction, e2 points straight ahead.
        float tilt = (float) Math.toRadians(tiltDegrees);
        float tc = (float) Math.cos(tilt);
        float ts = (float) Math.sin(tilt);
        // e1 has no z and e2 is pure z, so the two are orthogonal. Mirroring flips the side the
        // sweep starts on.
        Vec3 e1 = new Vec3(mirrored ? -tc : tc, ts, 0.0).m_82541_();
        Vec3 e2 = new Vec3(0.0, 0.0, 1.0);

        double th = Math.toRadians(thetaDeg);
        double sc = Math.cos(th);
        double sn = Math.sin(th);
        // At 0 degrees d lies along e1, and at 90 degrees it points straight ahead along e2.
        Vec3 d = e1.m_82490_(sc).m_82549_(e2.m_82490_(sn)).m_82541_();
        Vec3 w = e2.m_82490_(sc).m_82549_(e1.m_82490_(-sn)).m_82541_();
        // n equals d × w for every angle, which keeps the basis right-handed as setFromNormalized
        // needs for a pure rotation.
        Vec3 n = new Vec3(ts, mirrored ? tc : -tc, 0.0).m_82541_();

        // Turns the handle-to-head line of the model onto the sweep direction.
        float spinDegrees = (float) Math.toDegrees(Math.atan2(0.4426666498184204, 0.7420833110809326));
        renderModel(poseStack, buffers, model, d, w, n, spinDegrees, alpha, 1.0F,
                ModRenderTypes.entityTranslucentNoDepth(InventoryMenu.f_39692_, true));
        // The glow copy has half the alpha and is 6% larger in the two in-plane axes only; depth
        // stays at LEN.
        renderModel(poseStack, buffers, model, d, w, n, spinDegrees, alpha * 0.5F, 1.06F,
                ModRenderTypes.entityAdditiveEmissiveNoDepth(InventoryMenu.f_39692_, true));
    }

    /** Emits the axe model in the given frame, pivoting about the handle point. */
    private static void renderModel(PoseStack poseStack, MultiBufferSource buffers, BakedModel model,
                                    Vec3 d, Vec3 w, Vec3 n, float spinDegrees, float alpha, float grow,
                                    RenderType type) {
        poseStack.m_85836_();
        // Vertices see these transforms in reverse order: they are shifted, scaled and flipped,
        // then spun, then turned into the sweep frame.
        poseStack.m_252781_(basis(d, w, n));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-spinDegrees));
        poseStack.m_85841_(1.0F, -1.0F, 1.0F);
        poseStack.m_85841_(LEN * grow, LEN * grow, LEN);
        // This is in model units before scaling: moving the handle point and the depth centre to
        // the origin makes the handle the pivot for scale and rotation.
        poseStack.m_252880_(-HANDLE_MX, -HANDLE_MY, -0.5F);
        ModelQuadEmitter.emit(buffers.m_6299_(type), poseStack.m_85850_(), model, alpha, 15728880,
                OverlayTexture.f_118083_, TEX_PIXELS, TEX_PIXELS);
        poseStack.m_85849_();
    }

    /** Rotation whose matrix columns are the three given orthonormal axes. */
    private static Quaternionf basis(Vec3 a, Vec3 b, Vec3 c) {
        Matrix3f m = new Matrix3f(new Vector3f((float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_),
                new Vector3f((float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_),
                new Vector3f((float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_));
        // The three axes must be orthonormal and right-handed, or the result is not a pure
        // rotation.
        return new Quaternionf().setFromNormalized(m);
    }
}
