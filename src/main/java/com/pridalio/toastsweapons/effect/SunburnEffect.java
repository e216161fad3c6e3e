/*
 * Plain neutral effect with a fixed colour and no overridden behaviour.
 */
package com.pridalio.toastsweapons.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SunburnEffect extends MobEffect {

    public SunburnEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFA500);
    }
}
