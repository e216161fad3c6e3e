package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.pridalio.toastsweapons.entity.CalamitousSlashEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The Calamity Edge's screen-edge overlay: vein textures tiled along all four
 * screen edges while the player owns a nearby calamitous slash phantom. The
 * texture {@code textures/ui/calamity_veins.png} is tinted to a colour that
 * breathes between deep wine and rose, drawn with additive blending, and each
 * edge uses the same image rotated. The overlay fades in and out, and a small
 * counter of remaining slashes is drawn beside the crosshair.
 */
@OnlyIn(Dist.CLIENT)
public final class CalamityEdgeOverlayRenderer {

    /**
     * The whole 256x128 image is stretched onto every tile, so changing the texture's size means
     * changing TEX_W and TEX_H too.
     */
    private static final ResourceLocation VEINS = ResourceLocation.fromNamespaceAndPath(
            "toastsweapons", "textures/ui/calamity_veins.png");
    // size of the vein texture; the whole image is drawn per tile
    private static final int TEX_W = 256;
    private static final int TEX_H = 128;
    // edge thickness as a fraction of the shorter screen axis, never below MIN_THICKNESS
    private static final float THICKNESS_RATIO = 0.18F;
    private static final float MIN_THICKNESS = 24F;
    private static final float FADE_MS = 100F;
    private static final float BREATH_PERIOD_MS = 1400F;
    // vein colours: bright rose at the breathing peak, deep wine in the troughs;
    // the draw alpha breathes between ALPHA_DARK and ALPHA_BRIGHT
    private static final float ROSE_R = 1.00F, ROSE_G = 0.16F, ROSE_B = 0.38F;
    private static final float DEEP_R = 0.40F, DEEP_G = 0.00F, DEEP_B = 0.05F;
    private static final float ALPHA_BRIGHT = 0.85F, ALPHA_DARK = 0.32F;
    // the remaining-slashes counter beside the crosshair
    private static final float CROSSHAIR_SIZE = 15F;
    // the counter text is scaled so the font's 8px line height becomes COUNTER_SIZE
    private static final float COUNTER_SIZE = CROSSHAIR_SIZE / 2F;
    private static final float FONT_LINE_HEIGHT = 8F;
    private static final float COUNTER_GAP = 1F;

    /**
     * Written on the client tick and read when the GUI renders. active and remainingSlashes are
     * reset on every tick, so they only ever hold the latest scan.
     */
    private static boolean active;
    private static int remainingSlashes;
    /**
     * Fade level, from 0 (hidden) to 1 (fully shown).
     */
    private static float shown;
    private static long lastFrameMs;

    private CalamityEdgeOverlayRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.getInstance();
        // Reset before the early returns, so leaving the world, dying or spectating clears the
        // overlay on the next tick.
        active = false;
        remainingSlashes = 0;
        if (mc.level == null || mc.player == null || mc.player.isSpectator() || mc.player.isDeadOrDying())
            return;
        UUID self = mc.player.getUUID();
        // Only phantoms owned by this player within 16 blocks of its bounding box count. With
        // several phantoms, the counter shows the largest remaining count.
        List<CalamitousSlashEntity> phantoms = mc.level.getEntitiesOfClass(CalamitousSlashEntity.class,
                mc.player.getBoundingBox().inflate(16D), e -> self.equals(e.getOwnerUUID()));
        if (phantoms.isEmpty())
            return;
        active = true;
        for (CalamitousSlashEntity phantom : phantoms)
            remainingSlashes = Math.max(remainingSlashes, phantom.getRemainingSlashes());
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.player.isSpectator() || mc.player.isDeadOrDying())
            return;
        long now = System.currentTimeMillis();
        // The first frame gets 0. Gaps are capped at 200 ms, and this method also returns early
        // while the GUI is hidden, so lastFrameMs can be stale. Any gap of 100 ms or more already
        // completes a whole fade.
        float dt = lastFrameMs == 0L ? 0F : Math.min(200F, now - lastFrameMs);
        lastFrameMs = now;
        // A full fade takes FADE_MS. At 60 fps, dt is about 16.7 ms, so about six frames go from 0
        // to 1.
        shown = active ? Math.min(1F, shown + dt / FADE_MS) : Math.max(0F, shown - dt / FADE_MS);
        if (shown <= 0.001F)
            return;
        // breath runs 0..1 over a 1400 ms sine. At 350 ms into a cycle it is 1: full rose and
        // alpha 0.85 * shown. At 1050 ms it is 0: deep wine and 0.32 * shown.
        float breath = 0.5F + 0.5F * (float) Math.sin(now / BREATH_PERIOD_MS * Math.PI * 2D);
        float r = Mth.lerp(breath, DEEP_R, ROSE_R);
        float g = Mth.lerp(breath, DEEP_G, ROSE_G);
        float b = Mth.lerp(breath, DEEP_B, ROSE_B);
        float alpha = shown * Mth.lerp(breath, ALPHA_DARK, ALPHA_BRIGHT);
        GuiGraphics graphics = event.getGuiGraphics();
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // each tile is twice as long along the edge as it is thick
        float thickness = Math.max(MIN_THICKNESS, Math.min(w, h) * THICKNESS_RATIO);
        float length = thickness * 2F;
        RenderSystem.enableBlend();
        // additive blending: the tinted veins brighten whatever is behind them
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // The finally block restores the shader colour and blending even if a draw throws, so
        // later GUI rendering is not tinted or additive.
        try {
            RenderSystem.setShaderColor(r, g, b, alpha);
            for (int side = 0; side < 4; side++)
                drawEdge(graphics, w, h, side, thickness, length);
        } finally {
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
        // the counter last, on top of the veins
        drawSlashCounter(graphics, w, h, shown, r, g, b);
    }

    /**
     * Remaining-slashes number just below and right of the crosshair, tinted to
     * the current vein colour and faded with the overlay.
     */
    private static void drawSlashCounter(GuiGraphics graphics, int w, int h, float shown, float r, float g, float b) {
        if (remainingSlashes <= 0 || shown <= 0.05F)
            return;
        Minecraft mc = Minecraft.getInstance();
        String text = Integer.toString(remainingSlashes);
        float scale = COUNTER_SIZE / FONT_LINE_HEIGHT;
        // shown is above 0.05 whenever this runs, so alphaByte is at least 12. Packed as ARGB: at
        // full fade with pure rose this gives 0xFFFF2860.
        int alphaByte = Math.max(1, (int) (shown * 255F));
        int color = (alphaByte << 24) | ((int) (r * 255F) << 16) | ((int) (g * 255F) << 8) | (int) (b * 255F);
        // 7.5 + 1 = 8.5 px right of and below the screen centre.
        float x = w * 0.5F + CROSSHAIR_SIZE * 0.5F + COUNTER_GAP;
        float y = h * 0.5F + CROSSHAIR_SIZE * 0.5F + COUNTER_GAP;
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0F);
        graphics.pose().scale(scale, scale, 1F);
        graphics.drawString(mc.font, text, 0, 0, color, true);
        graphics.pose().popPose();
    }

    /** Draw one edge's veins: rotated quads tiled along the edge, one extra to cover the end. */
    private static void drawEdge(GuiGraphics graphics, int w, int h, int side, float thickness, float length) {
        // Sides: 0 left, 1 right, 2 top, 3 bottom. Top and bottom tile along the width, left and
        // right along the height.
        boolean horizontal = side >= 2;
        // One tile beyond the rounded-up count. Example: width 427 with length 86.4 gives
        // ceil(4.94) + 1 = 6 tiles.
        int tiles = (int) Math.ceil((horizontal ? w : h) / length) + 1;
        float crossStart = switch (side) {
            case 0 -> 0F; // left
            case 1 -> w; // right
            case 3 -> h; // bottom
            default -> 0F; // top
        };
        // In the top case the quad's thickness points down from its anchor. Each rotation turns
        // that axis into the screen from its own edge, which is why right and bottom anchor at w
        // and h.
        float rotation = switch (side) {
            case 0 -> -90F; // left
            case 1 -> 90F; // right
            case 3 -> 180F; // bottom
            default -> 0F; // top
        };
        for (int i = 0; i < tiles; i++) {
            // Tile centres sit at length/2, 3*length/2, … along the edge.
            float alongCenter = i * length + length * 0.5F;
            float cx = horizontal ? alongCenter : crossStart;
            float cy = horizontal ? crossStart : alongCenter;
            graphics.pose().pushPose();
            graphics.pose().translate(cx, cy, 0F);
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotation));
            // the whole texture is stretched onto a length x thickness quad before rotation
            graphics.blit(VEINS, (int) (-length * 0.5F), 0, (int) length, (int) thickness,
                    0F, 0F, TEX_W, TEX_H, TEX_W, TEX_H);
            graphics.pose().popPose();
        }
    }
}
