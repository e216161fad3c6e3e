/*
 * Deals periodic heaven damage using the modest config values. The applier's UUID, saved by
 * storePlayerOnEntity into the target's persistent data, is resolved on the server each damage
 * tick to credit the hit. m_6584_ gates those ticks by interval. The damage type is the same as
 * HeavensAblutionEffect's; only the config values, key and colour differ.
 */
package com.pridalio.toastsweapons.effect;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;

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
 * Periodically deals heaven damage to the target, attributed to the player who applied it
 * while that player is still present and alive.
 */
public class ModestEffect extends MobEffect {

    /**
     * Distinct from the ablution key, so both effects can be on one entity with different
     * appliers.
     */
    private static final String PLAYER_TAG = "toastsweapons.modest_player";

    public ModestEffect() {
        super(MobEffectCategory.NEUTRAL, 0xCCCCCC);
    }

    public static void storePlayerOnEntity(LivingEntity target, Player player) {
        // Overwrites any earlier UUID under this key.
        target.getPersistentData().m_128362_(PLAYER_TAG, player.m_20148_());
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Worked value: a config damage of 0.5 at amplifier 1 gives 0.5 × 2 = 1.0 per hit.
        float damageAmount = ToastsWeaponsConfig.HEAVENS_KNIFE_MODEST_DAMAGE.get().floatValue() * (amplifier + 1);

        ResourceKey<DamageType> HEAVEN_DAMAGE_KEY = ResourceKey.m_135785_(
                Registries.f_268580_,
                new ResourceLocation("toastsweapons:heaven_damage")
        );

        Holder<DamageType> heavenDamage = entity.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(HEAVEN_DAMAGE_KEY);

        // Client-side levels, a missing tag, or a player who is offline or dead all end at the
        // uncredited hit after this block.
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            if (entity.getPersistentData().m_128425_(PLAYER_TAG, 11)) {
                UUID playerUUID = entity.getPersistentData().m_128342_(PLAYER_TAG);
                Player player = serverLevel.m_46003_(playerUUID);

                if (player != null && player.m_6084_()) {
                    entity.m_6469_(new DamageSource(heavenDamage, player), damageAmount);
                    // Prevents a second, uncredited hit on the same tick.
                    return;
                }
            }
        }

        entity.m_6469_(new DamageSource(heavenDamage), damageAmount);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        int interval = ToastsWeaponsConfig.HEAVENS_KNIFE_MODEST_DAMAGE_INTERVAL.get();
        // Requires a positive interval. Durations that are not multiples of it, e.g. 13 with
        // interval 5, deal nothing.
        return duration % interval == 0;
    }
}
