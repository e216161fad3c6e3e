/*
 * Defines a single-stack epic item with an orange name and a fixed two-line tooltip. On the
 * client, it adds lines for rage and adrenaline when RageAdrenalineClientHandler reports them
 * active, each showing the configured attack speed bonus as a signed percentage.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.client.RageAdrenalineClientHandler;
import com.pridalio.toastsweapons.config.FrenzyBladeConfig;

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

public class FrenzyBladeItem extends Item {

    /**
     * Orange shared by the name and the active-state tooltip lines.
     */
    public static final int FRENZY_RGB = 0xFFA041;

    public FrenzyBladeItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    /* 不可发光 */
    @Override public boolean m_5812_(ItemStack s) { return false; }

    @Override public Component m_7626_(ItemStack s) {
        return Component.m_237113_(super.m_7626_(s).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(FRENZY_RGB)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.toastsweapons.frenzy_blade.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("item.toastsweapons.frenzy_blade.tooltip2")
                .m_130940_(ChatFormatting.DARK_GRAY));

        // State lines need a level that is client-side, because the state is read from a client
        // handler; with a null level only the two fixed lines appear.
        if (level != null && level.f_46443_) {
            if (RageAdrenalineClientHandler.isRageActive()) {
                // Rage and adrenaline are checked separately, so both lines can show at once.
                tip.add(Component.m_237110_("item.toastsweapons.frenzy_blade.rage_active",
                                percent(FrenzyBladeConfig.RAGE_ATTACK_SPEED_BONUS.get()))
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(FRENZY_RGB))));
            }
            if (RageAdrenalineClientHandler.isAdrenalineActive()) {
                tip.add(Component.m_237110_("item.toastsweapons.frenzy_blade.adrenaline_active",
                                percent(FrenzyBladeConfig.ADRENALINE_ATTACK_SPEED_BONUS.get()))
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(FRENZY_RGB))));
            }
        }
    }

    private static String percent(double bonus) {
        // Locale.ROOT keeps the output independent of the user's locale: 0.25 becomes "+25%", and
        // -0.1 becomes "-10%".
        return String.format(Locale.ROOT, "%+.0f%%", bonus * 100.0);
    }
}
