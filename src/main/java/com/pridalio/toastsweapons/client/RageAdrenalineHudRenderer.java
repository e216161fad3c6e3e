package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pridalio.toastsweapons.config.RageAdrenalineConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Draws the rage and adrenaline gauges side by side, positioned by the
 * HUD config:
 *
 *   - Border = one frame of a vertical sprite strip.
 *   - Fill   = cropped from the left to the current meter value.
 *   - Glow   = forward-cycling strip shown while the meter is full or
 *              the effect is active.
 */
@OnlyIn(Dist.CLIENT)
public final class RageAdrenalineHudRenderer {

    // ── Rage / Adrenaline PNGs (vertical frame strips) ───
    private static final ResourceLocation RAGE_BORDER     = tex("rage_bar_border");
    private static final ResourceLocation RAGE_FILL       = tex("rage_bar");
    private static final ResourceLocation ADR_BORDER      = tex("adrenaline_bar_border");
    private static final ResourceLocation ADR_BORDER_FULL = tex("adrenaline_bar_border_full");
    private static final ResourceLocation ADR_FILL        = tex("adrenaline_bar");
    private static final ResourceLocation RAGE_GLOW       = tex("rage_full");
    private static final ResourceLocation ADR_GLOW        = tex("adrenaline_full");

    // Size of one border frame in the source strip.
    private static final int BORDER_W = 104;
    private static final int BORDER_H = 36;

    // Vertical distance between border frames in the strip.
    private static final int BORDER_PITCH = 40;

    // Frame count of the adrenaline border strip.
    private static final int ADR_BORDER_FRAMES = 12;
    // Frame count of the full adrenaline border strip.
    private static final int ADR_BORDER_FULL_FRAMES = 6;

    // Rage glow strip: frame count, frame pitch and strip width.
    private static final int RAGE_GLOW_FRAMES = 10;
    private static final int RAGE_GLOW_PITCH  = 38;
    private static final int RAGE_GLOW_W      = 152;

    // Adrenaline glow strip: frame count, frame pitch and strip width.
    private static final int ADR_GLOW_FRAMES = 10;
    private static final int ADR_GLOW_PITCH  = 70;
    private static final int ADR_GLOW_W      = 172;

    // Fill texture size and its inset from the left edge of the border.
    private static final int FILL_W        = 80;
    private static final int FILL_H        = 36;
    private static final int FILL_MARGIN   = 12;

    private RageAdrenalineHudRenderer() {}

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/ui/rippers/" + name + ".png");
    }

    // ── Frame index helpers ──────────────────────────────────────────

    /** Ping-pong frame index over {@code count} frames. */
    private static int pingPongFrame(int ms, int msPerFrame, int count) {
        if (count <= 1) return 0;
        int period = 2 * (count - 1);
        // The second modulo keeps f non-negative when ms is negative, as happens once the int cast
        // of the clock wraps. With count 4 the period is 6 and f = 0..5 maps to 0,1,2,3,2,1.
        int f = (int) ((((ms / (double) msPerFrame) % period) + period) % period);
        return f < count - 1 ? f : period - f;
    }

    /** Same ping-pong cycle but mapped into [lo, hi] (inclusive). */
    private static int pingPongRange(int ms, int msPerFrame, int lo, int hi) {
        // Needs hi > lo. For 1..8 the period is 14: f = 6 gives 7, f = 7 gives 8, f = 8 gives 7, f
        // = 13 gives 2.
        int period = 2 * (hi - lo);
        int f = (int) ((((ms / (double) msPerFrame) % period) + period) % period);
        return f < hi - lo ? lo + f : hi - (f - (hi - lo));
    }

    /** Forwards linear cycle — used for the glow pulse on full bars. */
    private static int forwardFrame(int ms, int msPerFrame, int count) {
        if (count <= 1) return 0;
        // At 110 ms per frame and 10 frames, the loop repeats every 1.1 s, including across
        // negative ms.
        return ((int) (ms / (double) msPerFrame) % count + count) % count;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;
        if (mc.f_91074_.m_5833_()) return;
        if (mc.f_91074_.m_21224_()) return;
        if (!RageAdrenalineConfig.RAGE_ADRENALINE_ENABLED.get()) return;

        GuiGraphics g = event.getGuiGraphics();
        int guiWidth  = g.m_280182_();
        int guiHeight = g.m_280206_();

        float scale = RageAdrenalineConfig.RAGE_ADRENALINE_HUD_SCALE.get().floatValue();
        int borderW = (int) (BORDER_W * scale);
        // Scaled sizes are truncated; scale 1.5 gives 156 x 54.
        int frameH     = (int) (BORDER_H * scale);

        int gap = (int) (8 * scale);
        int totalW = borderW * 2 + gap;

        double xPercent = RageAdrenalineConfig.RAGE_ADRENALINE_HUD_X_PERCENT.get();
        double yPercent = RageAdrenalineConfig.RAGE_ADRENALINE_HUD_Y_PERCENT.get();

        // xPercent is a fraction of GUI width at which the gauge pair is centred; 0.5 centres it.
        int centerX = (int) (guiWidth * xPercent);
        // Positive yPercent = distance down from the top.
        int topMargin = (int) (guiHeight * yPercent) + 2;

        int startX = centerX - totalW / 2;
        // A negative yPercent is pinned to the top edge rather than drawn off-screen.
        int startY = Math.max(0, topMargin);

        double rage = RageAdrenalineClientHandler.getRage();
        double adrenaline = RageAdrenalineClientHandler.getAdrenaline();
        boolean rageActive = RageAdrenalineClientHandler.isRageActive();
        boolean adrenalineActive = RageAdrenalineClientHandler.isAdrenalineActive();
        boolean bossNearby = RageAdrenalineClientHandler.isBossPresent();

        long nowMs = System.currentTimeMillis();

        // Blending must stay enabled across both gauges or the alpha set in drawGauge has no
        // visible effect.
        RenderSystem.enableBlend();

        // Full = the meter is topped up or the effect is active.
        boolean rageFull = rage >= 0.999 || rageActive;
        // Rage full animation: 10-frame pass across the cycle (no hold),
        // ~110 ms/frame → ~1.1 s loop.
        drawGauge(g, startX, startY, scale, (int) nowMs,
            0, RAGE_BORDER, 1,
            RAGE_FILL, RAGE_GLOW, RAGE_GLOW_FRAMES, RAGE_GLOW_PITCH, RAGE_GLOW_W,
            rage, rageFull, 1.0f);

        boolean adrFull = adrenaline >= 0.999 || adrenalineActive;
        // With a boss present the adrenaline border ping-pongs across
        // frames 1–8 at 100 ms/frame; otherwise it stays on frame 0.
        int adrBorderIdx = bossNearby ? pingPongRange((int) nowMs, 100, 1, 8) : 0;
        drawGauge(g, startX + borderW + gap, startY, scale, (int) nowMs,
            adrBorderIdx, ADR_BORDER, ADR_BORDER_FRAMES,
            ADR_FILL, ADR_GLOW, ADR_GLOW_FRAMES, ADR_GLOW_PITCH, ADR_GLOW_W,
            adrenaline, adrFull,
            // Dimmed while no boss is present.
            bossNearby ? 1.0f : 0.35f);

        RenderSystem.disableBlend();
    }

    /**
     * Draws one gauge at (x, y): border frame, fill cropped to
     * {@code percent}, and, when {@code glow} is true, a glow strip with
     * {@code glowFrames} frames (pitch {@code glowPitch}, strip width
     * {@code glowW}) cycling at 110 ms per frame.
     */
    private static void drawGauge(
        GuiGraphics g,
        int x, int y,
        float scale, int nowMs,
        // border animation
        int borderFrameIdx,
        ResourceLocation borderTex, int borderFrameCount,
        // fill + glow
        ResourceLocation fillTex,
        ResourceLocation fullGlowTex, int glowFrames, int glowPitch, int glowW,
        double percent,
        boolean glow,
        float alpha
    ) {
        int wS = (int) (BORDER_W * scale);
        int hS = (int) (BORDER_H * scale);
        float clampedAlpha = Math.max(0f, Math.min(1f, alpha));

        // Border frames are stacked vertically at BORDER_PITCH.
        int srcRowY = borderFrameIdx * BORDER_PITCH;

        // Shader colour is global state, so each draw sets it and the method ends by restoring
        // opaque white for later GUI drawing.
        RenderSystem.setShaderColor(1f, 1f, 1f, clampedAlpha);
        // Texture height is pitch times frame count so borderFrameIdx selects a row. Rage passes a
        // count of 1, so only frame 0 lies inside its strip.
        g.m_280411_(borderTex,
            x, y,
            wS, hS,
            0, srcRowY,
            BORDER_W, BORDER_H,
            BORDER_W, BORDER_PITCH * borderFrameCount);

        // Fill — cropped from the left to the current meter value and
        // inset by FILL_MARGIN.
        double p = Math.max(0f, Math.min(1f, percent));
        // p = 0.5 gives a 40 px source crop; at scale 2 it is drawn 80 px wide, at full gauge
        // height.
        int cSrcW = (int) (FILL_W * p); // source-space width
        int dW = (int) (cSrcW * scale);
        // A zero-width crop is skipped, which also covers a meter below 1/80 full.
        if (dW > 0) {
            int dX = x + (int) (FILL_MARGIN * scale);
            RenderSystem.setShaderColor(1f, 1f, 1f, clampedAlpha);
            g.m_280411_(fillTex, dX, y, dW, hS,
                0, 0, cSrcW, FILL_H, FILL_W, FILL_H);
        }

        // Full overlay — forward-cycling glow strip.
        if (glow && fullGlowTex != null) {
            int glowIdx = forwardFrame(nowMs, 110, glowFrames);
            // Source layout: (glowW, glowFrames × glowPitch) strip. Each
            // frame sits at y = frameIdx * glowPitch; a BORDER_W × BORDER_H
            // window is taken from the centre of the frame.
            int srcFrameY = glowIdx * glowPitch;
            // Centres the 104 x 36 window in each frame. FILL_H equals BORDER_H here. Rage: srcX
            // 24, y offset 1. Adrenaline: srcX 34, y offset 17.
            int srcX = (glowW - BORDER_W) / 2;
            int srcY = srcFrameY + (glowPitch - FILL_H) / 2;
            RenderSystem.setShaderColor(1f, 1f, 1f, clampedAlpha);
            g.m_280411_(fullGlowTex,
                x, y,
                wS, hS,
                srcX, srcY,
                BORDER_W, BORDER_H,
                glowW, glowPitch * glowFrames);
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
