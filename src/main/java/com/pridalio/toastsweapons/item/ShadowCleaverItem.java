/*
 * Keeps a charge counter in each cleaver stack's NBT. An entity hit adds the configured charges,
 * capped at the configured maximum, to the main-hand stack and also to an off-hand cleaver if one
 * is held. A right-click spends one charge from each hand whose cleaver has any, fires one
 * projectile per spent charge with the off-hand one mirrored to the player's other side, then puts
 * the item on a configured cooldown. Damage, speed and reach come from ToastsWeaponsConfig, with
 * one extra block of reach when the stack carries Shadow Swallow, and the tooltip shows the
 * current charge count.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.ShadowCutterProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

public class ShadowCleaverItem extends SwordItem {
    
    /**
     * NBT int key for the charge count; getCharges reports 0 when the stack has no tag.
     */
    private static final String TAG_CHARGES = "ShadowCharges";
    
    /**
     * The 4 and -1.0F given to SwordItem are superseded in the main hand by getAttributeModifiers,
     * and getMaxDamage returns the configured durability in place of 2048.
     */
    public ShadowCleaverItem() {super(ModTiers.SHADOW_CLEAVER_TIER, 4, -1.0F, new Item.Properties().m_41487_(1).m_41503_(2048));}
    
    /** Shadow Cleaver 不一样的基于配置文件的基础伤害. */
    public float m_43299_() {return ToastsWeaponsConfig.SHADOW_CLEAVER_DAMAGE.get().floatValue();}
    
    /** Add entity reach attribute modifier.
      * If the item has the Shadow Swallow enchantment, +1 reach is added on top. */
    public static final UUID REACH_MODIFIER_UUID = UUID.fromString("6c2f0a4e-2b9a-4d7f-9e41-3a5f8c1d2b70");
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            // Damage is added as the raw config value and speed as the config value minus 4.0, the
            // player's base attack speed. A configured speed of 1.6 thus becomes -2.4 and yields
            // 1.6 in total.
            float damage = ToastsWeaponsConfig.SHADOW_CLEAVER_DAMAGE.get().floatValue();
            float speedModifier = ToastsWeaponsConfig.SHADOW_CLEAVER_ATTACK_SPEED.get().floatValue() - 4;
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION));
            // A configured reach of 4.0 gives +1.0 over the 3.0 base. With Shadow Swallow at any
            // level it becomes +2.0, for a total of 5.0.
            double reach = ToastsWeaponsConfig.SHADOW_CLEAVER_ENTITY_REACH.get() - 3;
            if (net.minecraft.world.item.enchantment.EnchantmentHelper.m_44843_(toastsweapons.SHADOW_SWALLOW.get(), stack) > 0) reach += 1;
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH_MODIFIER_UUID, "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build(); }
        return ImmutableMultimap.of();
    }
    
    @Override
    public int getMaxDamage(ItemStack stack) {return ToastsWeaponsConfig.SHADOW_CLEAVER_DURABILITY.get();}

    /** 可以附魔. */
    @Override
    public boolean m_8120_(ItemStack stack) {return true;}
    /** 近战命中实体时为主手（及副手中的同类武器）充能. */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        if (!player.m_9236_().f_46443_) {
            int hitCharges = ToastsWeaponsConfig.SHADOW_CLEAVER_HIT_CHARGES.get();
            int maxCharges = ToastsWeaponsConfig.SHADOW_CLEAVER_MAX_CHARGES.get();
            ItemStack mainHand = stack; // 玩家左键的武器 肯定在主手上
            ItemStack offhand = player.m_21206_();
            // The off-hand cleaver gets the same gain, and each hand is capped on its own. With 1
            // charge per hit and a maximum of 5, a main hand at 5 and an off hand at 2 end at 5
            // and 3.
            if (offhand.m_41720_() instanceof ShadowCleaverItem) {
                int newMainCharges = Math.min(getCharges(mainHand) + hitCharges, maxCharges);
                setCharges(mainHand, newMainCharges);
                int newOffhandCharges = Math.min(getCharges(offhand) + hitCharges, maxCharges);
                setCharges(offhand, newOffhandCharges); }
            else {
                int newCharges = Math.min(getCharges(mainHand) + hitCharges, maxCharges);
                setCharges(mainHand, newCharges); }}
        return false; /* 返回 false 让原版攻击逻辑继续执行 */
    }
    
    // ── 右键消耗充能投射匕首 ─────────────────────────────────────
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client side nothing changes; charges and projectiles are handled only when
        // f_46443_ is false.
        if (level.f_46443_) { return InteractionResultHolder.m_19098_(stack); }
        // Reads both hands rather than only the clicked stack, so a right-click with either hand
        // fires from every hand holding a charged cleaver, and each of those hands loses exactly
        // one charge.
        ItemStack mainHand = player.m_21205_();
        ItemStack offhand = player.m_21206_();
        boolean anyFired = false;
        if (mainHand.m_41720_() instanceof ShadowCleaverItem && getCharges(mainHand) > 0) {
            setCharges(mainHand, getCharges(mainHand) - 1);
            fireProjectile(level, player, mainHand, false);
            anyFired = true; }
        if (offhand.m_41720_() instanceof ShadowCleaverItem && getCharges(offhand) > 0) {
            setCharges(offhand, getCharges(offhand) - 1);
            fireProjectile(level, player, offhand, true);
            anyFired = true; }
        // With no charge in either hand, no cooldown is set and the same result as the client
        // branch is returned.
        if (!anyFired) { return InteractionResultHolder.m_19098_(stack); }
        double cooldownSeconds = ToastsWeaponsConfig.SHADOW_CLEAVER_PROJECTILE_COOLDOWN.get();
        // Converts seconds to ticks at 20 per second, truncating: 0.5 becomes 10 ticks and 0.04
        // becomes 0. The cooldown is keyed on this item, not on either stack.
        int cooldownTicks = (int)(cooldownSeconds * 20.0);
        player.m_36335_().m_41524_(this, cooldownTicks);
        return InteractionResultHolder.m_19096_(stack);
    }
    
    /** Spawn one ShadowCutterProjectileEntity.
      * {offhand=true} mirrors the spawn offset to the other side of the player. */
    private void fireProjectile(Level level, Player player, ItemStack source, boolean offhand) {
        // The cast relies on m_7203_ having already returned on the f_46443_ branch before calling
        // this.
        ServerLevel serverLevel = (ServerLevel)level;
        ShadowCutterProjectileEntity projectile = new ShadowCutterProjectileEntity(level, player);
        projectile.setItem(new ItemStack(toastsweapons.SHADOW_CUTTER.get()));
        // Records the stack that paid the charge, so main-hand and off-hand projectiles each
        // reference their own cleaver.
        projectile.setSourceWeapon(source);
        if (offhand) {
            // 将生成点的水平偏移镜像到玩家另一侧
            Vec3 pos = projectile.m_20182_();
            double dx = pos.f_82479_ - player.m_20185_();
            double dz = pos.f_82481_ - player.m_20189_();
            projectile.m_6034_(
                player.m_20185_() - dx,
                pos.f_82480_,
                player.m_20189_() - dz
            );
        }
        // Uses the same look vector and per-tick speed conversion as RainyDaysItem: yaw 0 with
        // pitch 0 points along +z, and a configured speed of 20.0 gives 1.0 block per tick.
        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z =  Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double speed = ToastsWeaponsConfig.SHADOW_CLEAVER_PROJECTILE_SPEED.get() / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);
        serverLevel.m_7967_(projectile);
    }
    
    // ── 充能存储在物品 NBT 中 ──
    public static int getCharges(ItemStack stack) {
        // A stack without NBT reports 0 charges, and no tag is created just to read.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        return tag.m_128451_(TAG_CHARGES);
    }
    
    /**
     * Stores the value unchanged. The shown callers cap it at the configured maximum and decrement
     * it only from above zero.
     */
    public static void setCharges(ItemStack stack, int charges) { stack.m_41784_().m_128405_(TAG_CHARGES, charges); }
    
    // ── 显示名与提示 ────────────────────────
    @Override
    public Component m_7626_(ItemStack stack) {
        // Literal copy of the parent name in a fixed colour.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(11141375)));
    }
    
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Charges are shown against the current config maximum, so after the maximum is lowered
        // the count can read above it until the next hit clamps it.
        int charges = getCharges(stack);
        tooltip.add(Component.m_237113_("近战命中敌人后充能武器，右键消耗充能投射匕首！")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(8388736))));
        tooltip.add(Component.m_237113_("充能: " + charges + "/" + ToastsWeaponsConfig.SHADOW_CLEAVER_MAX_CHARGES.get())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(8947848))));
        // Shadow Swallow 的附魔说明
        if (net.minecraft.world.item.enchantment.EnchantmentHelper.m_44843_(toastsweapons.SHADOW_SWALLOW.get(), stack) > 0) 
            tooltip.add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.shadow_swallow.tooltip").m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
    }
}
