/*
 * Deals periodic anima damage to an entity carrying this effect. storePlayerOnEntity writes the
 * applier's UUID into the target's persistent data, and m_6742_ reads it back on each damage tick
 * to credit the hit. m_6584_ decides on which remaining-duration values m_6742_ runs. If the UUID
 * is never stored, damage still lands but credits no player.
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
 * Periodically deals anima damage to the target, attributed to the player who applied it
 * while that player is still present and alive.
 */
public class AnimaPollutingEffect extends MobEffect {

    /**
     * Each effect class uses its own key, so different effects on one entity keep separate
     * appliers.
     */
    private static final String PLAYER_TAG = "toastsweapons.anima_polluting_player";

    public AnimaPollutingEffect() {
        super(MobEffectCategory.NEUTRAL, 0x4A0080);
    }

    public static void storePlayerOnEntity(LivingEntity target, Player player) {
        // Overwrites any UUID stored earlier under this key, so the most recent applier is the one
        // credited.
        target.getPersistentData().m_128362_(PLAYER_TAG, player.m_20148_());
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Damage grows linearly with level: a configured 1.5 at amplifier 2 gives 1.5 × 3 = 4.5
        // per hit.
        float damageAmount = ToastsWeaponsConfig.ANIMAPOLLUTING_DAMAGE.get().floatValue() * (amplifier + 1);

        ResourceKey<DamageType> ANIMA_DAMAGE_KEY = ResourceKey.m_135785_(
                Registries.f_268580_,
                new ResourceLocation("toastsweapons:anima_damage")
        );

        Holder<DamageType> animaDamage = entity.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(ANIMA_DAMAGE_KEY);

        // The player lookup needs a ServerLevel. On any other level, or when the stored player is
        // absent or dead, control falls through to the uncredited hit at the end.
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            // 11 is the NBT tag type of an int array, which is how UUIDs are stored
            if (entity.getPersistentData().m_128425_(PLAYER_TAG, 11)) {
                UUID playerUUID = entity.getPersistentData().m_128342_(PLAYER_TAG);
                Player player = serverLevel.m_46003_(playerUUID);

                if (player != null && player.m_6084_()) {
                    entity.m_6469_(new DamageSource(animaDamage, player), damageAmount);
                    // Returning here keeps the target from also taking the uncredited hit below on
                    // the same tick.
                    return;
                }
            }
        }

        entity.m_6469_(new DamageSource(animaDamage), damageAmount);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        int interval = ToastsWeaponsConfig.ANIMAPOLLUTING_DAMAGE_INTERVAL.get();
        // The interval must be positive, since modulo by zero throws. With interval 20, durations
        // 60 and 40 fire and 59 does not.
        return duration % interval == 0;
    }
}
