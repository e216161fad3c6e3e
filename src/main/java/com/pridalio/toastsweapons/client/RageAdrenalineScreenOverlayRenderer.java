/*
 * Draws an additive glow around all four screen edges after the GUI renders, while rage or
 * adrenaline is active on the client. onRenderGui turns each gauge's fill into an intensity
 * through glowIntensity and skips the frame when both are near zero. Otherwise it switches to
 * additive blending, calls drawEdges once per active gauge, and restores the shader colour and
 * blend state afterwards. drawEdges takes the current animation frame from a millisecond timestamp
 * and tiles rotated copies of it along each edge. It scrolls, sways and pulses every copy from
 * that same timestamp.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.config.RageAdrenalineConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 怒气 / 肾上腺素激活时的屏幕边缘辉光：沿屏幕四条边铺一圈滚动的动画贴图弧段，
 * 每段带呼吸明暗与轻微晃动，用加色混合叠加绘制。
 *
 * 槽值不低于 10% 时满强度显示，低于 10% 时随槽值线性淡出。
 */
@OnlyIn(Dist.CLIENT)
public final class RageAdrenalineScreenOverlayRenderer {

    private RageAdrenalineScreenOverlayRenderer() {}

    /* ── 怒气 ── */
    private static final ResourceLocation RAGE_GLOW = tex("rage_full");
    /**
     * Size in texture pixels of one animation frame. The texture stacks GLOW_FRAMES of them
     * vertically, which is why the sheet height passed to the blit is 38 * 10 = 380.
     */
    private static final int RAGE_FRAME_W = 152;
    private static final int RAGE_FRAME_H = 38;

    /* ── 肾上腺素 ── */
    private static final ResourceLocation ADR_GLOW = tex("adrenaline_full");
    /**
     * Aspect 172/70 is about 2.46, against 4.0 for rage, so at the same thickness adrenaline
     * segments come out shorter along the edge.
     */
    private static final int ADR_FRAME_W = 172;
    private static final int ADR_FRAME_H = 70;

    private static final int GLOW_FRAMES = 10;
    /**
     * At 90 ms per frame, the 10-frame loop repeats every 900 ms.
     */
    private static final int FRAME_MS = 90;

    /** 弧段粗细占屏幕宽度的比例，以及沿边滚动一段弧长所需的毫秒数。 */
    private static final float BLOCK_THICKNESS_RATIO = 0.045f;
    private static final float SCROLL_PERIOD_MS = 1500f;

    private static final float BASE_ALPHA = 0.5f;       // 纯加色叠加，整体收得更轻
    private static final float ADR_TINT = 0.78f;        // 肾上腺素辉光的透明度系数
    private static final float FADE_START_FRACTION = 0.1f;

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("toastsweapons",
                "textures/ui/rippers/" + name + ".png");
    }

    /* ────────────────────────────── 渲染 ────────────────────────────── */

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()
                || mc.f_91074_.m_21224_()) return;
        if (!RageAdrenalineConfig.RAGE_ADRENALINE_ENABLED.get()) return;

        // 按各自进度各算各的强度；都没值就整帧不画（绝大多数时候直接早退）。
        float rageIntensity = RageAdrenalineClientHandler.isRageActive()
                ? glowIntensity(RageAdrenalineClientHandler.getRage()) : 0f;
        float adrIntensity = RageAdrenalineClientHandler.isAdrenalineActive()
                ? glowIntensity(RageAdrenalineClientHandler.getAdrenaline()) : 0f;
        // The 0.001 cut-off works on intensity, not fill: a fill of 0.0001 gives 0.0001 / 0.1 =
        // 0.001 and counts as off.
        if (rageIntensity <= 0.001f && adrIntensity <= 0.001f) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_();
        int h = g.m_280206_();
        // Wall-clock milliseconds rather than a tick count drive every animation below, and both
        // layers share this one value.
        long ms = System.currentTimeMillis();

        RenderSystem.enableBlend();
        // The source is weighted by its alpha and added to the destination at factor ONE, so the
        // glow only brightens what lies under it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        try {
            if (rageIntensity > 0.001f) {
                // Rage uses an alpha scale of 1.0 and adrenaline 0.78; when both are active the
                // second layer adds on top of the first.
                drawEdges(g, w, h, ms, RAGE_GLOW, RAGE_FRAME_W, RAGE_FRAME_H, rageIntensity, 1.0f);
            }
            if (adrIntensity > 0.001f) {
                drawEdges(g, w, h, ms, ADR_GLOW, ADR_FRAME_W, ADR_FRAME_H, adrIntensity, ADR_TINT);
            }
        } finally {
            // Running in finally means later GUI drawing never inherits the last segment's alpha
            // or the additive blend, even if drawing throws.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();  // 收尾必须复原，恢复原版 GUI 的标准混合式
            RenderSystem.disableBlend();
        }
    }

    /** 槽值不低于 10% 时强度为 1.0，低于 10% 时线性衰减到 0。 */
    private static float glowIntensity(double progress) {
        // Example: progress 0.05 gives 0.05 / 0.1 = 0.5, anything from 0.1 up gives 1, and a
        // negative value is clamped to 0.
        float p = (float) progress;
        if (p >= FADE_START_FRACTION) return 1f;
        return Math.max(0f, p / FADE_START_FRACTION);
    }

    /**
     * 四条边一次画完，每条边是一串沿屏幕边滚动的弧段。
     */
    private static void drawEdges(GuiGraphics g, int w, int h, long ms, ResourceLocation tex,
                                  int frameW, int frameH, float intensity, float alphaScale) {
        // The long quotient is far beyond int range, so the cast can wrap to a negative value;
        // the line after next folds the remainder back into 0..9.
        int frame = (int) (ms / FRAME_MS) % GLOW_FRAMES;
        if (frame < 0) frame += GLOW_FRAMES;
        // Top row of the current frame in the sheet; for example rage frame 3 starts at v = 3 * 38
        // = 114.
        int v = frame * frameH;

        // Thickness follows screen width with a 16-pixel floor: a width of 1920 gives 86.4, and
        // any width under about 356 uses 16.
        float thickness = Math.max(16f, w * BLOCK_THICKNESS_RATIO);
        float aspect = (float) frameW / frameH;
        float length = thickness * aspect;  // 一段弧的目标宽度（屏幕像素），帧比例保真
        // scroll runs from 0 to -length over each 1.5 s period, e.g. -172.8 at 750 ms when length
        // is 345.6. Because a full period shifts segments by exactly one length, the pattern
        // repeats without a jump.
        float scroll = -((float) (ms % (long) SCROLL_PERIOD_MS) / SCROLL_PERIOD_MS) * length;
        float baseAlpha = BASE_ALPHA * alphaScale * intensity;

        for (int side = 0; side < 4; side++) {
            boolean vertical = side < 2;     // 0、1 为左右两条竖边
            boolean firstSide = (side % 2 == 0); // 0 左、1 右、2 上、3 下
            float axis = vertical ? h : w;
            float cross = firstSide ? 0f : (vertical ? w : h); // 贴图中轴所在的"边缘线"
            // Vertical edges turn the frame by 90 degrees and the bottom edge by 180; the top edge
            // draws it unrotated.
            float angle = vertical ? 90f : (firstSide ? 0f : 180f);
            // 右边与上边反向滚动
            float dir = (side == 1 || side == 2) ? -1f : 1f;

            // Starting at i = -1 and adding two extra segments covers the gap the scroll opens at
            // either end. For example, axis 1080 and length 345.6 give ceil(3.125) + 2 = 6, so i
            // runs from -1 to 6.
            int count = (int) Math.ceil(axis / length) + 2;
            for (int i = -1; i <= count; i++) {
                // With scroll negative, dir = 1 moves segments toward larger coordinates, while
                // the right and top edges move the other way.
                float axisMin = i * length - scroll * dir;
                float axisMax = axisMin + length;
                if (axisMin > axis || axisMax < 0f) continue; // 整段都在边外

                // 靠近边的两端时淡出
                float nearEnd = Math.min(axisMax, axis - axisMin);
                // The fade uses distance to the nearer end plus a 0.35 floor. A segment ending 100
                // px in with length 345.6 gets 100 / 518.4 + 0.35 ≈ 0.54, and it reaches full
                // brightness once nearEnd is about 0.975 × length.
                float edgeFade = Math.max(0f, Math.min(1f, nearEnd / (length * 1.5f) + 0.35f));

                // 中心线垂直于边方向随时间微晃
                float wobble = (float) Math.sin(ms / 220.0 + i * 1.7) * (thickness * 0.12f);
                // The sway amplitude is 12% of thickness, and the per-index phase offset keeps
                // neighbouring segments from moving in unison.
                float lineC = cross + wobble;
                float alongC = axisMin + length * 0.5f;
                // 每段独立的呼吸明暗（带一点下限，从不闪灭）
                float breath = 0.6f + 0.4f * (float) Math.sin(ms / 170.0 + i * 1.1);
                // breath spans 0.2 to 1.0, so a segment dims to a fifth of its faded alpha but
                // never to zero.
                float alpha = Math.max(0f, baseAlpha * edgeFade * breath);

                // vertical 边：线=屏幕 x，沿边=屏幕 y；水平边：反之
                float cx = vertical ? lineC : alongC;
                float cy = vertical ? alongC : lineC;

                // Alpha is set per segment through the shader colour just before that segment is
                // drawn.
                RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(cx, cy, 0f);
                g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));
                // Drawn centered on the origin so that the rotation above turns the segment
                // about its own middle.
                g.m_280411_(tex, (int) (-length * 0.5f), (int) (-thickness * 0.5f),
                        (int) length, (int) thickness, 0, v, frameW, frameH, frameW, frameH * GLOW_FRAMES);
                g.m_280168_().m_85849_();
            }
        }
    }
}
