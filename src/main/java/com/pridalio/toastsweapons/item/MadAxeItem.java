/*
 * Implements a throwable axe. A main-hand right-click on the server spawns a projectile that
 * carries a copy of the stack and flies along the player's look direction, then damages the held
 * stack and starts a cooldown. Attack damage, attack speed, flight speed and the cooldown are read
 * from the config each time they are used, so config changes take effect without rebuilding the
 * item.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.MadAxeProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class MadAxeItem extends AxeItem {

    /**
     * Subtracted so that the player's base damage plus this modifier equals the configured damage
     * shown in the tooltip.
     */
    private static final float PLAYER_BASE_ATTACK_DAMAGE = 1.0f;

    public MadAxeItem() {
        // The main-hand attack modifiers come from the override below rather than from these
        // constructor values; the durability is 2048.
        super(ModTiers.MAD_AXE_TIER, 12f, -2, new Item.Properties().m_41503_(2048));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xDAA520)));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Only the main hand gets modifiers; every other slot gets an empty map.
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            float panelDamage = ToastsWeaponsConfig.MADAXE_BASE_DAMAGE.get().floatValue();
            // A configured damage of 13 gives a modifier of 12, so the total comes back to 13.
            float weaponModifier = panelDamage - PLAYER_BASE_ATTACK_DAMAGE;
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier",
                    weaponModifier, AttributeModifier.Operation.ADDITION));

            // A player's base attack speed is 4, so a configured 1.6 becomes a -2.4 modifier.
            float speedModifier = ToastsWeaponsConfig.MADAXE_ATTACK_SPEED.get().floatValue() - 4f;
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier",
                    speedModifier, AttributeModifier.Operation.ADDITION));

            return builder.build();
        }
        return ImmutableMultimap.of();
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        int whirlwindLevel = stack.getEnchantmentLevel(toastsweapons.WHIRLWIND.get());
        if (whirlwindLevel > 0) {
            tooltip.add(Component.m_237115_("item.toastsweapons.madaxe.tooltip.whirlwind").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237115_("enchantment.toastsweapons.whirlwind.tooltip").m_130940_(ChatFormatting.GOLD));
        } else {
            // Without Whirlwind only the plain line is shown; with any level the two Whirlwind
            // lines replace it.
            tooltip.add(Component.m_237115_("item.toastsweapons.madaxe.tooltip").m_130940_(ChatFormatting.GOLD));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the main hand throws the axe; the off hand passes.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }
        ItemStack stack = player.m_21120_(hand);
        // The client only returns consume; spawning, damage and the cooldown happen on the server.
        if (!level.f_46443_) {
            fireAxe(player, stack);
            float attackSpeed = ToastsWeaponsConfig.MADAXE_ATTACK_SPEED.get().floatValue();
            // With a divisor of 2 and a speed of 1.6, the cooldown is 40 / 1.6 = 25 ticks;
            // fractions are truncated.
            int cooldownTicks = (int) (20 * ToastsWeaponsConfig.MADAXE_COOLDOWN_DIVISOR.get() / attackSpeed);
            // The cooldown is keyed on the item, so it covers every Mad Axe the player holds.
            player.m_36335_().m_41524_(this, cooldownTicks);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    private void fireAxe(Player player, ItemStack stack) {
        Level level = player.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return;

        MadAxeProjectileEntity projectile = new MadAxeProjectileEntity(level, player);
        // The copy is taken before the held stack is damaged, so the projectile carries the damage
        // from before the throw.
        projectile.setItem(stack.m_41777_());

        // Velocity follows the player's look direction exactly, with no spread.
        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        // Builds a unit vector from yaw and pitch: yaw 0 and pitch 0 give (0, 0, 1), and pitch 90
        // (looking straight down) gives y = -1.
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        // The config value is treated as a per-second speed and divided by 20 to get a per-tick
        // speed, so 40 becomes 2 blocks per tick.
        double speed = ToastsWeaponsConfig.MADAXE_FLIGHT_SPEED.get() / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);

        serverLevel.m_7967_(projectile);
        // A null player means everyone nearby hears the sound, including the thrower.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // The damage call does not remove the stack, so a stack whose damage reaches its maximum
        // is shrunk by one here.
        stack.m_220157_(1, level.m_213780_(), (ServerPlayer) player);
        if (stack.m_41773_() >= stack.m_41776_()) {
            stack.m_41774_(1);
        }
    }
}
