package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * One-shot ice-crack feedback. Drawn as crack-textured bars pinned to all four
 * screen edges that fade in fast and out slow, tinted ice blue.
 * <p>
 * Uses a 256x128 decal ({@link #CRACKS}) tiled along each edge, each tile drawn
 * from texture origin.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class IceCrackOverlayRenderer {

    // Drawn with GL_SRC_ALPHA/GL_ONE additive blend (below), which keeps the
    // bright line art and keys out dark fill.
    private static final ResourceLocation CRACKS =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/ui/calamity_veins.png");

    private static final int TEX_W = 256;
    private static final int TEX_H = 128;

    private static final float THICKNESS_RATIO = 0.18f; // bar thickness vs screen short axis
    private static final float MIN_THICKNESS = 24f;

    private static final float FADE_IN_MS = 120f;  // near-instant snap on
    private static final float HOLD_MS = 1100f;    // bars held fully lit
    private static final float FADE_OUT_MS = 700f; // dissipate
    private static final float ICE_R = 0.55f;
    private static final float ICE_G = 0.85f;
    private static final float ICE_B = 1.0f;
    private static final float ALPHA_PEAK = 0.85f;

    private static long activeUntilMs = 0L;
    private static float shown = 0f;
    private static long lastFrameMs = 0L;

    private IceCrackOverlayRenderer() {}

    /** Starts the one-shot burst. */
    public static void play() {
        // Each call restarts the full 1920 ms timer from now. shown is not reset, so a repeat
        // fades from its current level.
        activeUntilMs = System.currentTimeMillis() + (long) (FADE_IN_MS + HOLD_MS + FADE_OUT_MS);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level all burst state is cleared, so a burst does not resume in the next world.
        if (mc.f_91073_ == null) {
            activeUntilMs = 0L;
            shown = 0f;
            return;
        }

        if (activeUntilMs == 0L) return;

        long nowMs = System.currentTimeMillis();
        // Frame dt capped at 200 ms so a long hitch can't jump the fade too far.
        float dt = lastFrameMs == 0L ? 0f : Math.min(200f, nowMs - lastFrameMs);
        // lastFrameMs only advances while a burst is active. A new burst's first frame therefore
        // usually gets the 200 ms cap, and 200/120 lifts shown straight to 1.
        lastFrameMs = nowMs;

        float remaining = activeUntilMs - nowMs;
        if (remaining <= 0f) {
            activeUntilMs = 0L;
            shown = 0f;
            return;
        }

        // Fast snap on, slower dissipation off.
        float target = remaining > FADE_OUT_MS ? 1f : remaining / FADE_OUT_MS;
        // shown rises at dt/120, so 0 to 1 takes 120 ms. It falls at dt/280, faster than the
        // target's 700 ms slope, so it keeps up with the target as it drops.
        shown = Mth.m_14036_(shown + (target > shown ? dt / FADE_IN_MS : -dt / (FADE_OUT_MS * 0.4f)), 0f, 1f);
        // Below this nothing is drawn and the blend state is left untouched.
        if (shown <= 0.001f) return;

        // Alpha drives the whole burst so all four bars fade in/out as one.
        float alpha = shown * ALPHA_PEAK;

        GuiGraphics g = event.getGuiGraphics();
        int sw = g.m_280182_();
        int sh = g.m_280206_();

        // A 1920x1080 screen gives 1080*0.18=194.4 (tile 388.8). A screen 100 tall would give 18,
        // raised to the 24 floor.
        float thickness = Math.max(MIN_THICKNESS, Math.min(sw, sh) * THICKNESS_RATIO);
        float tileLen = thickness * 2.0f; // each tile is twice as long as it is thick

        RenderSystem.enableBlend();
        // Additive: out = src*srcAlpha + dst*1. Keys out the dark backing, leaving the
        // crack line art and brightening anything under it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // The finally block restores colour and blend even if a draw throws, so later GUI layers
        // are not tinted or blended additively.
        try {
            RenderSystem.setShaderColor(ICE_R, ICE_G, ICE_B, alpha);
            for (int edge = 0; edge < 4; edge++) {
                drawEdge(g, sw, sh, edge, thickness, tileLen);
            }
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /** Draws one edge as a chain of crack tiles, each a plain rotate + blit. */
    private static void drawEdge(GuiGraphics g, int sw, int sh, int edge, float thickness, float tileLen) {
        boolean vertical = edge < 2; // left/right: along y, pushed in x
        float edgeLen = vertical ? sh : sw;
        // One extra tile covers the far end. For example, 1080/388.8=2.78, ceil gives 3, and the
        // extra tile makes 4.
        int tiles = (int) Math.ceil(edgeLen / tileLen) + 1;

        // Where the edge sits along the perpendicular axis, and the rotation
        // that turns the tile inward from that edge.
        float cross;
        float deg;
        // Edge 2 falls to default and draws the top. Each rotation turns the tile's +y into the
        // screen from its edge.
        switch (edge) {
            case 0: cross = 0f; deg = -90f; break; // left
            case 1: cross = sw; deg = 90f; break;  // right
            case 3: cross = sh; deg = 180f; break; // bottom
            default: cross = 0f; deg = 0f; break;  // top
        }

        for (int i = 0; i < tiles; i++) {
            // Tile centres sit at half-tile offsets: 194.4, 583.2, and so on.
            float along = i * tileLen + tileLen * 0.5f;
            float cx = vertical ? cross : along;
            float cy = vertical ? along : cross;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0.0F);
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(deg));
            // u=0,v=0: every tile starts at texture origin.
            g.m_280411_(CRACKS, (int) (-tileLen * 0.5f), 0, (int) tileLen, (int) thickness,
                    0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);
            g.m_280168_().m_85849_();
        }
    }
}
