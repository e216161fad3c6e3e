/*
 * Counts mob deaths that happen inside a slam hit. Callers wrap each slam damage call in
 * runAsSlamDamage with a slam id, which sets static depth and id fields that the death listener
 * reads. Each player keeps one record holding the current slam's id and its distinct victim UUIDs,
 * and a different id replaces that record. Reaching eleven victims grants each criterion of the
 * cyberware advancement and may drop the item at the last victim. The depth and id fields are
 * shared by all players, so a death is counted under whatever slam id is active when it fires.
 */
package com.pridalio.toastsweapons.core;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Cyberware 的仪式：一次砸击中砸死至少 11 只怪物即达成，
 * 授予进度并按 CoreRituals.shouldDrop 在最后一次击杀处掉落。
 */
public final class CyberwareRitual {
    public static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "cores/cyberware");
    public static final int REQUIRED_KILLS = 11;

    /** 一次砸击的 id 及其砸死的实体 */
    private static final class Slam {
        int id;
        final Set<UUID> killed = new HashSet<>();
    }

    private static final Map<UUID, Slam> SLAMS = new HashMap<>();

    /** 砸击伤害调用的嵌套深度与当前砸击 id */
    private static int slamHitDepth;
    /**
     * This is -1 outside any slam, and it is only read while the depth is above zero.
     */
    private static int currentSlamId = -1;

    private CyberwareRitual() {}

    /**
     * 以砸击伤害的身份执行 hurtCall：期间发生的死亡计入 slamId 这次砸击；支持嵌套，结束后恢复之前的状态。
     */
    public static boolean runAsSlamDamage(int slamId, BooleanSupplier hurtCall) {
        // The previous depth and id are saved and then restored in finally, so an exception or a
        // nested call leaves the outer state intact. Example: inside slam 5, a nested call with id
        // 7 counts deaths to slam 7, and after it returns, deaths count to slam 5 again.
        int prevDepth = slamHitDepth;
        int prevSlam = currentSlamId;
        slamHitDepth = prevDepth + 1;
        currentSlamId = slamId;
        try {
            return hurtCall.getAsBoolean();
        } finally {
            slamHitDepth = prevDepth;
            currentSlamId = prevSlam;
        }
    }

    /** 玩家清理时清掉砸击记录 */
    public static void clearPlayer(Player player) {
        if (player == null) return;
        SLAMS.remove(player.m_20148_());
    }

    /** 统计砸击伤害期间玩家砸死的怪物 */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!CoreRituals.enabled()) return;
        // 只统计砸击伤害期间的死亡
        if (slamHitDepth <= 0) return;
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.m_9236_().f_46443_) return;
        // 只统计 Mob
        if (!(victim instanceof Mob)) return;
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer player)) return;
        if (victim == player) return;

        Slam slam = SLAMS.get(player.m_20148_());
        // 换了一次砸击就重新开始计数
        if (slam == null || slam.id != currentSlamId) {
            slam = new Slam();
            slam.id = currentSlamId;
            SLAMS.put(player.m_20148_(), slam);
        }
        // 同一实体不重复计数
        if (!slam.killed.add(victim.m_20148_())) return;
        // The check runs after every successful add, so completion fires on exactly the 11th
        // distinct UUID.
        if (slam.killed.size() < REQUIRED_KILLS) return;

        // The record is removed before fulfil, so further deaths in the same slam start a new
        // record with this id and need 11 more.
        SLAMS.remove(player.m_20148_());
        LogUtils.getLogger().debug(
                "[ToastsWeapons] cyberware_ritual 达成 玩家={} 一次攻击砸死={} 只", player.m_36316_().getName(), slam.killed.size());
        fulfil(player, victim.m_20182_());
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) return;
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) return;

        // This is read before the criteria are granted, so shouldDrop treats a first completion
        // with the guaranteed-drop rule.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }

        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) return;

        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25, dropPos.f_82481_,
                new ItemStack(toastsweapons.CYBERWARE.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
