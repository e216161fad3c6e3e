/*
 * Makes an epic-rarity, single-stack item whose name is drawn in a fixed colour and whose tooltip
 * has two translated lines. On the client, it adds a third line with the remaining cooldown in
 * whole seconds, taken from AngelsRingClientHandler.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.client.AngelsRingClientHandler;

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

public class AngelsRingItem extends Item {
    /**
     * The colour the ring's name is shown in.
     */
    public static final int ANGELS_RING_RGB = 16774084;

    public AngelsRingItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(super.m_7626_(stack).getString())
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(ANGELS_RING_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.angels_ring.tooltip")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.angels_ring.tooltip2")
            .m_130940_(ChatFormatting.DARK_GRAY));

        // The tooltip can be built with no level, and the cooldown is only asked for on the
        // client, because it is read from the client-side handler.
        if (level != null && level.f_46443_) {
            int remaining = AngelsRingClientHandler.remainingTicks();
            if (remaining > 0) {
                // Rounds ticks up to whole seconds, so 21 ticks shows 2 and a single tick shows 1.
                int seconds = Math.max(1, (int)Math.ceil((double)remaining / 20.0D));
                tooltip.add(Component.m_237110_("item.toastsweapons.angels_ring.cooldown", new Object[]{seconds})
                    .m_130940_(ChatFormatting.GRAY));
            }
        }
    }
}
