/*
 * Records, per player, which targets of one entity type that player damaged by anything other than
 * Starry Night. It grants the everstar advancement when the player kills such a target with Starry
 * Night and that target was never recorded. Damage counts as Starry Night when it runs inside
 * runAsStarryNightDamage or when the player's main-hand stack matches STARRY_NIGHT. onLivingHurt
 * fills VIOLATED, onLivingDeath consumes the player's whole entry, and clearPlayer drops it from
 * outside.
 */
package com.pridalio.toastsweapons.core;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * ⚜ {@code everstar_ritual} ❍ 末影龙全程只受群星之夜伤害，并由群星之夜击杀 ⚜
 */
public final class EverstarRitual {

    public static final ResourceLocation ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("toastsweapons",
            "cores/everstar");

    /** 玩家 UUID -> 被该玩家用非群星之夜伤害过的末影龙 UUID */
    private static final Map<UUID, Set<UUID>> VIOLATED = new HashMap<>();

    /** 群星之夜伤害的入口深度；可重入 */
    private static int starryHitDepth;

    private EverstarRitual() {
    }

    /** 在群星之夜伤害的上下文中执行 hurtCall。 */
    public static void runAsStarryNightDamage(Runnable hurtCall) {
        // The depth counter keeps isInsideStarryNightDamage true through nested wrapped calls
        // until the outermost one returns, and finally keeps it balanced if hurtCall throws.
        starryHitDepth++;
        try {
            hurtCall.run();
        } finally {
            starryHitDepth--;
        }
    }

    /** 当前是否处于群星之夜伤害调用中。 */
    public static boolean isInsideStarryNightDamage() {
        return starryHitDepth > 0;
    }

    /** 伤害在群星之夜调用中发出，或玩家主手拿着群星之夜。 */
    private static boolean fromStarryNight(ServerPlayer player) {
        // Because of the main-hand test, an ordinary swing with the item counts even when no
        // wrapper is active.
        return starryHitDepth > 0 || player.m_21205_().m_150930_(toastsweapons.STARRY_NIGHT.get());
    }

    /** 清掉该玩家的污点记录。 */
    public static void clearPlayer(Player player) {
        if (player == null) {
            return;
        }
        // This removes every recorded target for the player at once, not a single one.
        VIOLATED.remove(player.m_20148_());
    }

    /** 玩家用群星之夜以外的方式伤到末影龙时，记下这条龙。 */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!CoreRituals.enabled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_ || victim.m_6095_() != EntityType.f_20565_) {
            return;
        }
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player) || victim == player) {
            return;
        }
        if (fromStarryNight(player)) {
            return;
        }
        // add returns false for a target that is already recorded, so only the first foreign hit
        // on each target is logged; two non-Starry hits on target A leave {A} and one log line.
        if (VIOLATED.computeIfAbsent(player.m_20148_(), k -> new HashSet<>()).add(victim.m_20148_())) {
            LogUtils.getLogger().debug("[ToastsWeapons] everstar_ritual 记污点 玩家={} 末影龙={}（这条龙的挑战作废）",
                    player.m_36316_().getName(), victim.m_20148_());
        }
    }

    /** 先取出并清除该玩家的记录；被记过污点的龙不算，且击杀必须来自群星之夜。 */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_ || victim.m_6095_() != EntityType.f_20565_) {
            return;
        }
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        // The entry is removed before the checks below, so any death of this type credited to the
        // player wipes all of that player's records, even if this kill then fails. Example: the
        // player hurt A with another weapon, so VIOLATED holds {A}; when A dies to Starry Night,
        // contains(A) is true, nothing is awarded, and the entry is already gone.
        Set<UUID> violated = VIOLATED.remove(player.m_20148_());
        if (violated != null && violated.contains(victim.m_20148_())) {
            return;
        }
        // This is checked at death time: the killing blow must itself count as Starry Night by the
        // rule in fromStarryNight.
        if (!fromStarryNight(player)) {
            return;
        }
        LogUtils.getLogger().debug("[ToastsWeapons] everstar_ritual 达成 玩家={} 全程只用群星之夜击杀末影龙", player.m_36316_().getName());
        fulfil(player, victim.m_20182_());
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) {
            return;
        }
        // Captured before the criteria loop so shouldDrop sees the state before this award; after
        // the loop the advancement would read as obtained.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) {
            return;
        }
        // The drop appears 0.25 above the victim's position.
        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25,
                dropPos.f_82481_, new ItemStack(toastsweapons.EVERSTAR.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
