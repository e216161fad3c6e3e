/*
 * Defines an enchantment for the main hand that only HeavensVaultItem, or a subclass of it, can
 * take. Its top level is not fixed in code but read from configuration.
 */
package com.pridalio.toastsweapons.enchantment;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.item.HeavensVaultItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class AriaEnchantment extends Enchantment
{
    /**
     * The predicate is an instanceof test, so null and every other item class fail it, while
     * subclasses pass.
     */
    public static final EnchantmentCategory HEAVENS_VAULT_CATEGORY = EnchantmentCategory.create("heavens_vault", item -> item instanceof HeavensVaultItem);
    
    public AriaEnchantment()
    {
        super(Rarity.RARE, HEAVENS_VAULT_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
    }
    
    /**
     * Reads the config value on every call; nothing is cached here, so the returned level follows
     * whatever the config holds at call time.
     */
    @Override
    public int m_6586_()
    {
        return ToastsWeaponsConfig.HEAVENS_VAULT_ARIA_MAX_LEVEL.get();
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
