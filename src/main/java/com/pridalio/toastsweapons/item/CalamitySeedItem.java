/*
 * Defines a single item with a rose-tinted name and three fixed translated tooltip lines. When a
 * level is present and its f_46443_ flag is set, it adds a charging or charged line based on
 * CalamitySeedClientHandler.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.client.CalamitySeedClientHandler;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CalamitySeedItem extends Item {
    /**
     * Shared by the name and the charged line so both use the same rose tint.
     */
    public static final int ROSE_RGB = 0xFF339E;

    public CalamitySeedItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(ROSE_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.calamity_seed.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.calamity_seed.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.calamity_seed.tooltip3").m_130940_(ChatFormatting.DARK_GRAY));
        // With no level, or with f_46443_ false, only the three fixed lines appear and the handler
        // is never consulted.
        if (level != null && level.f_46443_) {
            // Any positive remaining tick count shows the charging line with remainingSecondsText
            // as its argument. Zero or below shows the charged line.
            if (CalamitySeedClientHandler.remainingTicks() > 0) {
                tooltip.add(Component.m_237110_("item.toastsweapons.calamity_seed.charging", CalamitySeedClientHandler.remainingSecondsText()).m_130940_(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.m_237115_("item.toastsweapons.calamity_seed.charged").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(ROSE_RGB))));
            }
        }
    }
}
