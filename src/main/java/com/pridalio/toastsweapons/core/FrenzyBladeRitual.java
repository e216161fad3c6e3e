/*
 * Applies the everstar tracking to the Mad Axe. Per player, it records targets of one entity type
 * that the player hurt without the Mad Axe, and grants frenzy_blade when the player kills an
 * unrecorded target with it. A hit counts as Mad Axe when made inside runAsMadAxeHit or with
 * MAD_AXE in the main hand. onLivingHurt writes VIOLATED, onLivingDeath removes the player's entry
 * before deciding, and fulfil awards all criteria and may drop FRENZY_BLADE.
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
 * ⚜ {@code frenzy_blade_ritual} ❍ 凋零全程只受狂斧伤害，并由狂斧击杀 ⚜
 */
public final class FrenzyBladeRitual {

    public static final ResourceLocation ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("toastsweapons",
            "cores/frenzy_blade");

    /** 玩家 UUID -> 被该玩家用非狂斧伤害过的凋零 UUID */
    private static final Map<UUID, Set<UUID>> VIOLATED = new HashMap<>();

    /** 狂斧伤害的入口深度；可重入 */
    private static int madAxeHitDepth;

    private FrenzyBladeRitual() {
    }

    /** 在狂斧伤害的上下文中执行 hurtCall。 */
    public static void runAsMadAxeHit(Runnable hurtCall) {
        // Nested wrapped hits keep the depth positive until the outermost one returns, and finally
        // restores it when an exception is thrown.
        madAxeHitDepth++;
        try {
            hurtCall.run();
        } finally {
            madAxeHitDepth--;
        }
    }

    /** 伤害在狂斧调用中发出，或玩家主手拿着狂斧。 */
    private static boolean fromMadAxe(ServerPlayer player) {
        // Either condition is enough, so a plain main-hand swing counts without any wrapper.
        return madAxeHitDepth > 0 || player.m_21205_().m_150930_(toastsweapons.MAD_AXE.get());
    }

    /** 清掉该玩家的污点记录。 */
    public static void clearPlayer(Player player) {
        if (player == null) {
            return;
        }
        // Drops all recorded targets for this player.
        VIOLATED.remove(player.m_20148_());
    }

    /** 玩家用狂斧以外的方式伤到凋零时，记下这只凋零。 */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!CoreRituals.enabled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_ || victim.m_6095_() != EntityType.f_20496_) {
            return;
        }
        DamageSource source = event.getSource();
        // Hits with no server player as the source never mark a target.
        if (!(source.m_7639_() instanceof ServerPlayer player) || victim == player) {
            return;
        }
        if (fromMadAxe(player)) {
            return;
        }
        // computeIfAbsent creates the set on the first foreign hit, and add is false for a target
        // already marked, so each target is logged once per entry.
        if (VIOLATED.computeIfAbsent(player.m_20148_(), k -> new HashSet<>()).add(victim.m_20148_())) {
            LogUtils.getLogger().debug("[ToastsWeapons] frenzy_blade_ritual 记污点 玩家={} 凋零={}（这只凋零的挑战作废）",
                    player.m_36316_().getName(), victim.m_20148_());
        }
    }

    /** 先取出并清除该玩家的记录；被记过污点的凋零不算，且击杀必须来自狂斧。 */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_ || victim.m_6095_() != EntityType.f_20496_) {
            return;
        }
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player)) {
            return;
        }
        // Because the entry is removed here, the whole record for this player is spent on the
        // first death of this type credited to them, whether or not it earns the award. Example:
        // VIOLATED holds {p: {A, B}} and A dies to p's Mad Axe; A is found, nothing is granted,
        // and B's mark is gone too.
        Set<UUID> violated = VIOLATED.remove(player.m_20148_());
        if (violated != null && violated.contains(victim.m_20148_())) {
            return;
        }
        // The killing hit must also satisfy fromMadAxe, so an unmarked target killed by another
        // weapon earns nothing.
        if (!fromMadAxe(player)) {
            return;
        }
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
        // This must come before the award loop, or shouldDrop would always see the advancement as
        // already obtained.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) {
            return;
        }
        // The drop is spawned 0.25 above where the target died.
        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25,
                dropPos.f_82481_, new ItemStack(toastsweapons.FRENZY_BLADE.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
