package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.core.ModCores;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;

/**
 * Draws pulsing golden corner brackets over highlighted core items and registers the
 * {@link ModCores#iconTint} item colour handler for the core items.
 */
@OnlyIn(Dist.CLIENT)
public final class CoreHighlightDecorator implements IItemDecorator {

    private static final int GOLD_RGB = 0xFFC64B;
    private static final long PULSE_PERIOD_MS = 1200L;
    private static final int ICON_SIZE = 16;
    /**
     * Keep this below half of ICON_SIZE (8) so the brackets along one edge stay apart.
     */
    private static final int CORNER_LENGTH = 5;

    @Override
    public boolean render(GuiGraphics graphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        if (!ModCores.shouldHighlight(Minecraft.m_91087_().f_91074_, stack)) return false;

        // Smooth pulse driven by wall-clock time, decoupled from game ticks and frame rate.
        double phase = (System.currentTimeMillis() % PULSE_PERIOD_MS) / (double) PULSE_PERIOD_MS;
        float pulse = 0.5F + 0.5F * (float) Math.sin(phase * Math.PI * 2.0);
        // pulse runs from 0 to 1, so alpha runs from 96 (0x60) to 255 (0x60 + 0x9F) and never
        // overflows the top byte.
        int alpha = 0x60 + (int) (0x9F * pulse); // breathe between ~37% and ~100%
        // GOLD_RGB must stay within 24 bits, or the OR would alter the alpha byte.
        int frame = (alpha << 24) | GOLD_RGB;

        int s = ICON_SIZE;
        int len = CORNER_LENGTH;
        // Short corner brackets at the four corners of the icon.
        // Top-left
        graphics.m_280509_(xOffset, yOffset, xOffset + len, yOffset + 1, frame);
        graphics.m_280509_(xOffset, yOffset, xOffset + 1, yOffset + len, frame);
        // Top-right
        graphics.m_280509_(xOffset + s - len, yOffset, xOffset + s, yOffset + 1, frame);
        // Offsets of s - 1 keep the right and bottom strips inside the 16-pixel icon, in column or
        // row 15.
        graphics.m_280509_(xOffset + s - 1, yOffset, xOffset + s, yOffset + len, frame);
        // Bottom-left
        graphics.m_280509_(xOffset, yOffset + s - 1, xOffset + len, yOffset + s, frame);
        graphics.m_280509_(xOffset, yOffset + s - len, xOffset + 1, yOffset + s, frame);
        // Bottom-right
        graphics.m_280509_(xOffset + s - len, yOffset + s - 1, xOffset + s, yOffset + s, frame);
        graphics.m_280509_(xOffset + s - 1, yOffset + s - len, xOffset + s, yOffset + s, frame);

        return true;
    }

    /** Register {@link ModCores#iconTint} as the item colour handler for the core items. */
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // tintIndex is ignored, so every tinted layer of a core item gets the same colour.
        event.register(
                (stack, tintIndex) -> ModCores.iconTint(Minecraft.m_91087_().f_91074_, stack),
                ModCores.coreItems());
    }
}
