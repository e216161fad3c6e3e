package com.pridalio.toastsweapons.item;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The weapons' tiers. Damage and attack speed come from the config through each item's attribute
 * modifiers, so the tiers add no attack damage; they give the netherite-level mining level and
 * enchantability, and the durability an item gets when its properties set none.
 */
public final class ModTiers {
    public static final Tier MAD_AXE_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier SUNBLAZE_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier SHADOW_CLEAVER_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier ANIMA_GREATSWORD_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier FEATHER_SHARDS_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier EXCALIBUR_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier BLEEDING_HELLFIRE_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier HEAVENS_VAULT_TIER = new ModTier(2048, 9.0F, 4);
    public static final Tier STARRY_NIGHT_TIER = new ModTier(2048, 9.0F, 4);
    // 0 uses: these three set no durability and are never damaged (isDamageable is false).
    public static final Tier COSMOS_ARK_TIER = new ModTier(0, 9.0F, 4);
    public static final Tier LEVIATHAN_TIER = new ModTier(0, 9.0F, 4);
    public static final Tier CALAMITOUS_COLLAPSE_TIER = new ModTier(0, 9.0F, 4);
    // Sorted after netherite (toastsweapons.java), so one mining level above it.
    public static final Tier ADAM_SMASHER_TIER = new ModTier(4096, 12.0F, 5);

    private ModTiers() {}

    private static final class ModTier implements Tier {
        private final int uses;
        private final float speed;
        private final int level;

        ModTier(int uses, float speed, int level) {
            this.uses = uses;
            this.speed = speed;
            this.level = level;
        }

        @Override public int m_6609_() { return uses; }
        @Override public float m_6624_() { return speed; }
        @Override public float m_6631_() { return 0.0F; }
        @Override public int m_6604_() { return level; }
        @Override public int m_6601_() { return 15; }
        // No repair material is named for these weapons, so the anvil repairs none of them.
        @Override public Ingredient m_6282_() { return Ingredient.f_43901_; }
    }
}
