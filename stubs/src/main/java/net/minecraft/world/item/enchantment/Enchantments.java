// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla enchantments the mod names; each registers itself under minecraft:<name> when this class loads. */
public class Enchantments {
    private static final EquipmentSlot[] MAINHAND = {EquipmentSlot.MAINHAND};
    private static final EnchantmentCategory WEAPON = EnchantmentCategory.create("weapon", i -> i instanceof SwordItem);
    private static final EnchantmentCategory MELEE = EnchantmentCategory.create("melee", i -> i instanceof SwordItem || i instanceof AxeItem);
    /**
     * Vanilla's digger category takes every digger tool, shovels and hoes included, but here only
     * pickaxes and axes qualify.
     */
    private static final EnchantmentCategory DIGGER = EnchantmentCategory.create("digger", i -> i instanceof PickaxeItem || i instanceof AxeItem);

    public static final Enchantment f_44977_ = register("sharpness", 5, Enchantment.Rarity.COMMON, MELEE, 0.5F, 0.5F);
    public static final Enchantment f_44978_ = register("smite", 5, Enchantment.Rarity.UNCOMMON, MELEE, 0, 0);
    public static final Enchantment f_44980_ = register("knockback", 2, Enchantment.Rarity.UNCOMMON, WEAPON, 0, 0);
    public static final Enchantment f_44981_ = register("fire_aspect", 2, Enchantment.Rarity.RARE, WEAPON, 0, 0);
    public static final Enchantment f_44983_ = register("sweeping", 3, Enchantment.Rarity.RARE, WEAPON, 0, 0);
    public static final Enchantment f_44984_ = register("efficiency", 5, Enchantment.Rarity.COMMON, DIGGER, 0, 0);

    /** Damage bonus for any mob: base + perLevel * level (sharpness 0.5 + 0.5/level); smite's undead bonus is not modelled. */
    private static Enchantment register(String name, int maxLevel, Enchantment.Rarity rarity, EnchantmentCategory category, float base, float perLevel) {
        Enchantment e = new Enchantment(rarity, category, MAINHAND) {
            @Override public int m_6586_() { return maxLevel; }
            @Override public float m_7335_(int level, MobType mobType) { return level > 0 && perLevel > 0 ? base + perLevel * level : 0.0F; }
        };
        ForgeRegistries.ENCHANTMENTS.register(ResourceLocation.m_135820_("minecraft:" + name), e);
        return e;
    }
}
