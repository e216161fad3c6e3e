/*
 * Defines a single-level enchantment for the main hand shared by four item classes, joined in one
 * category predicate. Like Polaris, it leaves m_6591_ and m_6592_ to the base class.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.item.BrokenSunblazeItem;
import com.pridalio.toastsweapons.item.SunblazeBalanceItem;
import com.pridalio.toastsweapons.item.SunblazeItem;
import com.pridalio.toastsweapons.item.SunblazeLonginusItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class RainEnchantment extends Enchantment
{
    /**
     * Passes if any one of the four instanceof tests holds; adding another eligible item means
     * adding another clause here.
     */
    public static final EnchantmentCategory RAIN_CATEGORY = EnchantmentCategory.create("rain", item -> item instanceof BrokenSunblazeItem || item instanceof SunblazeItem || item instanceof SunblazeLonginusItem || item instanceof SunblazeBalanceItem);
    
    public RainEnchantment()
    {
        super(Rarity.VERY_RARE, RAIN_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Fixed at 1, so the enchantment has no higher levels.
     */
    @Override
    public int m_6586_()
    {
        return 1;
    }
    
    @Override
    public boolean m_6594_() //isTradeable
    {
        return false;
    }
}
