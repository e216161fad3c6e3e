/*
 * Defines a single item with a cyan name and two fixed translated tooltip lines. When a level is
 * present and its f_46443_ flag is set, it adds one line for each rage or adrenaline state that
 * RageAdrenalineClientHandler reports as active. Each line shows the matching configured damage
 * reduction as a whole percentage.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.client.RageAdrenalineClientHandler;
import com.pridalio.toastsweapons.config.CyberwareConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CyberwareItem extends Item {
    public static final int CYBERWARE_RGB = 0x36E0FF;

    public CyberwareItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // 名称固定为赛博蓝；提示中展示激活状态下的减伤比例。
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(CYBERWARE_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.cyberware.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.toastsweapons.cyberware.tooltip2").m_130940_(ChatFormatting.DARK_GRAY));

        // Returning early keeps the handler and config reads out of the case with no level or with
        // f_46443_ false.
        if (level == null || !level.f_46443_) {
            return;
        }
        // The two checks are independent, so zero, one or both state lines can appear, with rage
        // first.
        if (RageAdrenalineClientHandler.isRageActive()) {
            tooltip.add(Component.m_237110_("item.toastsweapons.cyberware.rage_active", percent(CyberwareConfig.RAGE_DAMAGE_REDUCTION.get()))
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(CYBERWARE_RGB))));
        }
        if (RageAdrenalineClientHandler.isAdrenalineActive()) {
            tooltip.add(Component.m_237110_("item.toastsweapons.cyberware.adrenaline_active", percent(CyberwareConfig.ADRENALINE_DAMAGE_REDUCTION.get()))
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(CYBERWARE_RGB))));
        }
    }

    /**
     * Scales a fraction to a percent rounded to no decimals, e.g. 0.35 gives "35%" and 0.125 gives
     * "13%". Locale.ROOT keeps the output the same whatever the default locale is.
     */
    private static String percent(double value) {
        return String.format(Locale.ROOT, "%.0f%%", value * 100.0D);
    }
}
