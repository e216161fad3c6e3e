/*
 * Defines a single item with a fixed warm yellow name and a tooltip of three translated lines, one
 * gray and two dark gray, that do not depend on the level or on any handler state.
 */
package com.pridalio.toastsweapons.item;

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

public class EternalSunItem extends Item {
    /**
     * Only the name uses this colour; the tooltip lines use fixed chat formatting.
     */
    public static final int ETERNAL_SUN_RGB = 0xFFD75E;

    public EternalSunItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // 名称使用固定的暖色。
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(ETERNAL_SUN_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // No level check is made, so all three lines appear even when level is null.
        tooltip.add(Component.m_237115_("item.toastsweapons.eternal_sun.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.eternal_sun.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.eternal_sun.tooltip3").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
