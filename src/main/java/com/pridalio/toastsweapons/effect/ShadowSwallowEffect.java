/*
 * Beneficial effect for which m_6584_ returns false at every duration, so m_6742_ is never
 * triggered by duration.
 */
package com.pridalio.toastsweapons.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ShadowSwallowEffect extends MobEffect {

    public ShadowSwallowEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xAA00FF);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Never ticks
        return false;
    }
}
