/*
 * Once a second on the server, while the main-hand item has the calamity impending enchantment, it
 * drains that item's durability and grants an attack damage bonus; otherwise it removes the bonus.
 * The bonus is one ADDITION modifier under a fixed UUID that is replaced each second rather than
 * stacked. Both the bonus and the drain scale with the enchantment level.
 */
package com.pridalio.toastsweapons;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public final class CalamityImpendingHandler {

    /** 灾厄临近附魔的攻击力加成修饰符 UUID。 */
    private static final UUID CALAMITY_DAMAGE_UUID = UUID.fromString("a2c0dd5e-9b41-4f0a-8d0e-2a4f6b3c9d1e");

    private CalamityImpendingHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side != LogicalSide.SERVER) return;
        Player player = event.player;

        // 每秒结算一次，避免每 tick 改属性的开销。
        if ((player.f_19797_ + 20) % 20 != 0) return;

        int level = EnchantmentHelper.m_44843_(toastsweapons.CALAMITY_IMPENDING.get(), player.m_21205_());
        if (level > 0) {
            drainDurability(player, player.m_21205_(), level);
            // Example: 1.5 per level at level 3 adds 4.5 attack damage.
            double bonus = ToastsWeaponsConfig.CALAMITY_IMPENDING_DAMAGE_PER_LEVEL.get() * level;
            AttributeInstance attr = player.m_21051_(Attributes.f_22281_);
            if (attr != null) {
                // Removing first lets the new modifier replace the old one, so a changed level or
                // config value takes effect and the UUID is never added twice.
                attr.m_22120_(CALAMITY_DAMAGE_UUID);
                attr.m_22118_(new AttributeModifier(CALAMITY_DAMAGE_UUID, "calamity_impending",
                        bonus, AttributeModifier.Operation.ADDITION));
            }
        } else {
            // 主手无此附魔时清理残留修饰符。
            AttributeInstance attr = player.m_21051_(Attributes.f_22281_);
            if (attr != null) attr.m_22120_(CALAMITY_DAMAGE_UUID);
        }
    }

    private static void drainDurability(Player player, ItemStack stack, int level) {
        if (!stack.m_41619_() && !stack.m_41763_()) return;
        int perSecond = ToastsWeaponsConfig.CALAMITY_IMPENDING_DURABILITY_PER_SECOND.get();
        // Damage per second is the config value times the level, so 2 × 3 = 6 points; the break
        // callback does nothing.
        stack.m_41622_(perSecond * level, player, p -> {});
    }
}
