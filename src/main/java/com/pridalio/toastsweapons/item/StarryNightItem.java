/*
 * Makes a sword that launches a light or dark starry projectile along the player's view each time
 * it hits an entity, unless its cooldown is running. onLeftClickEntity hands off to
 * fireStarryProjectile, which builds, aims and spawns the projectile and then starts a cooldown
 * worked out from the configured attack speed. Damage, attack speed, reach and durability are read
 * from ToastsWeaponsConfig whenever they are requested. The name and tooltip are tinted with a hue
 * that changes over time.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.StarryProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class StarryNightItem extends SwordItem {

    public StarryNightItem() {
        // m_7167_ never reads the 0 and -3.0F given here, because its main-hand modifiers come
        // from configuration.
        super(ModTiers.STARRY_NIGHT_TIER, 0, -3.0F, new Item.Properties().m_41487_(1).m_41503_(2048));
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // The ServerLevel cast in fireStarryProjectile needs a server level, so the call is made
        // only when f_46443_ is false.
        if (!player.m_9236_().f_46443_) {
            fireStarryProjectile(player);
        }
        // Returning false lets the ordinary melee hit go ahead, so the projectile is added on top
        // of the swing rather than replacing it.
        return false;
    }

    private void fireStarryProjectile(Player player) {
        // 检查冷却状态
        if (player.m_36335_().m_41519_(this)) {
            // While the cooldown runs nothing is fired, but the melee hit still lands because
            // onLeftClickEntity returns false either way.
            return;
        }

        ServerLevel serverLevel = (ServerLevel)player.m_9236_();

        // 随机生成光或暗星辉
        boolean isLight = RandomSource.m_216327_().m_188499_();

        // 创建投射物
        StarryProjectileEntity projectile = new StarryProjectileEntity(
                player.m_9236_(), player, isLight);
        // The item, the Polaris flag and the velocity are all set before m_7967_ adds the
        // projectile to the level. The displayed item matches the isLight flag, and Polaris is
        // read from player.m_21205_() rather than from the stack passed to onLeftClickEntity.
        projectile.setItem(new ItemStack(
                isLight ? toastsweapons.STARRY_LIGHT_ITEM.get()
                        : toastsweapons.STARRY_DARK_ITEM.get()));
        // 设置北极星附魔状态
        projectile.setPolaris(
                EnchantmentHelper.m_44843_(toastsweapons.POLARIS.get(), player.m_21205_()) > 0
        );

        // 设置方向和速度
        float pitch = player.m_146909_();
        // The pitch is the vertical angle. Its cosine scales x and z and its
        // negative sine gives y, so the vector always has length 1. With both angles at 0 it
        // points along +z, and at a vertical angle of 90 it points straight down.
        float yaw = player.m_146908_();

        // Worked example: yaw 90 and pitch 0 give x = -1, y = 0, z = 0, so the shot travels along
        // -x. Pitch -90 gives y = 1, which is straight up.
        double xVelocity = -Math.sin(Math.toRadians(yaw))
                * Math.cos(Math.toRadians(pitch));
        double yVelocity = -Math.sin(Math.toRadians(pitch));
        double zVelocity = Math.cos(Math.toRadians(yaw))
                * Math.cos(Math.toRadians(pitch));

        // Dividing by 20 turns the configured value into a per-tick amount, so a setting of 40
        // gives 2.0. Because the direction has length 1, this is also the speed the projectile
        // moves at.
        double speed = ToastsWeaponsConfig.STARRY_PROJECTILE_FLIGHT_SPEED.get() / 20.0;
        projectile.m_20334_(xVelocity * speed, yVelocity * speed, zVelocity * speed);
        // 添加到世界
        serverLevel.m_7967_(projectile);
        // 设置冷却
        float attackSpeed = ToastsWeaponsConfig.STARRY_NIGHT_ATTACK_SPEED.get().floatValue();
        // The cooldown is one second divided by the attack speed, truncated. For example, 1.6
        // gives 12.5, which becomes 12 ticks. A speed of 0 gives Infinity, and the int cast turns
        // that into Integer.MAX_VALUE.
        int cooldownTicks = (int)(20.0f / attackSpeed);
        player.m_36335_().m_41524_(this, cooldownTicks);
    }

    @Override
    public float m_43299_() {
        // Returns the configured damage on every call instead of a value taken from the tier.
        return ToastsWeaponsConfig.STARRY_NIGHT_DAMAGE.get().floatValue();
    }

    private static final UUID STARRY_NIGHT_ENTITY_REACH =
            UUID.fromString("da3f55d3-645c-4f38-a497-9c13a33db5e0");
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();

            // 从配置中获取值
            float damage = ToastsWeaponsConfig.STARRY_NIGHT_DAMAGE.get().floatValue();
            // Subtracting the base 4.0 makes the configured number the resulting attack speed, so
            // a setting of 1.6 becomes a -2.4 modifier.
            float speedModifier = ToastsWeaponsConfig.STARRY_NIGHT_ATTACK_SPEED.get().floatValue() - 4.0f;

            // 应用攻击伤害和攻击速度
            builder.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", damage,
                            AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", speedModifier,
                            AttributeModifier.Operation.ADDITION));

            // 应用实体攻击范围修改
            double reachModifier = ToastsWeaponsConfig.STARRY_NIGHT_ENTITY_REACH.get() - 3.0;
            // Reach is configured as a total over 3.0. A value of 5.0 adds 2.0, and anything below
            // 3.0 gives a negative modifier.
            builder.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(STARRY_NIGHT_ENTITY_REACH, "Weapon reach modifier", reachModifier,
                            AttributeModifier.Operation.ADDITION));

            return builder.build();
        }

        // Any slot other than the main hand gets an empty map, so the item grants no bonuses when
        // held anywhere else.
        return ImmutableMultimap.of();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return ToastsWeaponsConfig.STARRY_NIGHT_DURABILITY.get();
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        int color = getStarryColor();
        // getString flattens the inherited name to plain text and drops its style. Because
        // getStarryColor is called here, the color changes each time the name is requested.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        int color = getStarryColor();
        // When this stack has Polaris, the translated line receives the configured sub-count as
        // its argument. Otherwise a fixed literal line is shown.
        if (EnchantmentHelper.m_44843_(toastsweapons.POLARIS.get(), stack) > 0) {
            tooltip.add(Component.m_237110_("item.toastsweapons.starry_night.polaris_tooltip",ToastsWeaponsConfig.STARRY_POLARIS_SUB_COUNT.get())
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
        } else {
            tooltip.add(Component.m_237113_("挥舞时投出灵刃，灵刃命中后会停留在原地切割敌人，并召唤另一把灵刃追击！")
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
        }
    }

    // 色相以10秒为周期在0.6到0.92之间往返变化
    private static int getStarryColor() {
        // Worked example: at 2500 ms into the cycle, time is 0.25, t is 0.5, and hue is 0.6 + 0.5
        // * 0.32 = 0.76.
        float time = System.currentTimeMillis() % 10000 / 10000.0f;
        // t rises from 0 to 1 over the first half of the cycle and falls back over the second
        // half, so the hue never jumps from 0.92 straight back to 0.6.
        float t = time < 0.5f ? time * 2.0f : 2.0f - time * 2.0f;
        float hue = 0.6f + t * 0.32f;
        return Mth.m_14169_(hue, 0.8f, 1.0f);
    }
}
