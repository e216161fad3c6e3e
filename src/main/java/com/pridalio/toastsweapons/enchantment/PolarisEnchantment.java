/*
 * Defines a single-level enchantment for the main hand limited to StarryNightItem and its
 * subclasses. Unlike most of its siblings, it overrides only two base methods.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.StarryNightItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class PolarisEnchantment extends Enchantment
{
    /**
     * An instanceof test, so subclasses of StarryNightItem qualify too.
     */
    public static final EnchantmentCategory STARRY_NIGHT_CATEGORY = EnchantmentCategory.create("starry_night", item -> item instanceof StarryNightItem);
    
    public PolarisEnchantment()
    {
        super(Rarity.VERY_RARE, STARRY_NIGHT_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    @Override
    public int m_6586_()
    {
        return 1;
    }
    
    /**
     * m_6591_ and m_6592_ are not overridden here, so the base class answers for them.
     */
    @Override
    public boolean m_6594_() //isTradeable
    {
        return false;
    }
}
