/*
 * Defines a single-level enchantment for the main hand, restricted to AdamSmasherItem and its
 * subclasses. Eligibility comes from a category created just for it.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.AdamSmasherItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class GutsEnchantment extends Enchantment
{
    /**
     * Static, so the category is created once when the class loads and is shared by every
     * instance.
     */
    public static final EnchantmentCategory ADAM_SMASHER_CATEGORY = EnchantmentCategory.create("adam_smasher", item -> item instanceof AdamSmasherItem);
    
    public GutsEnchantment()
    {
        super(Rarity.VERY_RARE, ADAM_SMASHER_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Returns a constant 1 rather than a config value.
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
