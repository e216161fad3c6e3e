/*
 * Defines an axe that, on a left-click on an entity while the player's level has f_46443_ false,
 * spawns a SunblazeShiningProjectileEntity along the look direction and then starts an item
 * cooldown, without cancelling the hit. Damage, attack speed, entity reach and durability are read
 * from ToastsWeaponsConfig each time they are asked for. The attack-speed value drives both the
 * main-hand modifier and the projectile cooldown. The tooltip adds a fixed gold line and a line
 * whose colour follows the clock.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.SunblazeShiningProjectileEntity;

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
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class BrokenSunblazeItem extends AxeItem {
    public BrokenSunblazeItem() {
        super(ModTiers.SUNBLAZE_TIER, 6.0F, -0.5F, new Item.Properties().m_41487_(1).m_41503_(2048));
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // Spawning only when f_46443_ is false is also what lets fireShiningProjectile cast the
        // level to ServerLevel.
        if (!player.m_9236_().f_46443_) {
            fireShiningProjectile(player);
        }
        return false; // 不取消攻击，允许正常造成伤害
    }

    private void fireShiningProjectile(Player player) {
        // 检查冷却
        if (player.m_36335_().m_41519_(this)) return;

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        SunblazeShiningProjectileEntity projectile = new SunblazeShiningProjectileEntity(player.m_9236_(), player);
        projectile.setItem(new ItemStack(this));

        // 设置飞行速度
        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        // Pitch and yaw in degrees become a unit look vector: yaw 0 and pitch 0 give (0, 0, 1),
        // and pitch 90 gives (0, -1, 0).
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        // Dividing by 20 gives a per-tick amount; a configured 40 gives a velocity of length 2.0.
        double speed = ToastsWeaponsConfig.BROKEN_SUNBLAZE_SHINING_FLIGHT_SPEED.get() / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);
        serverLevel.m_7967_(projectile);

        // 设置冷却时间
        float attackSpeed = ToastsWeaponsConfig.BROKEN_SUNBLAZE_ATTACK_SPEED.get().floatValue();
        // Twenty divided by the attack speed, truncated: 1.6 gives 12.5, stored as 12 ticks; 0
        // gives infinity, which the cast turns into Integer.MAX_VALUE.
        int cooldownTicks = (int) (20.0F / attackSpeed);
        player.m_36335_().m_41524_(this, cooldownTicks);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            // 伤害和攻速基于配置计算
            float damage = ToastsWeaponsConfig.BROKEN_SUNBLAZE_DAMAGE.get().floatValue();
            // Subtracting 4.0 offsets the player's base attack speed so the total matches the
            // config, e.g. 1.6 becomes a -2.4 modifier.
            float speedModifier = ToastsWeaponsConfig.BROKEN_SUNBLAZE_ATTACK_SPEED.get().floatValue() - 4.0F;
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION));
            
            // 添加实体触及距离修改器：配置值减去默认的 3 格
            double reach = ToastsWeaponsConfig.BROKEN_SUNBLAZE_ENTITY_REACH.get() - 3.0;
            // A fixed UUID gives the reach modifier the same identity on every call; a configured
            // reach of 5 adds 2.
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(UUID.fromString("6a3f55d3-645c-4f38-a497-9c13a33db5d0"), "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            
            return builder.build();
        }
        // Any slot other than MAINHAND gets no modifiers, and super's map is never merged in.
        return ImmutableMultimap.of();
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // 耐久取自配置
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_DURABILITY.get();
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("挥舞时投出能自动追踪的灵刃！").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700))));
        tooltip.add(getCyclingColorTooltip());
    }

    private static Component getCyclingColorTooltip() {
        // Hue runs from 0 to just under 1 every 10 seconds, e.g. 2500 ms into a cycle gives 0.25.
        // It is recomputed each time the tooltip is built.
        float hue = (System.currentTimeMillis() % 10000) / 10000f;
        int color = Mth.m_14169_(hue, 0.8f, 1.0f);
        return Component.m_237113_("在不同时段蹲下并长按右键以吸收太阳不同时段的力量！").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }
}
