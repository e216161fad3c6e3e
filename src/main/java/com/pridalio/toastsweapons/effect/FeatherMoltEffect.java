/*
 * Plain effect with no behaviour of its own; the caller chooses its category and colour.
 */
package com.pridalio.toastsweapons.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class FeatherMoltEffect extends MobEffect {

    public FeatherMoltEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
