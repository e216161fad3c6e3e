/*
 * Beneficial effect whose only behaviour is one attack speed modifier, with its amount read from
 * config.
 */
package com.pridalio.toastsweapons.effect;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Boosts attack speed by the configured multiplier.
 */
public class BalanceEffect extends MobEffect {

    /**
     * Parsed into the same UUID on every call, so each application produces a modifier with an
     * identical id.
     */
    private static final String ATTACK_SPEED_UUID = "a1b2c3d4-e5f6-7890-abcd-ef1234567890";

    public BalanceEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFD700);
    }

    @Override
    public Map<Attribute, AttributeModifier> m_19485_() {
        // Rebuilt on each call, so a changed config value is picked up. With MULTIPLY_TOTAL, a
        // boost of 0.5 multiplies attack speed by 1.5.
        return Map.of(
                Attributes.f_22283_,
                new AttributeModifier(
                        UUID.fromString(ATTACK_SPEED_UUID),
                        this.m_19481_(),
                        ToastsWeaponsConfig.SUNBLAZE_BALANCE_ATTACK_SPEED_BOOST.get(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                )
        );
    }
}
