/*
 * Deals periodic hellfire damage, crediting the applying player and, when recorded, a specific
 * kunai. Two static stores write into the target's persistent data: the player's UUID and a
 * {volleyId, kunaiId} pair. On each damage tick, m_6742_ resolves the player on the server. If
 * that player is alive, the hit is handed to HellTearsRitual.runAsKunaiHit when the pair is
 * present, or dealt directly otherwise. If not, an uncredited hit is dealt.
 */
package com.pridalio.toastsweapons.effect;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.HellTearsRitual;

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
 * Periodically deals hellfire damage to the target. When the applying kunai is known,
 * the damage is run as a hit of that kunai so it can be attributed to it.
 */
public class HellfireBurningEffect extends MobEffect {

    private static final String PLAYER_TAG = "toastsweapons.hellfire_burning_player";
    /**
     * Read only after the player tag resolves to a live player, so a kunai pair on its own never
     * credits anyone.
     */
    private static final String KUNAI_TAG = "toastsweapons.hellfire_kunai";

    public HellfireBurningEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFF4500);
    }

    public static void storePlayerOnEntity(LivingEntity target, Player player) {
        // Stored separately from the kunai pair, so either can be set without the other.
        target.getPersistentData().m_128362_(PLAYER_TAG, player.m_20148_());
    }

    public static void storeKunaiAttribution(LivingEntity target, int volleyId, int kunaiId) {
        // Replaces any earlier pair, so only the most recently recorded kunai is remembered.
        target.getPersistentData().m_128385_(KUNAI_TAG, new int[]{volleyId, kunaiId});
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // For example, a config value of 1.0 at amplifier 3 gives 4.0 per hit.
        float damageAmount = ToastsWeaponsConfig.HELLFIREBURNING_DAMAGE.get().floatValue() * (amplifier + 1);

        ResourceKey<DamageType> FIRE_DAMAGE_KEY = ResourceKey.m_135785_(
                Registries.f_268580_,
                new ResourceLocation("toastsweapons:hellfire_damage")
        );

        Holder<DamageType> fireDamage = entity.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(FIRE_DAMAGE_KEY);

        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            if (entity.getPersistentData().m_128425_(PLAYER_TAG, 11)) {
                UUID playerUUID = entity.getPersistentData().m_128342_(PLAYER_TAG);
                Player player = serverLevel.m_46003_(playerUUID);

                if (player != null && player.m_6084_()) {
                    // Holds {volleyId, kunaiId}, or is empty when no kunai was recorded
                    int[] kunai = entity.getPersistentData().m_128465_(KUNAI_TAG);
                    // Any length other than two, including the empty array, skips the kunai path
                    // but still credits the player.
                    if (kunai.length == 2) {
                        // The damage call is passed as a lambda together with the stored volley
                        // and kunai ids, rather than being invoked here.
                        HellTearsRitual.runAsKunaiHit(kunai[0], kunai[1], () ->
                                entity.m_6469_(new DamageSource(fireDamage, player), damageAmount));
                    } else {
                        entity.m_6469_(new DamageSource(fireDamage, player), damageAmount);
                    }
                    // Both branches return, so the uncredited hit below runs only when no live
                    // player was found.
                    return;
                }
            }
        }

        entity.m_6469_(new DamageSource(fireDamage), damageAmount);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        int interval = ToastsWeaponsConfig.HELLFIREBURNING_DAMAGE_INTERVAL.get();
        // The interval must be above zero. With interval 40, damage fires at remaining durations
        // 120, 80 and 40.
        return duration % interval == 0;
    }
}
