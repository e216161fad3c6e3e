/*
 * Draws the Cosmos Ark slash in world space after entities, driven by CosmosArkClientHandler's
 * animation state. onRenderLevel skips when no animation is playing or the last stage is outside
 * 1..4; otherwise it anchors at the local player's interpolated position raised by 0.55 of its
 * height and passes yaw and pitch to drawArc. drawArc computes a fade, moves and rotates the pose
 * to the anchor relative to the camera, and draws up to three earlier-progress trail layers before
 * the current one via drawStage. It then submits the buffer. drawStage derives a sweep direction
 * from the stage, eased progress and a tilted plane, and emits a translucent body pass and a
 * fainter additive glow pass through CosmosBladeRenderer.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cosmos Ark 的刀痕渲染。
 *
 * <p>本地玩家阶段动画（阶段 1..4）播放期间，在世界中以玩家腰部为锚点、随玩家朝向绘制
 * 一道扫过 180° 的刀痕，附带若干渐淡的残影；每层由本体与加色辉光两遍组成，
 * 均通过 {@link CosmosBladeRenderer} 绘制。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class CosmosArkSlashRenderer {

    /** 刀痕长度，取自配置。 */
    public static float ghostSize() {
        // Read from config on every call; drawArc copies it into LEN each draw, so a new value is
        // picked up on the next frame.
        return ToastsWeaponsConfig.COSMOS_ARK_SLASH_RADIUS.get().floatValue();
    }

    /** 当前刀痕长度，每次绘制时按 {@link #ghostSize()} 更新。 */
    private static float LEN = 7.0f;
    /** 阶段 1/3 刀痕平面的倾角（度）；阶段 2/4 不倾斜。 */
    private static final float TILT_DEGREES = 30.0f;
    /** 刀身宽度。 */
    private static final float THICKNESS = 0.25f;

    /** 辉光层相对本体的放大量。 */
    private static final float GLOW_GROW = 0.06f;
    /** 本体基准透明度，由 {@link #fade} 乘入。 */
    private static final float BODY_ALPHA = 0.5f;

    /** 淡入所占的进度比例。 */
    private static final float FADE_IN = 0.12f;

    /** 残影层数。 */
    private static final int TRAIL_LAYERS = 3;
    /** 相邻残影之间的进度差。 */
    private static final float TRAIL_STEP = 0.06f;

    private CosmosArkSlashRenderer() { }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every other stage of the level render is ignored, so the slash is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // This is the same check the item renderer uses to hide the held item, evaluated here with
        // the event's partial tick.
        float progress = CosmosArkClientHandler.animationProgress(event.getPartialTick());
        if (progress >= 1f) return;

        int stage = CosmosArkClientHandler.lastStage();
        if (stage < 1 || stage > 4) return;

        float pt = event.getPartialTick();
        // 锚点取玩家身高 0.55 处。
        Vec3 playerEye = mc.f_91074_.m_20318_(pt).m_82520_(0, mc.f_91074_.m_20206_() * 0.55, 0);
        float yaw = mc.f_91074_.m_5675_(pt);
        float pitch = mc.f_91074_.m_5686_(pt);

        drawArc(event.getPoseStack(),
                mc.m_91269_().m_110104_(),
                event.getCamera().m_90583_(),
                playerEye, yaw, pitch, stage, progress);
    }

    /**
     * 以玩家锚点为中心、按玩家朝向绘制指定阶段的刀痕及其残影，并立即提交缓冲。
     */
    public static void drawArc(PoseStack pose, MultiBufferSource.BufferSource buffer,
                               Vec3 cam,
                               Vec3 playerAnchor, float yawDeg, float pitchDeg,
                               int stage, float progress) {
        // The guards are repeated here because drawArc is public and can be reached without
        // onRenderLevel's checks.
        if (stage < 1 || stage > 4) return;
        if (progress <= 0f || progress >= 1f) return;
        LEN = ghostSize();

        float alpha = fade(progress);
        // Example: progress 0.06 gives fadeIn 0.5 and alpha 0.25. Progress 0.9 gives fadeOut 1 -
        // 0.25 / 0.35 ≈ 0.286 and alpha ≈ 0.143. Alpha falls to 0.02 or below only near progress 0
        // or 1, and then nothing is drawn.
        if (alpha <= 0.02f) return;

        // 阶段 2/4 使用左侧贴图且不倾斜；阶段 1 镜像。
        boolean leftBlade = stage == 2 || stage == 4;
        boolean mirrored = stage == 1;
        // Stage 1 is tilted and mirrored, stage 3 is tilted only and sweeps in reverse, and stages
        // 2 and 4 share the flat left-blade setup.
        float tiltDeg = (stage == 2 || stage == 4) ? 0f : TILT_DEGREES;

        // Paired with the pop before the buffer is submitted, so the anchor translation and
        // rotations do not leak into later world rendering.
        pose.m_85836_();
        // Subtracting the camera position places the anchor in the camera-relative space of the
        // level pose stack.
        pose.m_85837_(playerAnchor.f_82479_ - cam.f_82479_,
                playerAnchor.f_82480_ - cam.f_82480_,
                playerAnchor.f_82481_ - cam.f_82481_);
        // Yaw is negated and applied before pitch, so the slash's local frame turns to face where
        // the player looks.
        pose.m_252781_(Axis.f_252436_.m_252977_(-yawDeg));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));

        // 从最旧的残影画到本体，越旧的残影越淡。
        for (int i = TRAIL_LAYERS; i >= 0; i--) {
            // Example at progress 0.2: layers i = 3, 2, 1 use 0.02, 0.08 and 0.14, and the body
            // uses 0.2. At progress 0.1, layers 3 and 2 are skipped because their progress is not
            // positive.
            float p = progress - i * TRAIL_STEP;
            if (p <= 0f) continue;
            // Trail layers get 0.42, 0.21 and 0.14 times the body's alpha for i = 1..3, all scaled
            // from the body's fade rather than their own.
            float a = i == 0 ? alpha : alpha * 0.42f / i;
            drawStage(pose, buffer, leftBlade, stage, p, a, mirrored, tiltDeg);
        }

        pose.m_85849_();
        // Submitting here makes the slash draw now, after the pose has already been popped.
        buffer.m_109911_();
    }

    private static float fade(float progress) {
        float fadeIn = Mth.m_14036_(progress / FADE_IN, 0f, 1f);
        // 进度 0.65 之后线性淡出。
        float fadeOut = 1f - Mth.m_14036_((progress - 0.65f) / 0.35f, 0f, 1f);
        // Fades in over the first 12% of progress, holds full strength until 0.65, then fades
        // linearly to zero at 1, peaking at BODY_ALPHA.
        return BODY_ALPHA * fadeIn * fadeOut;
    }

    private static void drawStage(PoseStack pose, MultiBufferSource buffer,
                                   boolean leftBlade, int stage, float progress, float alpha,
                                   boolean mirrored, float tiltDeg) {
        float angleDeg;                 // 刀痕在其平面内的扫动角；阶段 3 反向扫动
        switch (stage) {
            case 3 -> angleDeg = Mth.m_14179_(easeOut(progress), 180f, 0f);
            default -> angleDeg = Mth.m_14179_(easeOut(progress), 0f, 180f);
        }

        // s、t 张成刀痕平面，u 为该平面的法线；平面绕 Z 轴倾斜 tiltDeg。
        float rad = (float) Math.toRadians(tiltDeg);
        float cosA = (float) Math.cos(rad);
        float sinA = (float) Math.sin(rad);
        // s starts the sweep in the XY plane, tilted tiltDeg from the X axis and flipped in X when
        // mirrored. t is the Z axis, and u is perpendicular to both in either mirror state.
        Vec3 s = new Vec3(mirrored ? -cosA : cosA, sinA, 0).m_82541_();
        Vec3 t = new Vec3(0, 0, 1);
        double th = Math.toRadians(angleDeg);
        // d turns from s toward t: it equals s at 0 degrees, t at 90 degrees, and -s at 180
        // degrees.
        Vec3 d = s.m_82490_(Math.cos(th)).m_82549_(t.m_82490_(Math.sin(th))).m_82541_();
        Vec3 u = new Vec3(sinA, mirrored ? cosA : -cosA, 0).m_82541_();

        // 本体与辉光两遍沿同一方向绘制。
        CosmosBladeRenderer.pushBladePose(pose, d, u, leftBlade, LEN, THICKNESS, 1.0f, true);
        CosmosBladeRenderer.emitQuads(buffer.m_6299_(
                ModRenderTypes.entityTranslucentNoDepth(InventoryMenu.f_39692_, true)),
                pose.m_85850_(), leftBlade, alpha, 15728880, OverlayTexture.f_118083_);
        pose.m_85849_();

        // The glow pass is 6% larger, uses additive blending and carries half the body's alpha.
        CosmosBladeRenderer.pushBladePose(pose, d, u, leftBlade, LEN, THICKNESS, 1.0f + GLOW_GROW, true);
        CosmosBladeRenderer.emitQuads(buffer.m_6299_(
                ModRenderTypes.entityAdditiveEmissiveNoDepth(InventoryMenu.f_39692_, true)),
                pose.m_85850_(), leftBlade, alpha * 0.5f, 15728880, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /** 阶段内的 ease-out 曲线。 */
    private static float easeOut(float p) {
        float c = Mth.m_14036_(p, 0f, 1f);
        // Example: p 0.5 gives 1 - 0.25 = 0.75, so three quarters of the sweep is reached at half
        // the time; p is clamped to 0..1 first.
        return 1f - (1f - c) * (1f - c);
    }
}
