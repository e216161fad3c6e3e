package com.pridalio.toastsweapons.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * This is a harmful effect with a fixed color and no overridden behavior.
 */
public class RainErosionEffect extends MobEffect {

    public RainErosionEffect() {
        super(MobEffectCategory.HARMFUL, 0x87CEEB);
    }
}
