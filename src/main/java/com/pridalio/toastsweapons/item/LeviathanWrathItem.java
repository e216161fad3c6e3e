/*
 * Defines a presentation-only item with no use action or stored state. Its coloured name and two
 * tooltip lines are rebuilt each time they are requested.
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

/**
 * A single-stack epic item with a coloured name and a two-line tooltip.
 * It cannot be put inside container items.
 */
public class LeviathanWrathItem extends Item {

    /** Colour of the item's name. */
    public static final int WRATH_RGB = 0x9FE8FF;

    public LeviathanWrathItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // getString flattens the default name to plain text, so any style from the superclass is
        // replaced by WRATH_RGB.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(WRATH_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.leviathan_wrath.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.leviathan_wrath.tooltip2")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
