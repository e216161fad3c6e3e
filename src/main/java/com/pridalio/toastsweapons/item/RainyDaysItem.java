/*
 * Turns a sword into a holder of two forms. getForms reads an old and a new form name from the
 * stack's NBT, falling back to broken_sunblaze and sunblaze, and setNewForm moves the new form
 * into the old slot before storing the incoming one. Damage, attack speed and entity reach are
 * looked up per form in ToastsWeaponsConfig and averaged over both slots; the averages feed
 * getAttributeModifiers, the projectile cooldown and the tooltip. A left click on an entity fires
 * one projectile for a stored broken_sunblaze form and one for a stored sunblaze form, then sets a
 * cooldown from the averaged speed; while that cooldown runs, nothing is fired.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.SunbadgeProjectileEntity;
import com.pridalio.toastsweapons.entity.SunblazeShiningProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

/**
 * 雨一样的日子 (Rainy Days) - A weapon that stores two forms (old and new).
 * Its stats are the average of the two stored forms.
 */
public class RainyDaysItem extends SwordItem {
    
    /**
     * Aliases Item.f_41374_ rather than creating a new UUID, and getAttributeModifiers puts the
     * averaged damage under it; the speed id below does the same with Item.f_41375_.
     */
    public static final java.util.UUID BASE_ATTACK_DAMAGE_UUID = net.minecraft.world.item.Item.f_41374_;
    
    public static final java.util.UUID BASE_ATTACK_SPEED_UUID = net.minecraft.world.item.Item.f_41375_;
    
    /**
     * NBT keys for the two slots. Each should hold one of the four FORM_* strings, and getForms
     * replaces anything else it reads back with a default.
     */
    public static final String TAG_OLD_FORM = "RainyFormOld";
    public static final String TAG_NEW_FORM = "RainyFormNew";
    /**
     * Only FORM_BROKEN and FORM_SUNBLAZE launch projectiles in fireStoredProjectiles; the other
     * two differ here only in their configured stats and their tooltip text.
     */
    public static final String FORM_BROKEN = "broken_sunblaze";
    public static final String FORM_SUNBLAZE = "sunblaze";
    public static final String FORM_LONGINUS = "sunblaze_longinus";
    public static final String FORM_BALANCE = "sunblaze_balance";
    
    // 雨一样的日子独有的颜色
    private static final int RAINY_COLOR = 8900331;
    
    /**
     * Passes a 0 attack bonus and -2.0 speed to SwordItem, but in the main hand
     * getAttributeModifiers replaces damage and speed with the form averages. getMaxDamage returns
     * the configured durability in place of the 2048 given here.
     */
    public RainyDaysItem() {
        super(ModTiers.SUNBLAZE_TIER, 0, -2.0F, new net.minecraft.world.item.Item.Properties().m_41486_().m_41503_(2048));
    }
    
    /**
     * Fires only when the level's f_46443_ flag is false, the branch in which
     * fireStoredProjectiles casts the level to ServerLevel. Returning false keeps the normal melee
     * hit, so the volley comes on top of it.
     */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        if (!player.m_9236_().f_46443_) {
            fireStoredProjectiles(player, stack);
        }
        return false;
    }
    
    /** Fire both stored projectiles (Shining (if broken_sunblaze form) + Rainy Day (if sunblaze form)) at the same time. */
    public static void fireStoredProjectiles(Player player, ItemStack stack) {
        // 正在冷却中的雨一样的日子不允许发射弹幕将导致左键直接不生效 仍按原版逻辑打击实体
        if (player.m_36335_().m_41519_(stack.m_41720_())) {
            // Returning before anything else means a hit during the cooldown neither fires nor
            // restarts the cooldown.
            return;
        }
        String[] forms = getForms(stack);
        boolean hasBroken = FORM_BROKEN.equals(forms[0]) || FORM_BROKEN.equals(forms[1]);
        boolean hasSunblaze = FORM_SUNBLAZE.equals(forms[0]) || FORM_SUNBLAZE.equals(forms[1]);
        // A pair such as {sunblaze_longinus, sunblaze_balance} matches neither check and leaves
        // here without setting any cooldown.
        if (!hasBroken && !hasSunblaze) {
            return; // 两个形态都不发射弹幕
        }
        ServerLevel serverLevel = (ServerLevel)player.m_9236_();
        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        // Unit look vector from yaw and pitch in degrees. Yaw 0 with pitch 0 gives (0, 0, 1), yaw
        // 90 gives (-1, 0, 0), and pitch 90 gives (0, -1, 0).
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        // Both branches can run, so the default pair {broken_sunblaze, sunblaze} sends two
        // projectiles out together along the same direction.
        if (hasBroken) {
            SunblazeShiningProjectileEntity shining = new SunblazeShiningProjectileEntity(player.m_9236_(), player);
            shining.setItem(new ItemStack(toastsweapons.ITSSTILLRAINS.get()));
            shining.setRainy(true);
            // Dividing by 20.0 turns the configured speed into a per-tick velocity: a value of
            // 30.0 moves the projectile 1.5 blocks each tick along the look vector.
            double speed = ToastsWeaponsConfig.RAINY_SHINING_FLIGHT_SPEED.get() / 20.0;
            shining.m_20334_(x * speed, y * speed, z * speed);
            serverLevel.m_7967_(shining);
        }
        if (hasSunblaze) {
            SunbadgeProjectileEntity rainyDay = new SunbadgeProjectileEntity(player.m_9236_(), player);
            rainyDay.setItem(new ItemStack(toastsweapons.RAINDROPS.get()));
            rainyDay.setRainy(true);
            double speed = ToastsWeaponsConfig.RAINY_SUNBADGE_FLIGHT_SPEED.get() / 20.0;
            rainyDay.m_20334_(x * speed, y * speed, z * speed);
            serverLevel.m_7967_(rainyDay);
        }
        // Reached only after at least one projectile was spawned, so the cooldown starts only when
        // something was actually fired.
        setProjectileCooldown(player, stack);
    }
    
    /** The cooldown is set based on the weapon's average attack speed. */
    private static void setProjectileCooldown(Player player, ItemStack stack) {
        String[] forms = getForms(stack);
        double avgSpeed = averageDamageSpeed(forms[0], forms[1])[1];
        // Attack speed counts attacks per second, so 20 ticks divided by it gives the ticks
        // between volleys. An average of 1.6 gives 12.5, truncated to 12 ticks; a zero or negative
        // average is clamped to 0.01, giving 2000 ticks.
        int cooldownTicks = (int)(20.0 / Math.max(avgSpeed, 0.01));
        player.m_36335_().m_41524_(stack.m_41720_(), cooldownTicks);
    }
    
    // ═════════════════════════════════════════════════════════════
    // 形态管理（存储在 NBT 中的 TAG_OLD_FORM 和 TAG_NEW_FORM）
    // ═════════════════════════════════════════════════════════════
    /** Get both forms as a String[2]: {Old, New}. */
    public static String[] getForms(ItemStack stack) {
        // m_41783_ may return null for a stack without NBT, so both reads fall back before
        // validation.
        CompoundTag tag = stack.m_41783_();
        String oldF = (tag != null) ? tag.m_128461_(TAG_OLD_FORM) : "";
        String newF = (tag != null) ? tag.m_128461_(TAG_NEW_FORM)   : "";
        // 如果物品是新获取的 默认赠送新形态 old 填充为 broken_sunblaze
        if (!isValidForm(oldF)) oldF = FORM_BROKEN;
        if (!isValidForm(newF)) newF = FORM_SUNBLAZE;
        return new String[]{ oldF, newF };
    }
    
    /** Switch the active form: old <- new, new <- newForm. */
    public static void setNewForm(ItemStack stack, String newForm) {
        // An unknown name changes nothing, so the stored pair stays valid.
        if (!isValidForm(newForm)) return;
        // Reads through getForms, so an untagged stack first resolves to its defaults. For
        // example, {broken_sunblaze, sunblaze} followed by setNewForm(sunblaze_longinus) becomes
        // {sunblaze, sunblaze_longinus}, dropping broken_sunblaze. Passing the form already in the
        // new slot leaves both slots holding it.
        String[] forms = getForms(stack);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_OLD_FORM, forms[1]);
        tag.m_128359_(TAG_NEW_FORM, newForm);
    }
    
    private static boolean isValidForm(String f) {
        return FORM_BROKEN.equals(f) || FORM_SUNBLAZE.equals(f) || FORM_LONGINUS.equals(f) || FORM_BALANCE.equals(f);
    }
    
    // ═════════════════════════════════════════════════════════════
    // 每个形态对应的战斗属性
    // ═════════════════════════════════════════════════════════════
    public static double damageOfForm(String form) {
        // The trailing return covers names outside the four cases. getForms never yields such a
        // name, but a direct caller can pass any string; speedOfForm and reachOfForm fall back the
        // same way.
        switch (form) {
            case FORM_BROKEN:  
                return ToastsWeaponsConfig.BROKEN_SUNBLAZE_DAMAGE.get();
            case FORM_SUNBLAZE:
                return ToastsWeaponsConfig.SUNBLAZE_DAMAGE.get();
            case FORM_LONGINUS:
                return ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DAMAGE.get();
            case FORM_BALANCE: 
                return ToastsWeaponsConfig.SUNBLAZE_BALANCE_DAMAGE.get();
        }
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_DAMAGE.get();
    }
    
    public static double speedOfForm(String form) {
        switch (form) {
            case FORM_BROKEN:
                return ToastsWeaponsConfig.BROKEN_SUNBLAZE_ATTACK_SPEED.get();
            case FORM_SUNBLAZE:
                return ToastsWeaponsConfig.SUNBLAZE_ATTACK_SPEED.get();
            case FORM_LONGINUS:
                return ToastsWeaponsConfig.SUNBLAZE_LONGINUS_ATTACK_SPEED.get();
            case FORM_BALANCE: 
                return ToastsWeaponsConfig.SUNBLAZE_BALANCE_ATTACK_SPEED.get();
        }
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_ATTACK_SPEED.get();
    }
    
    /** Returns [avgDamage, avgSpeed] for given two-form combination. */
    public static double[] averageDamageSpeed(String f1, String f2) {
        // Plain mean of each stat over both slots, so two equal forms give exactly that form's
        // stats, and damages of 10 and 6 average to 8.
        double avgDmg = (damageOfForm(f1) + damageOfForm(f2)) / 2.0;
        double avgSpd = (speedOfForm(f1)   + speedOfForm(f2)) / 2.0;
        return new double[]{ avgDmg, avgSpd };
    }
    
    /** Entity reach modifier: the average reach of both forms minus the 3.0 base. */
    public static final UUID RAINY_REACH_MODIFIER_UUID = UUID.fromString("9a3f55d3-645c-4f38-a497-9c13a33db5d3");
    public static double reachOfForm(String form) {
        switch (form) {
            case FORM_BROKEN:  
                return ToastsWeaponsConfig.BROKEN_SUNBLAZE_ENTITY_REACH.get();
            case FORM_SUNBLAZE:
                return ToastsWeaponsConfig.SUNBLAZE_ENTITY_REACH.get();
            case FORM_LONGINUS:
                return ToastsWeaponsConfig.SUNBLAZE_LONGINUS_ENTITY_REACH.get();
            case FORM_BALANCE: 
                return ToastsWeaponsConfig.SUNBLAZE_BALANCE_ENTITY_REACH.get();
        }
        return ToastsWeaponsConfig.BROKEN_SUNBLAZE_ENTITY_REACH.get();
    }
    
    public static double averageReach(String f1, String f2) {
        return (reachOfForm(f1) + reachOfForm(f2)) / 2.0;
    }
    
    /** Default attributes for use before NBT is initialized. */
    public static double[] defaultAverage() {
        // Uses the same pair that getForms falls back to, so this equals the stats of a stack with
        // no stored forms.
        return averageDamageSpeed(FORM_BROKEN, FORM_SUNBLAZE);
    }
    
    // ═════════════════════════════════════════════════════════════
    // 物品属性
    // ═════════════════════════════════════════════════════════════
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Only the main hand receives modifiers; every other slot gets an empty map.
        if (slot == EquipmentSlot.MAINHAND) {
            String[] forms = getForms(stack);
            double[] avg = averageDamageSpeed(forms[0], forms[1]);
            double dmg = avg[0];
            // Subtracts 4.0, the player's base attack speed, so the final speed equals the
            // average: an average of 1.6 becomes a -2.4 modifier.
            double spd = avg[1] - 4.0;
            // 覆盖原版基础伤害和攻速
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.put(Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", dmg, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", spd, AttributeModifier.Operation.ADDITION));
            // Likewise subtracts the 3.0 base entity reach. Forms with reach 4.0 and 5.0 average
            // 4.5, giving a +1.5 modifier.
            double reach = averageReach(forms[0], forms[1]) - 3.0;
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(RAINY_REACH_MODIFIER_UUID, "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        return ImmutableMultimap.of();
    }
    
    @Override
    public int getMaxDamage(ItemStack stack) {return ToastsWeaponsConfig.RAINY_DAYS_DURABILITY.get();}
    
    /**
     * Takes the parent's name as a plain string, so the result is a literal component rather than
     * a translatable one, and colours it with RAINY_COLOR.
     */
    @Override
    public Component m_7626_(ItemStack stack) { return Component.m_237113_(super.m_7626_(stack).getString()).m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(RAINY_COLOR))); }
    
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Adds three lines: a translatable line naming the old and the new form through
        // getFormNameKey, then the old form's description, then the new form's, all in
        // RAINY_COLOR.
        String[] forms = getForms(stack);
        tooltip.add(Component.m_237110_("item.toastsweapons.rainy_days.stored",
                        Component.m_237115_(getFormNameKey(forms[0])),
                        Component.m_237115_(getFormNameKey(forms[1]))
                )
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(RAINY_COLOR)))
        );
        tooltip.add(getFormDescription(forms[0]).m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(RAINY_COLOR))));
        tooltip.add(getFormDescription(forms[1]).m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(RAINY_COLOR))));
    }
    
    // ═════════════════════════════════════════════════════════════
    // 获取形态翻译名
    // ═════════════════════════════════════════════════════════════
    private static String getFormNameKey(String form) { return "item.toastsweapons." + form; }
    
    // ═════════════════════════════════════════════════════════════
    // 获取形态描述
    // ═════════════════════════════════════════════════════════════
    private static MutableComponent getFormDescription(String form) {
        // Returns fixed literal text per form, not translation keys. An unknown name gives an
        // empty component, which the tooltip still adds as a blank line.
        switch (form) {
            case FORM_BROKEN:
                return Component.m_237113_("挥舞时投出能自动追踪的灵刃！");
            case FORM_SUNBLAZE:
                return Component.m_237113_("挥舞时投出雨滴，造成雨蚀效果！");
            case FORM_LONGINUS:
                return Component.m_237113_("右键以冲刺并贯穿敢于阻拦你的敌人！");
            case FORM_BALANCE: 
                return Component.m_237113_("右键以牵引一定范围内的敌人并造成范围伤害！");
        }
        return Component.m_237113_("");
    }
}
