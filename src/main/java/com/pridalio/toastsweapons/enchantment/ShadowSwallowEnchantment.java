/*
 * Defines a single-level enchantment for the main hand that only ShadowCleaverItem and its
 * subclasses accept. A dedicated category predicate decides which items are eligible.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.ShadowCleaverItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ShadowSwallowEnchantment extends Enchantment
{
    /**
     * Built once at class load, before the constructor passes it up to the superclass.
     */
    public static final EnchantmentCategory SHADOW_CLEAVER_CATEGORY = EnchantmentCategory.create("shadow_cleaver", item -> item instanceof ShadowCleaverItem);
    
    public ShadowSwallowEnchantment()
    {
        super(Rarity.VERY_RARE, SHADOW_CLEAVER_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Constant 1, unlike the config-driven top levels of Aria and Calamity Impending.
     */
    @Override
    public int m_6586_()
    {
        return 1;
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
}
