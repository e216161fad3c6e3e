/*
 * Draws a Frost counter beside the crosshair and, while the buff lasts, an additive ice-crystal
 * frame around the screen edges. Server values arrive through sync, which turns tick counts into
 * wall-clock end times. The item renderer reads the same state through isDeriveActive,
 * isBuffActive and deriveBuildProgress. Each GUI frame measures elapsed time to fade the counter
 * in or out, picks the text and tint, and draws the frame only while buff time remains. All state
 * is static and shared by these calls.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the Leviathan Axe's Frost indicator:
 *
 * 1. Frost counter — small text below-right of the crosshair showing the
 *    Frost value, or the remaining buff seconds, with a soft breathe and a
 *    brighter tint above 60 Frost.
 *
 * 2. Frost crystal frame along the screen edges while the buff is active.
 *
 * All durations are wall-clock, so they don't drift with TPS.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class LeviathanFrostHudRenderer {

    // ===== Counter =====
    private static final float CROSSHAIR_SIZE       = 15f;
    private static final float COUNTER_SIZE         = CROSSHAIR_SIZE * 0.5f;
    private static final float FONT_LINE_HEIGHT     = 8f;
    private static final float COUNTER_GAP          = 1f;
    private static final float FADE_MS              = 100f;
    private static final float BREATH_PERIOD_MS     = 1600f;

    private static final float ICE_R = 0.62f, ICE_G = 0.85f, ICE_B = 1.00f;
    private static final float ALPHA_BRIGHT = 0.80f, ALPHA_DARK = 0.55f;
    private static final float BRIGHT_R = 0.78f, BRIGHT_G = 0.96f, BRIGHT_B = 1.00f;
    private static final float BRIGHT_ALPHA_BRIGHT = 0.95f, BRIGHT_ALPHA_DARK = 0.75f;

    // ===== Frost crystal edge frame =====
    private static final ResourceLocation FROST_CRYSTALS = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/ui/frost_crystals.png");
    private static final int TEX_W = 256;
    private static final int TEX_H = 128;
    private static final float EDGE_THICKNESS_RATIO = 0.15f;
    private static final float EDGE_MIN_THICKNESS   = 24f;
    private static final float EDGE_R = 0.55f, EDGE_G = 0.85f, EDGE_B = 1.00f;
    private static final float EDGE_ALPHA_BRIGHT    = 0.85f;
    private static final float EDGE_ALPHA_DARK      = 0.45f;

    private static int  frostValue = 0;
    /**
     * End times are in epoch milliseconds, and 0 means inactive.
     */
    private static long buffEndMs = 0L;
    private static long deriveEndMs = 0L;
    /**
     * Fade level from 0 to 1, carried across frames. lastFrameMs holds the previous frame's time
     * and is 0 before the first frame.
     */
    private static float shown = 0f;
    private static long  lastFrameMs = 0L;

    private LeviathanFrostHudRenderer() {}

    public static void sync(int frost, int buffRemainingTicks, int deriveRemainingTicks) {
        // Negative frost is clamped to 0. Each tick counts as 50 ms, so 40 remaining ticks give an
        // end time 2000 ms from now; zero or negative ticks store 0.
        frostValue = Math.max(0, frost);
        buffEndMs   = buffRemainingTicks  > 0 ? System.currentTimeMillis() + buffRemainingTicks  * 50L : 0L;
        deriveEndMs = deriveRemainingTicks > 0 ? System.currentTimeMillis() + deriveRemainingTicks * 50L : 0L;
    }

    public static boolean isDeriveActive() {
        // Both checks go by the wall clock, so the state expires on its own without another sync.
        return deriveEndMs > 0 && System.currentTimeMillis() < deriveEndMs;
    }

    public static boolean isBuffActive() {
        return buffEndMs > 0 && System.currentTimeMillis() < buffEndMs;
    }

    public static float deriveBuildProgress() {
        if (deriveEndMs <= 0) return -1f;
        final long WINDOW_MS = 500L;
        // Progress runs over the first 500 ms of a window that begins 5000 ms before the end time.
        // Synced with 100 ticks left, the end is 5000 ms away, so p starts at 0, is 0.5 after 250
        // ms and is 1 from 500 ms on. With 60 ticks left p starts at 4.0 and clamps to 1, and once
        // cleared the method returns -1.
        float p = (System.currentTimeMillis() - (deriveEndMs - 5000L)) / (float) WINDOW_MS;
        return Math.max(0f, Math.min(1f, p));
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;
        if (mc.f_91074_.m_5833_() || mc.f_91074_.m_21224_()) return;

        // With no level loaded, the synced values are dropped so stale Frost is not shown later.
        // This only runs once the earlier checks have passed.
        if (mc.f_91073_ == null) {
            frostValue = 0;
            buffEndMs  = 0L;
            deriveEndMs = 0L;
        }

        long now = System.currentTimeMillis();
        // Frame time is capped at 200 ms and is 0 on the first frame, so a long pause cannot jump
        // the fade.
        float deltaMs = lastFrameMs == 0L ? 0f : Math.min(200f, now - lastFrameMs);
        lastFrameMs = now;

        ItemStack main = mc.f_91074_.m_21205_();
        boolean holdingAxe = main.m_150930_(toastsweapons.LEVIATHAN_AXE.get())
                          && !com.pridalio.toastsweapons.client.LeviathanAxeClientHandler.isThrownOut();
        int buffRemainingMs = (int) Math.max(0L, buffEndMs - now);
        boolean targetVisible = holdingAxe && (frostValue > 0 || buffRemainingMs > 0);
        // A full fade takes 100 ms. At 16 ms per frame each step is 0.16, so a fade takes about
        // seven frames.
        float fadeStep = deltaMs / FADE_MS;
        shown = targetVisible ? Math.min(1f, shown + fadeStep)
                              : Math.max(0f, shown - fadeStep);
        if (shown <= 0.001f) return;

        // Remaining buff time is shown in whole seconds rounded up: 1500 ms shows 2, 1000 ms shows
        // 1 and 1 ms shows 1.
        String text = (buffRemainingMs > 0)
                ? Integer.toString((buffRemainingMs + 999) / 1000)
                : Integer.toString(frostValue);

        // breathT swings between 0 and 1 once every 1600 ms and drives both the counter alpha and
        // the edge intensity.
        float breathT = 0.5f + 0.5f * (float) Math.sin(
                now / BREATH_PERIOD_MS * Math.PI * 2.0);
        // The brighter tint needs no buff time left and Frost of 61 or more.
        boolean nearFull = buffRemainingMs <= 0 && frostValue > 60;
        float r  = nearFull ? BRIGHT_R : ICE_R;
        float g  = nearFull ? BRIGHT_G : ICE_G;
        float b  = nearFull ? BRIGHT_B : ICE_B;
        float ai = nearFull ? BRIGHT_ALPHA_DARK : ALPHA_DARK;
        float af = nearFull ? BRIGHT_ALPHA_BRIGHT : ALPHA_BRIGHT;
        float alpha = shown * Mth.m_14179_(breathT, ai, af);

        // Packed as ARGB with an alpha floor of 4, since text rendering draws smaller alpha bytes
        // fully opaque. For example, r 0.62 gives 158 in the red byte.
        int alphaInt = Math.max(4, (int)(alpha * 255f));
        int color = (alphaInt << 24)
                | ((int)(r * 255f) << 16)
                | ((int)(g * 255f) << 8)
                |  (int)(b * 255f);

        // Anchor the counter just below-right of the crosshair.
        int screenW = event.getGuiGraphics().m_280182_();
        int screenH = event.getGuiGraphics().m_280206_();
        // The 8-pixel font line is scaled to 7.5 pixels, a factor of 0.9375. On a 480 by 270 GUI
        // the anchor lands at 248.5, 143.5.
        float scale = COUNTER_SIZE / FONT_LINE_HEIGHT;
        float anchorX = screenW * 0.5f + COUNTER_SIZE + COUNTER_GAP;
        float anchorY = screenH * 0.5f + COUNTER_SIZE + COUNTER_GAP;

        var graphics = event.getGuiGraphics();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(anchorX, anchorY, 0f);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280056_(mc.f_91062_, text, 0, 0, color, true);
        graphics.m_280168_().m_85849_();

        if (buffRemainingMs > 0) {
            drawFrostEdges(graphics, screenW, screenH, shown, breathT);
        }
    }

    /** Draws the crystal frame on all four edges with additive blending, tinted ice blue. */
    private static void drawFrostEdges(GuiGraphics graphics, int w, int h, float shown, float breathT) {
        float intensity = shown * Mth.m_14179_(breathT, EDGE_ALPHA_DARK, EDGE_ALPHA_BRIGHT);
        // The band is 15% of the shorter side but at least 24. A 480 by 270 GUI gives 40.5, while
        // a 120-tall one gives 24. Tiles are twice the band wide.
        float ambientBand = Math.max(EDGE_MIN_THICKNESS,
                Math.min(w, h) * EDGE_THICKNESS_RATIO);
        float tileSize = ambientBand * 2f;

        // Destination factor ONE adds the tinted texture onto what is already drawn.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                               GlStateManager.DestFactor.ONE);
        try {
            RenderSystem.setShaderColor(EDGE_R, EDGE_G, EDGE_B, intensity);
            for (int side = 0; side < 4; side++) {
                drawEdge(graphics, w, h, side, ambientBand, tileSize);
            }
        } finally {
            // Restored in finally so later GUI drawing is not left tinted or additively blended,
            // even if a tile draw throws.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /** Tile the texture along one screen edge.
     *  sideIdx: 0=left, 1=right, 2=top, 3=bottom. */
    private static void drawEdge(GuiGraphics graphics, int w, int h, int sideIdx,
                                 float band, float tileSize) {
        boolean vertical = sideIdx < 2;
        float screenSpan = vertical ? h : w;
        // One extra tile covers the span past the last full tile. A 270-high edge with 81-pixel
        // tiles gives ceil(3.33) + 1 = 5 tiles, centred at 40.5, 121.5 and so on up to 364.5.
        int tileCount = (int) Math.ceil(screenSpan / tileSize) + 1;

        // Crystals always point inward. edgePos = position across the edge, along = position along it.
        float edgePos, rotationDeg;
        switch (sideIdx) {
            case 0: edgePos = 0; rotationDeg = -90f; break;
            case 1: edgePos = w; rotationDeg = 90f;  break;
            case 3: edgePos = h; rotationDeg = 180f; break;
            // Side 2, the top, falls to the default: position 0 with no rotation.
            default: edgePos = 0; rotationDeg = 0f;  break;
        }
        for (int i = 0; i < tileCount; i++) {
            float along = i * tileSize + tileSize * 0.5f;
            float cx = vertical ? edgePos : along;
            float cy = vertical ? along : edgePos;

            graphics.m_280168_().m_85836_();
            // Each tile is moved to its centre on the edge and rotated there. The quad then spans
            // half a tile either side and runs band deep from the edge.
            graphics.m_280168_().m_252880_(cx, cy, 0f);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotationDeg));
            graphics.m_280411_(FROST_CRYSTALS,
                    (int)(-tileSize * 0.5f), 0, (int) tileSize, (int) band,
                    0f, 0f, TEX_W, TEX_H, TEX_W, TEX_H);
            graphics.m_280168_().m_85849_();
        }
    }

}
