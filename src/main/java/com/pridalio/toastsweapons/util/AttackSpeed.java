package com.pridalio.toastsweapons.util;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class AttackSpeed
{
    private AttackSpeed() {}

    /** Actual value, clamped to the configured cap when the cap is enabled. */
    public static double capped(Player player)
    {
        // A negative attribute value is floored at 0 before any cap applies.
        double actual = Math.max(0.0D, player.m_21133_(Attributes.f_22283_));
        double cap = ToastsWeaponsConfig.ATTACK_SPEED_RATIO_CAP.get();
        // A cap of 0 or less disables capping. For example, 5.0 with a cap of 4.0 gives 4.0.
        return cap > 0.0D ? Math.min(actual, cap) : actual;
    }
}
