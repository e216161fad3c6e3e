/*
 * Defines a single-stack epic item with a dark red name and two fixed tooltip lines. On the
 * client, it also shows charge progress in seconds out of the needed seconds from
 * HellTearsClientHandler, plus a ready line when the handler reports ready.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.client.HellTearsClientHandler;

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

public class HellTearsItem extends Item {
    /**
     * Dark red shared by the name and the ready line.
     */
    public static final int HELL_TEARS_RGB = 0xC0392B;

    public HellTearsItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    // 不可附魔发光
    @Override public boolean m_5812_(ItemStack stack) { return false; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(HELL_TEARS_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.hell_tears.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.hell_tears.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));

        // Progress lines need a client-side level because the values come from a client handler;
        // with a null level only the two fixed lines show.
        if (level != null && level.f_46443_) {
            int progress = HellTearsClientHandler.progressSeconds();
            int need = HellTearsClientHandler.needSeconds();
            // The translation receives progress and then need as its two arguments, e.g. 12 and
            // 30.
            tooltip.add(Component.m_237110_("item.toastsweapons.hell_tears.charge", progress, need)
                    .m_130940_(ChatFormatting.GRAY));

            // The ready line is added below the progress line, not in place of it.
            if (HellTearsClientHandler.ready()) {
                tooltip.add(Component.m_237115_("item.toastsweapons.hell_tears.charge_ready")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(HELL_TEARS_RGB))));
            }
        }
    }
}
