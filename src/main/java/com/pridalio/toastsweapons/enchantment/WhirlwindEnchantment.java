/*
 * Defines a single-level enchantment for the main hand limited to MadAxeItem and its subclasses.
 * It is constructed with RARE rather than the VERY_RARE used by most siblings.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.MadAxeItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class WhirlwindEnchantment extends Enchantment
{
    /**
     * Static and created at class load, so every instance shares this one category.
     */
    public static final EnchantmentCategory MAD_AXE_CATEGORY = EnchantmentCategory.create("mad_axe", item -> item instanceof MadAxeItem);
    
    public WhirlwindEnchantment()
    {
        super(Rarity.RARE, MAD_AXE_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Always 1; no config entry is consulted.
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
