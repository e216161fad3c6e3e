/*
 * Defines an axe whose main-hand damage, attack speed, reach and durability are read from
 * ToastsWeaponsConfig whenever they are requested, and whose name is shown in the fixed color
 * 0xFFD700. The tooltip adds two fixed lines, followed by a third whose color runs once around the
 * whole hue range every ten seconds.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class SunblazeBalanceItem extends AxeItem {

    public SunblazeBalanceItem() {
        // m_7167_ never reads the 16.0F and -1.8F given here, because its main-hand modifiers come
        // from configuration.
        super(ModTiers.SUNBLAZE_TIER, 16.0F, -1.8F,
                new Item.Properties().m_41486_().m_41503_(2048));
    }

    private static final UUID SUNBLAZE_BALANCE_ENTITY_REACH =
            UUID.fromString("8a3f55d3-645c-4f38-a497-9c13a33db5d2");
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();

            // 从配置中获取值
            float damage = ToastsWeaponsConfig.SUNBLAZE_BALANCE_DAMAGE.get();
            // Subtracting 4.0 makes the configured attack speed the resulting total, so a setting
            // of 1.0 becomes a -3.0 modifier.
            float speedModifier = ToastsWeaponsConfig.SUNBLAZE_BALANCE_ATTACK_SPEED.get().floatValue() - 4.0f;

            // 应用攻击伤害和攻击速度
            builder.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", damage,
                            AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", speedModifier,
                            AttributeModifier.Operation.ADDITION));

            // 应用实体攻击范围修改
            double reachModifier = ToastsWeaponsConfig.SUNBLAZE_BALANCE_ENTITY_REACH.get() - 3.0;
            // Reach is configured as a total over 3.0, so a value of 6.0 adds 3.0.
            builder.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(SUNBLAZE_BALANCE_ENTITY_REACH, "Weapon reach modifier", reachModifier,
                            AttributeModifier.Operation.ADDITION));

            return builder.build();
        }

        // The off hand and every other slot receive no modifiers.
        return ImmutableMultimap.of();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return ToastsWeaponsConfig.SUNBLAZE_BALANCE_DURABILITY.get();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The inherited name is flattened with getString and rebuilt as a literal in 0xFFD700,
        // which discards any style it had.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("右键以牵引一定范围内的敌人并造成范围伤害！")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700))));
        tooltip.add(Component.m_237113_("牵引过程中你将获得极高的免伤！")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xCC8800))));
        tooltip.add(getCyclingColorTooltip());
    }

    private static Component getCyclingColorTooltip() {
        // Unlike getStarryColor in StarryNightItem, time is used directly as the hue. It climbs
        // from 0 to just under 1 over ten seconds and then wraps, so at 5000 ms into the cycle the
        // hue is 0.5.
        float time = System.currentTimeMillis() % 10000 / 10000.0f;
        int color = Mth.m_14169_(time, 0.8f, 1.0f);
        return Component.m_237113_("在不同时段蹲下并长按右键以吸收太阳不同时段的力量！")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }
}
