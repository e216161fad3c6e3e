/*
 * Makes a sword whose left-click on an entity passes to
 * toastsweapons.handleAnimaGreatswordLeftClick on the server, while the normal attack still goes
 * ahead. Damage, attack speed, reach and durability come from ToastsWeaponsConfig on each call.
 * The name cycles through all hues every ten seconds, and the tooltip line depends on the Spirit
 * Slayer enchantment.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class AnimaGreatswordItem extends SwordItem {
    public AnimaGreatswordItem() {
        // The damage and speed passed here do not show up as attributes, because m_7167_ below
        // builds its own map from config for every slot.
        super(ModTiers.ANIMA_GREATSWORD_TIER, 0, -3.0F, new Item.Properties().m_41487_(1).m_41503_(2048));
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // The extra effect runs only on the server; on the client only the ordinary attack path
        // applies.
        if (!player.m_9236_().f_46443_) {
            toastsweapons.handleAnimaGreatswordLeftClick(player, player.m_9236_(), stack);
        }
        // Returning false lets the normal melee attack go ahead after the extra handling.
        return false;
    }

    @Override
    public float m_43299_() {
        // Narrows the configured double to float, the same value used for the attack damage
        // modifier below.
        return (float)(double)ToastsWeaponsConfig.ANIMA_GREATSWORD_DAMAGE.get();
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            com.google.common.collect.ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            float damage = (float)(double)ToastsWeaponsConfig.ANIMA_GREATSWORD_DAMAGE.get();
            // Subtracts the player's base attack speed of 4.0, so the final speed equals the
            // config value; for example, a configured 1.0 becomes -3.0.
            float speedModifier = (float)(double)ToastsWeaponsConfig.ANIMA_GREATSWORD_ATTACK_SPEED.get() - 4.0f;
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", (double)damage, AttributeModifier.Operation.ADDITION));
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", (double)speedModifier, AttributeModifier.Operation.ADDITION));
            // Subtracts the default reach of 3.0; for example, a configured reach of 6 adds 3.
            double reach = ToastsWeaponsConfig.ANIMA_GREATSWORD_ENTITY_REACH.get() - 3.0;
            // The UUID is parsed from a fixed literal on each call, so the reach modifier always
            // has the same identifier.
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) ForgeMod.ENTITY_REACH.get(), new AttributeModifier(UUID.fromString("aa3f55d3-645c-4f38-a497-9c13a33db5d4"), "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        // Off the main hand, the item gives no attribute modifiers at all.
        return ImmutableMultimap.of();
    }

    public int getMaxDamage(ItemStack stack) {
        // Read on each call, so a config change applies to swords that already exist.
        return ToastsWeaponsConfig.ANIMA_GREATSWORD_DURABILITY.get();
    }

    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The hue runs from 0 to 1 over each 10 seconds (0.5 at the five-second mark). It wraps
        // from 1 back to 0, which is the same colour, so the cycle shows no jump.
        float hue = (System.currentTimeMillis() % 10000L) / 10000.0f;
        int color = Mth.m_14169_(hue, 0.8f, 1.0f);
        return Component.m_237113_(super.m_7626_(stack).getString())
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Without Spirit Slayer, a fixed literal line is shown instead of a translation key; both
        // lines use the same fixed colour.
        boolean spiritSlayer = EnchantmentHelper.m_44843_(toastsweapons.SPIRIT_SLAYER.get(), stack) > 0;
        if (spiritSlayer) {
            tooltip.add(Component.m_237115_("item.toastsweapons.anima_greatsword.spirit_slayer_tooltip")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(65535))));
        } else {
            tooltip.add(Component.m_237113_("\u6325\u821e\u65f6\u6295\u51fa\u5251\u5203\u5e76\u8ba9\u4e00\u679a\u5251\u5203\u4ece\u5929\u800c\u964d\uff01")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(65535))));
        }
    }
}
