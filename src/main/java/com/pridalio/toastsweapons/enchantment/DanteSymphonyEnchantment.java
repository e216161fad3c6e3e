/*
 * Defines a single-level enchantment for the main hand, limited to BleedingHellfireItem and its
 * subclasses. A custom category's predicate decides which items accept it.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.BleedingHellfireItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class DanteSymphonyEnchantment extends Enchantment
{
    /**
     * Built when the class loads, so it already exists when the constructor hands it to the
     * superclass.
     */
    public static final EnchantmentCategory BLEEDING_HELLFIRE_CATEGORY = EnchantmentCategory.create("bleeding_hellfire", item -> item instanceof BleedingHellfireItem);
    
    public DanteSymphonyEnchantment()
    {
        super(Rarity.VERY_RARE, BLEEDING_HELLFIRE_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Fixed at 1 instead of being read from config, so this value cannot be raised without
     * changing code.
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
