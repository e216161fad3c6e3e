/*
 * Deals periodic shadow damage to an entity carrying this effect. storePlayerOnEntity records the
 * applier's UUID in the target's persistent data. m_6742_ resolves it on the server to credit each
 * hit, or deals an uncredited hit if it cannot. m_6584_ limits damage to remaining durations that
 * divide evenly by the configured interval.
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
 * Periodically deals shadow damage to the target, attributed to the player who applied it
 * while that player is still present and alive.
 */
public class ShadowRottingEffect extends MobEffect {

    /**
     * Kept per effect, so this UUID does not clash with the other effects' stored appliers.
     */
    private static final String PLAYER_TAG = "toastsweapons.shadow_rotting_player";

    public ShadowRottingEffect() {
        super(MobEffectCategory.NEUTRAL, 0x4A0080);
    }

    public static void storePlayerOnEntity(LivingEntity target, Player player) {
        // The latest call wins, because it overwrites the stored UUID.
        target.getPersistentData().m_128362_(PLAYER_TAG, player.m_20148_());
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // For example, a configured 3.0 at amplifier 1 deals 6.0 per hit.
        float damageAmount = ToastsWeaponsConfig.SHADOW_ROTTING_DAMAGE.get().floatValue() * (amplifier + 1);

        // The location is parsed with m_135822_, using ':' to split namespace from path, rather
        // than through the constructor the other effects use.
        ResourceKey<DamageType> SHADOW_ROTTING_KEY = ResourceKey.m_135785_(
                Registries.f_268580_,
                ResourceLocation.m_135822_("toastsweapons:shadow_damage", ':')
        );
        Holder<DamageType> shadowRotting = entity.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(SHADOW_ROTTING_KEY);

        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            // Tag type 11 is an int array, the form in which UUIDs are stored.
            if (entity.getPersistentData().m_128425_(PLAYER_TAG, 11)) {
                UUID playerUUID = entity.getPersistentData().m_128342_(PLAYER_TAG);
                Player player = serverLevel.m_46003_(playerUUID);

                if (player != null && player.m_6084_()) {
                    entity.m_6469_(new DamageSource(shadowRotting, player), damageAmount);
                    // Stops the uncredited hit below from also applying this tick.
                    return;
                }
            }
        }

        entity.m_6469_(new DamageSource(shadowRotting), damageAmount);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        int interval = ToastsWeaponsConfig.SHADOW_ROTTING_INTERVAL.get();
        // Uses its own interval setting. A zero value would make the modulo throw.
        return duration % interval == 0;
    }
}
