/*
 * Deals periodic starry damage using the same config values and damage type as StarryLightEffect.
 * storePlayerOnEntity keeps the applier's UUID in the target's persistent data. When that player
 * is alive on the server, m_6742_ passes the credited hit to
 * EverstarRitual.runAsStarryNightDamage; otherwise it deals the hit uncredited. m_6584_ spaces
 * hits by the shared interval.
 */
package com.pridalio.toastsweapons.effect;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.EverstarRitual;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Periodically deals starry damage to the target, attributed to the player who applied it
 * while that player is still present and alive.
 */
public class StarryDarkEffect extends MobEffect {

    /**
     * Differs from StarryLightEffect's key, so the two effects track their appliers separately.
     */
    private static final String PLAYER_TAG = "toastsweapons.starry_dark_player";

    public StarryDarkEffect() {
        super(MobEffectCategory.NEUTRAL, 0xAA00FF);
    }

    public static void storePlayerOnEntity(LivingEntity target, Player player) {
        // Replaces any UUID stored earlier under this key.
        target.getPersistentData().m_128362_(PLAYER_TAG, player.m_20148_());
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Shared with StarryLightEffect, so changing this value changes both effects. A value of
        // 2.0 at amplifier 2 gives 6.0.
        float damageAmount = ToastsWeaponsConfig.STARRY_EFFECT_DAMAGE.get().floatValue() * (amplifier + 1);

        ResourceKey<DamageType> STARRY_DAMAGE_KEY = ResourceKey.m_135785_(
                Registries.f_268580_,
                new ResourceLocation("toastsweapons:starry_damage")
        );

        Holder<DamageType> starryDamage = entity.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(STARRY_DAMAGE_KEY);

        // Outside a ServerLevel, or without a stored live player, control reaches the uncredited
        // hit at the end.
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            if (entity.getPersistentData().m_128425_(PLAYER_TAG, 11)) {
                UUID playerUUID = entity.getPersistentData().m_128342_(PLAYER_TAG);
                Player player = serverLevel.m_46003_(playerUUID);

                if (player != null && player.m_6084_()) {
                    // The credited damage call is handed over as a lambda rather than run
                    // directly. The uncredited fallback does not go through this wrapper.
                    EverstarRitual.runAsStarryNightDamage(() ->
                            entity.m_6469_(new DamageSource(starryDamage, player), damageAmount)
                    );
                    // Returning keeps the target from taking a second, uncredited hit this tick.
                    return;
                }
            }
        }

        entity.m_6469_(new DamageSource(starryDamage), damageAmount);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        int interval = ToastsWeaponsConfig.STARRY_EFFECT_DAMAGE_INTERVAL.get();
        // The shared interval must be positive. With 20, damage fires at durations 200, 180 and so
        // on.
        return duration % interval == 0;
    }
}
