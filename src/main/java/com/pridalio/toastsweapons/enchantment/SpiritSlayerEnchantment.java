/*
 * Defines a single-level enchantment for the main hand restricted to AnimaGreatswordItem and its
 * subclasses. A custom category created for this class gates which items can carry it.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.AnimaGreatswordItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class SpiritSlayerEnchantment extends Enchantment
{
    /**
     * The instanceof test rejects null and every unrelated item class.
     */
    public static final EnchantmentCategory ANIMA_GREATSWORD_CATEGORY = EnchantmentCategory.create("anima_greatsword", item -> item instanceof AnimaGreatswordItem);
    
    public SpiritSlayerEnchantment()
    {
        super(Rarity.VERY_RARE, ANIMA_GREATSWORD_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Hard-coded to 1 rather than read from configuration, so only one level exists.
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
