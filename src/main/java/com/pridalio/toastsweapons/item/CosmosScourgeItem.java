/*
 * Defines a single item with a fixed violet name and two translated tooltip lines. When a level is
 * present and its f_46443_ flag is set, it adds a cooldown or ready line based on
 * CosmosScourgeClientHandler.remainingTicks().
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.client.CosmosScourgeClientHandler;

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

public class CosmosScourgeItem extends Item {
    /**
     * Used for both the name and the ready line.
     */
    public static final int COSMOS_RGB = 0x8C6BFF;

    public CosmosScourgeItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // 名称使用固定宇宙色。
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(COSMOS_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.cosmos_scourge.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.cosmos_scourge.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));

        if (level != null && level.f_46443_) {
            // 在客户端显示剩余冷却秒数或就绪提示。
            int remainingTicks = CosmosScourgeClientHandler.remainingTicks();
            if (remainingTicks > 0) {
                // Ticks round up to whole seconds at 20 per second: 1 tick shows 1, 20 shows 1,
                // and 21 shows 2.
                int seconds = Math.max(1, (int) Math.ceil(remainingTicks / 20.0));
                tooltip.add(Component.m_237110_("item.toastsweapons.cosmos_scourge.cooldown", seconds).m_130940_(ChatFormatting.GRAY));
            } else {
                // Zero or negative remaining ticks count as ready.
                tooltip.add(Component.m_237115_("item.toastsweapons.cosmos_scourge.ready").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(COSMOS_RGB))));
            }
        }
    }
}
