/*
 * Defines a sword whose damage, attack speed, reach and durability all come from
 * ToastsWeaponsConfig, through main-hand attribute modifiers and getMaxDamage rather than the
 * constructor values. Its name colour cycles with wall-clock time, and its tooltip depends on
 * whether the ARIA enchantment is present.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class HeavensVaultItem extends SwordItem {
    /**
     * 构造时使用的耐久占位值；实际最大耐久由配置决定。
     */
    private static final int DURABILITY_PLACEHOLDER = 2048;

    public HeavensVaultItem() {
        // 伤害与攻速修正为 0，实际数值由属性修饰符按配置提供
        super(ModTiers.HEAVENS_VAULT_TIER, 0, 0f,
                new Properties().m_41486_().m_41503_(DURABILITY_PLACEHOLDER));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Only the main hand gets modifiers; other slots get an empty map.
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            float damage = ToastsWeaponsConfig.HEAVENS_VAULT_DAMAGE.get().floatValue();
            // Speed is an offset from 4.0, so a configured 1.6 becomes -2.4.
            float speedModifier = ToastsWeaponsConfig.HEAVENS_VAULT_ATTACK_SPEED.get().floatValue() - 4.0F;
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION));
            // Unlike FeatherShardsItem, the configured reach is an absolute value turned into an
            // offset from 3.0: a configured 5.0 gives a +2.0 modifier.
            double reach = ToastsWeaponsConfig.HEAVENS_VAULT_ENTITY_REACH.get() - 3.0;
            // The fixed UUID gives the reach modifier the same identity on every call.
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(UUID.fromString("8a3f55d3-645c-4f38-a497-9c13a33db5d2"), "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        return ImmutableMultimap.of();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // 最大耐久取自配置
        return ToastsWeaponsConfig.HEAVENS_VAULT_DURABILITY.get();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The colour repeats every 10 seconds. t runs from 0 to 1; tt rises from 0 to 1 over the
        // first half and falls back, so hue swings between 0.48 and 0.65 and back. At 2.5 s, t is
        // 0.25, tt is 0.5 and hue is 0.565.
        long time = System.currentTimeMillis() % 10000L;
        float t = time / 10000.0f;
        float tt = t < 0.5f ? (t * 2) : (2 - t * 2);
        float hue = 0.48f + 0.17f * tt;
        float saturation = 0.9f;
        float brightness = 1.0f;
        // Recomputed on every call, so the name shifts colour while it is displayed.
        int color = Mth.m_14169_(hue, saturation, brightness);
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // ARIA-enchanted stacks get two lines in a fixed yellow. Other stacks get one line in the
        // colour for hue 0.5.
        if (stack.getEnchantmentLevel(toastsweapons.ARIA.get()) > 0) {
            tooltip.add(Component.m_237115_("item.toastsweapons.heavens_vault.tooltip.aria").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFE066))));
            tooltip.add(Component.m_237115_("enchantment.toastsweapons.aria.tooltip").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFE066))));
        } else {
            tooltip.add(Component.m_237115_("item.toastsweapons.heavens_vault.tooltip").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(Mth.m_14169_(0.5f, 0.9f, 1.0f)))));
        }
    }
}
