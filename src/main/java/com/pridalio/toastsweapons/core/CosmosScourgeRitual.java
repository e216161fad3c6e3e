/*
 * Counts, per player, the kills made while that player's technique marker reads cosmos_tear. On
 * the eleventh such kill it resets the count to zero, grants each criterion of the cosmos_scourge
 * advancement and may drop the item where the victim died. The count lives in a static map
 * separate from the marker and is not zeroed when the marker expires. Only resetTearKills,
 * clearPlayer or a completion zero it, so kills from separate marker periods add up unless a
 * caller resets the count.
 */
package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 宇宙鞭笞（Cosmos Scourge）的仪式：在 cosmos_tear 技法标记有效期内累计击杀超过 10 个即达成，
 * 授予进度并按 CoreRituals.shouldDrop 在最后一次击杀处掉落。
 */
public final class CosmosScourgeRitual {
    public static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "cores/cosmos_scourge");
    /** 计入本仪式的技法 id */
    public static final String TECHNIQUE_COSMOS_TEAR = "cosmos_tear";
    /** 需要超过的击杀数 */
    public static final int REQUIRED_KILLS = 10;

    /** 各玩家在技法标记下的累计击杀数 */
    private static final Map<UUID, Integer> TEAR_KILLS = new HashMap<>();

    private CosmosScourgeRitual() {}

    /** 把该玩家的累计击杀清零 */
    public static void resetTearKills(ServerPlayer player) {
        if (player == null) return;
        // This stores 0 rather than removing the entry, and merge handles either case the same way
        // on the next kill.
        TEAR_KILLS.put(player.m_20148_(), 0);
    }

    /** 玩家清理时清掉累计击杀与技法标记 */
    public static void clearPlayer(Player player) {
        if (player == null) return;
        TEAR_KILLS.remove(player.m_20148_());
        // The technique marker is cleared here as well, so one cleanup removes both parts of this
        // ritual's per-player state.
        CoreRituals.clearTechnique(player);
    }

    /** 玩家在 cosmos_tear 技法标记有效期内击杀时累计 */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) return;
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_) return;
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player)) return;
        if (victim == player) return;
        // techniqueOf returns null when no marker is set or it has expired, and calling equals on
        // the constant handles that null.
        if (!TECHNIQUE_COSMOS_TEAR.equals(CoreRituals.techniqueOf(player))) return;
        // 累计击杀 + 1
        int kills = TEAR_KILLS.merge(player.m_20148_(), 1, Integer::sum);
        if (kills <= REQUIRED_KILLS) return;
        // 达成后清零重新计数
        TEAR_KILLS.put(player.m_20148_(), 0);
        fulfil(player, victim.m_20182_());
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) return;
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) return;

        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }

        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) return;

        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25, dropPos.f_82481_,
                new ItemStack(toastsweapons.COSMOS_SCOURGE.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
