/*
 * Draws a row of seven wing icons near the health bar showing how much of the local player's
 * flight allowance is left. On each post-GUI render event, onRenderGui reads total and remaining
 * half-units from AngelWingsClientHandler. It returns early when the allowance is full or the
 * wings are not equipped. Otherwise it turns the remaining fraction into full and half icons.
 * hasAngelWingsEquipped checks the Curios slot first, and only when that mod is loaded, then the
 * player's own item stacks.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pridalio.toastsweapons.curios.CuriosCompat;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

@OnlyIn(Dist.CLIENT)
public final class AngelWingsHudRenderer {
    private static final ResourceLocation FLYING_UI =
        ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/ui/flying_ui.png");
    private static final ResourceLocation FLYING_HALF_UI =
        ResourceLocation.fromNamespaceAndPath("toastsweapons", "textures/ui/flyinghalf_ui.png");

    private static final int ICON_SIZE = 16;
    private static final int ICON_STEP = 16;
    private static final int HUD_UP_OFFSET = 6;

    private AngelWingsHudRenderer() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        if (mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()) {
            return;
        }

        int totalHalf = AngelWingsClientHandler.getClientTotalHalf();
        int remainingHalf = AngelWingsClientHandler.getClientRemainingHalf();
        // A full allowance draws nothing. When totalHalf is zero, this also returns unless
        // remainingHalf is negative, which keeps the division below from dividing by zero.
        if (remainingHalf >= totalHalf) {
            return;
        }

        Player player = mc.f_91074_;
        if (!hasAngelWingsEquipped(player)) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int guiWidth = guiGraphics.m_280182_();
        int guiHeight = guiGraphics.m_280206_();
        // Place the row above the armor bar when it is shown, otherwise above the hearts
        int heartsTopY = guiHeight - 39;
        int armorTopY = heartsTopY - 10;
        // With an armor value the row lands at guiHeight - 59, otherwise at guiHeight - 49, and
        // HUD_UP_OFFSET then lifts it 6 more.
        int rowY = player.m_21230_() > 0 ? armorTopY - 10 : heartsTopY - 10;
        rowY -= HUD_UP_OFFSET;

        int icons = 7;
        double ratio = remainingHalf / (double) totalHalf;
        int totalWidth = (icons - 1) * ICON_STEP + ICON_SIZE;
        int startX = guiWidth / 2 - totalWidth / 2;

        RenderSystem.enableBlend();
        for (int i = 0; i < icons; i++) {
            // Icons fill left to right. For example, remainingHalf 5 of totalHalf 14 gives ratio *
            // 7 = 2.5, so icons 0 and 1 draw full (2.5, 1.5), icon 2 draws half (0.5), and icon 3
            // (-0.5) stops the loop.
            double filled = ratio * icons - i;
            int x = startX + i * ICON_STEP;
            if (filled >= 1.0D) {
                guiGraphics.m_280411_(FLYING_UI, x, rowY, ICON_SIZE, ICON_SIZE, 0.0F, 0.0F, 32, 32, 32, 32);
            } else if (filled >= 0.5D) {
                guiGraphics.m_280411_(FLYING_HALF_UI, x, rowY, ICON_SIZE, ICON_SIZE, 0.0F, 0.0F, 32, 32, 32, 32);
            } else {
                break;
            }
        }
        RenderSystem.disableBlend();
    }

    private static boolean hasAngelWingsEquipped(Player player) {
        if (toastsweapons.ANGELS_WINGS == null) {
            return false;
        }
        // The Curios check runs only when that mod is loaded, and the item-stack scan serves as
        // the fallback.
        if (ModList.get().isLoaded(CuriosCompat.CURIO_MOD_ID) && CuriosCompat.isWearingWings(player)) {
            return true;
        }
        for (ItemStack stack : player.m_6168_()) {
            if (stack.m_150930_(toastsweapons.ANGELS_WINGS.get())) {
                return true;
            }
        }
        return false;
    }
}
