package com.pridalio.toastsweapons.entity.client;

import net.minecraft.world.item.ItemStack;

/**
 * Projectile whose visual is a single carried item stack.
 */
public interface FeatherItemProjectile {
    /**
     * Renderers that find this stack empty draw only the base entity.
     */
    ItemStack getItem();
}
