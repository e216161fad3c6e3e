/*
 * Makes a sword that, on a server-side left-click on an entity, fires a
 * HellfireCutterProjectileEntity along the player's look direction and then starts an item
 * cooldown. While that cooldown runs, no projectile is fired, but the ordinary melee attack always
 * goes ahead. Damage, attack speed, reach and durability come from ToastsWeaponsConfig on each
 * call. The name uses a fixed colour, and the tooltip adds a Dante Symphony line when the stack
 * has that enchantment.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.HellfireCutterProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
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

public class BleedingHellfireItem extends SwordItem {
    public BleedingHellfireItem() {
        super(ModTiers.BLEEDING_HELLFIRE_TIER, 0, -3.0F, new Item.Properties().m_41486_().m_41487_(1).m_41503_(2048));
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // Fires only on the server. Returning false below lets the normal hit land whether or not
        // a projectile was fired.
        if (!player.m_9236_().f_46443_) {
            fireHellfireCutter(player);
        }
        return false;
    }

    private void fireHellfireCutter(Player player) {
        // Checked first, so a click during cooldown neither spawns a projectile nor restarts the
        // cooldown.
        if (player.m_36335_().m_41519_(this)) return;

        // This cast depends on the caller having already checked that the level is not
        // client-side.
        ServerLevel serverLevel = (ServerLevel)player.m_9236_();

        HellfireCutterProjectileEntity projectile = new HellfireCutterProjectileEntity(player.m_9236_(), player);
        projectile.setItem(new ItemStack(toastsweapons.HELLFIRE_CUTTER_ITEM.get()));

        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        // The same yaw/pitch unit vector as the hammer uses: yaw 0 with pitch 0 points along +z,
        // and pitch -90 (looking straight up) gives (0, 1, 0).
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));

        // Converts the configured per-second speed to a per-tick speed; 30 becomes 1.5 each tick.
        double speed = ToastsWeaponsConfig.HELLFIRE_CUTTER_SPEED.get() / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);

        serverLevel.m_7967_(projectile);

        float attackSpeed = (float)(double)ToastsWeaponsConfig.BLEEDING_HELLFIRE_ATTACK_SPEED.get();
        // One second divided by the configured attack speed, cut to a whole number: a speed of 1.6
        // gives 12 ticks, not 12.5.
        int cooldownTicks = (int)(20.0f / attackSpeed);
        // The cooldown is set only after a successful spawn, and it is the check at the top of
        // this method that stops repeat shots inside this window.
        player.m_36335_().m_41524_(this, cooldownTicks);
    }

    @Override
    public float m_43299_() {
        // Narrows the configured damage to float; it is the same value used for the attack damage
        // modifier below.
        return (float)(double)ToastsWeaponsConfig.BLEEDING_HELLFIRE_DAMAGE.get();
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            com.google.common.collect.ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            float damage = (float)(double)ToastsWeaponsConfig.BLEEDING_HELLFIRE_DAMAGE.get();
            // Subtracts the player's base attack speed of 4.0, so the final speed is the
            // configured value; a configured 1.6 gives -2.4.
            float speedModifier = (float)(double)ToastsWeaponsConfig.BLEEDING_HELLFIRE_ATTACK_SPEED.get() - 4.0f;
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", (double)damage, AttributeModifier.Operation.ADDITION));
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", (double)speedModifier, AttributeModifier.Operation.ADDITION));
            // Subtracts the default reach of 3.0, so a configured 4.5 adds 1.5.
            double reach = ToastsWeaponsConfig.BLEEDING_HELLFIRE_ENTITY_REACH.get() - 3.0;
            // The UUID is parsed from a fixed literal each time, so the reach modifier keeps the
            // same identifier across calls.
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) ForgeMod.ENTITY_REACH.get(), new AttributeModifier(UUID.fromString("cb3f55d3-645c-4f38-a497-9c13a33db5cf"), "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        return ImmutableMultimap.of();
    }

    public int getMaxDamage(ItemStack stack) {
        // Read on each call, like the other stats, so a config change reaches existing stacks.
        return ToastsWeaponsConfig.BLEEDING_HELLFIRE_DURABILITY.get();
    }

    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Unlike the other weapons' names, this colour is a fixed constant and does not change
        // over time.
        return Component.m_237113_(super.m_7626_(stack).getString())
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(16729344)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The first tooltip line is a fixed literal, not a translation key, so it reads the same
        // in every language setting.
        tooltip.add(Component.m_237113_("\u6325\u821e\u65f6\u6295\u51fa\u7075\u5203\uff0c\u547d\u4e2d\u540e\u5206\u88c2\u6210\u81ea\u52a8\u8ffd\u8e2a\u7684\u82e6\u65e0\uff01")
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(14423100))));
        // Any level of Dante Symphony above zero adds a second, translated line in the same
        // colour.
        if (EnchantmentHelper.m_44843_(toastsweapons.DANTE_SYMPHONY.get(), stack) > 0) {
            tooltip.add(Component.m_237115_("enchantment.toastsweapons.dante_symphony.tooltip")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(14423100))));
        }
    }
}
