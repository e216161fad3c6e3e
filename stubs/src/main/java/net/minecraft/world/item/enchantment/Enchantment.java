// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    private final EnchantmentCategory category;
    final EquipmentSlot[] slots;

    /**
     * The rarity argument is dropped; the game keeps it and returns it from a getter.
     */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.category = category;
        this.slots = slots;
    }

    public int m_6586_() { return 1; }

    public int m_6183_(int level) { return 1 + level * 10; }

    public int m_6175_(int level) { return m_6183_(level) + 5; }

    public float m_7335_(int level, MobType mobType) { return 0.0F; }

    public boolean m_5975_(Enchantment other) { return this != other; }

    public boolean m_6081_(ItemStack stack) { return category.m_7454_(stack.m_41720_()); }

    public boolean m_6591_() { return false; }

    public boolean m_6594_() { return true; }

    public boolean m_6592_() { return true; }

    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }
}
