/*
 * Makes a sword that throws a sunbadge projectile along the player's view each time it hits an
 * entity, unless its cooldown is running. onLeftClickEntity delegates to fireSunbadgeProjectile,
 * which builds and aims the projectile, spawns it and then sets a cooldown from the configured
 * attack speed. Damage, attack speed, reach and durability are read from ToastsWeaponsConfig on
 * each request. The last tooltip line cycles through the hues every ten seconds.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.SunbadgeProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class SunblazeItem extends SwordItem {

    public SunblazeItem() {
        // m_7167_ never reads the 14 and -1.5F given here, because it takes damage and speed from
        // configuration.
        super(ModTiers.SUNBLAZE_TIER, 14, -1.5F,
                new Item.Properties().m_41486_().m_41503_(2048));
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // The call is made only when f_46443_ is false, which is what the ServerLevel cast in
        // fireSunbadgeProjectile relies on.
        if (!player.m_9236_().f_46443_) {
            fireSunbadgeProjectile(player);
        }
        // Returning false lets the ordinary melee hit proceed alongside the projectile.
        return false;
    }

    private void fireSunbadgeProjectile(Player player) {
        // A running cooldown skips the throw entirely, but the melee hit still happens.
        if (player.m_36335_().m_41519_(this)) return;

        ServerLevel serverLevel = (ServerLevel)player.m_9236_();
        SunbadgeProjectileEntity projectile = new SunbadgeProjectileEntity(
                player.m_9236_(), player);
        // Unlike the starry projectile, there is no random variant and no enchantment flag here.
        // The item is always the sunbadge, and it is set before spawning.
        projectile.setItem(new ItemStack(toastsweapons.SUNBADGE.get()));

        float pitch = player.m_146909_();
        // The pitch is the vertical angle, giving a direction vector of length 1.
        // The magnitude therefore comes from speed alone.
        float yaw = player.m_146908_();

        double xVelocity = -Math.sin(Math.toRadians(yaw)) *
                Math.cos(Math.toRadians(pitch));
        // Worked example: pitch 45 with yaw 0 gives x = 0, y ≈ -0.707 and z ≈ 0.707, which is a
        // downward diagonal along +z.
        double yVelocity = -Math.sin(Math.toRadians(pitch));
        double zVelocity = Math.cos(Math.toRadians(yaw)) *
                Math.cos(Math.toRadians(pitch));

        // Dividing by 20 gives a per-tick speed, so a configured value of 30 becomes 1.5.
        double speed = ToastsWeaponsConfig.SUNBLAZE_SUNBADGE_FLIGHT_SPEED.get() / 20.0;
        projectile.m_20334_(xVelocity * speed, yVelocity * speed, zVelocity * speed);

        serverLevel.m_7967_(projectile);

        float attackSpeed = ToastsWeaponsConfig.SUNBLAZE_ATTACK_SPEED.get().floatValue();
        // The cooldown is one second per attack, truncated to whole ticks. A speed of 2.4 gives
        // 8.33, which becomes 8 ticks, and a speed of 0 becomes Integer.MAX_VALUE after the cast.
        int cooldownTicks = (int)(20.0f / attackSpeed);
        player.m_36335_().m_41524_(this, cooldownTicks);
    }

    @Override
    public float m_43299_() {
        // This is the same configured value that m_7167_ uses for its damage modifier, so the two
        // always agree.
        return ToastsWeaponsConfig.SUNBLAZE_DAMAGE.get();
    }

    private static final UUID SUNBLAZE_ENTITY_REACH =
            UUID.fromString("cb3f55d3-645c-4f38-a497-9c13a33db5cf");
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();

            // 从配置中获取值
            float damage = ToastsWeaponsConfig.SUNBLAZE_DAMAGE.get();
            // Subtracting 4.0 makes the configured value the total attack speed, so 2.5 becomes a
            // -1.5 modifier.
            float speedModifier = ToastsWeaponsConfig.SUNBLAZE_ATTACK_SPEED.get().floatValue() - 4.0f;

            // 应用攻击伤害和攻击速度
            builder.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", damage,
                            AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", speedModifier,
                            AttributeModifier.Operation.ADDITION));

            // 应用实体攻击范围修改
            double reachModifier = ToastsWeaponsConfig.SUNBLAZE_ENTITY_REACH.get() - 3.0;
            // Reach is configured as a total over 3.0, so 4.5 adds 1.5.
            builder.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(SUNBLAZE_ENTITY_REACH, "Weapon reach modifier", reachModifier,
                            AttributeModifier.Operation.ADDITION));

            return builder.build();
        }

        // Slots other than the main hand get an empty map and therefore no bonuses.
        return ImmutableMultimap.of();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return ToastsWeaponsConfig.SUNBLAZE_DURABILITY.get();
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is flattened to plain text and recolored 0xFFD700, which replaces any inherited
        // style.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("挥舞时投出日轮，对目标施加日灼效果！")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700))));
        tooltip.add(getCyclingColorTooltip());
    }

    private static Component getCyclingColorTooltip() {
        float time = System.currentTimeMillis() % 10000 / 10000.0f;
        // time is fed straight in as the hue, so it wraps from just under 1 back to 0 every ten
        // seconds.
        int color = Mth.m_14169_(time, 0.8f, 1.0f);
        return Component.m_237113_("在不同时段蹲下并长按右键以吸收太阳不同时段的力量！")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }
}
