/*
 * Defines a main-hand enchantment for any SwordItem. It has a config-driven top level, a cost
 * window that grows with level, and one refused pairing. m_6175_ is built on m_6183_, so changing
 * the lower formula moves both bounds.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class CalamityImpendingEnchantment extends Enchantment
{
    /**
     * Matches SwordItem and all its subclasses through instanceof, so this covers every sword
     * rather than one mod item.
     */
    public static final EnchantmentCategory SWORD_CATEGORY = EnchantmentCategory.create("calamity_sword", item -> item instanceof SwordItem);
    
    public CalamityImpendingEnchantment()
    {
        super(Rarity.VERY_RARE, SWORD_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    @Override
    public int m_6586_()
    {
        return ToastsWeaponsConfig.CALAMITY_IMPENDING_MAX_LEVEL.get();
    }
    
    /**
     * Linear in level with a step of 9: level 1 gives 15, level 2 gives 24, level 3 gives 33.
     */
    @Override
    public int m_6183_(int level) //getMinCost
    {
        return 15 + (level - 1) * 9;
    }
    
    /**
     * Always sits 50 above the m_6183_ result, so level 2 gives 24 + 50 = 74.
     */
    @Override
    public int m_6175_(int level) //getMaxCost
    {
        return this.m_6183_(level) + 50;
    }
    
    @Override
    public boolean m_6591_() //isTresureEnchantment
    {
        return false;
    }
    
    @Override
    public boolean m_6594_() //isTradeable
    {
        return false;
    }
    
    @Override
    public boolean m_6592_() //isDiscoverable
    {
        return true;
    }
    
    @Override
    public boolean m_5975_(Enchantment other) //checkCompatibility
    {
        // Refuses Enchantments.f_44977_, then defers to the base class check.
        if(other == Enchantments.f_44977_) return false;
        return super.m_5975_(other);
    }
}
