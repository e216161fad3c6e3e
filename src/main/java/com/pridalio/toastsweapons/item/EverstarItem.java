/*
 * Defines a single item with a purple name and two translated tooltip lines. When a level is
 * present and its f_46443_ flag is set, EverstarHandler.isNight decides whether a purple night
 * line or a dark gray not-night line follows.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.EverstarHandler;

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

public class EverstarItem extends Item {
    /**
     * Shared by the name and the night line so both use the same purple.
     */
    public static final int EVERSTAR_RGB = 0xC77DFF;

    public EverstarItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // 永恒之星的物品名称固定为紫色。
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(EVERSTAR_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.everstar.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.everstar.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));

        // Without a level, or with f_46443_ false, no day or night line is shown and isNight is
        // never called.
        if (level != null && level.f_46443_) {
            // Exactly one of the two lines is added, chosen by this level's night check.
            if (EverstarHandler.isNight(level)) {
                tooltip.add(Component.m_237115_("item.toastsweapons.everstar.night").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(EVERSTAR_RGB))));
            } else {
                tooltip.add(Component.m_237115_("item.toastsweapons.everstar.not_night").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }
}
