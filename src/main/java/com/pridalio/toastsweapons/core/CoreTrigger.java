/*
 * Resolves which server player, if any, caused a hurt event. It offers a strict melee form and a
 * looser form that also follows a projectile back to its shooter. It also decides whether a player
 * counts as carrying a core item: the main inventory list, offhand and Curios slots are checked
 * unless the box-only option is set, and the cores from ModCores.enabledBoxCores are checked in
 * every case.
 */
package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.config.HundredWeaponsBoxConfig;
import com.pridalio.toastsweapons.curios.CuriosCompat;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.ModList;

/**
 * 核心仪式共用的玩家攻击者识别与核心携带判定。
 */
public final class CoreTrigger {
    private CoreTrigger() {}

    /**
     * 近战攻击者：伤害来源与直接来源都是同一个 ServerPlayer，且受害者不是其本人；
     * 事件为 null 或已取消、或不满足条件时返回 null。
     */
    public static ServerPlayer meleeAttacker(LivingHurtEvent event, LivingEntity victim) {
        if (event == null || event.isCanceled()) return null;
        // Example: an arrow fired by a player has that player as the source entity but the arrow
        // as the direct entity, so the following check rejects it.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return null;
        // 直接来源必须是玩家本人（排除弹射物等间接伤害）
        if (event.getSource().m_7640_() != player) return null;
        // 排除伤到自己
        if (victim == null || victim == player) return null;
        return player;
    }

    /**
     * 玩家攻击者：伤害来源是 ServerPlayer，或直接来源是由 ServerPlayer 发射的弹射物；
     * 受害者不是其本人。事件为 null 或已取消、或不满足条件时返回 null。
     */
    public static ServerPlayer playerAttacker(LivingHurtEvent event, LivingEntity victim) {
        if (event == null || event.isCanceled()) return null;
        ServerPlayer player = null;
        // The source entity is checked first, so a player source counts whatever the direct entity
        // is. The projectile owner is consulted only when the source is not a ServerPlayer.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            player = attacker;
        } else if (event.getSource().m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() instanceof ServerPlayer shooter) {
            player = shooter;
        }
        if (player == null) return null;
        // 排除伤到自己
        if (victim == null || victim == player) return null;
        return player;
    }

    /**
     * 玩家是否携带该核心：未开启「仅限百武箱核心」时也查背包主栏、副手与 Curios 饰品栏；
     * 百武箱中启用的核心总是计入。
     */
    public static boolean isCarried(Player player, Item item) {
        if (player == null || item == null) return false;
        // With the box-only option on, the inventory, offhand and Curios checks are all skipped,
        // and only box cores can match.
        boolean directCounts = !HundredWeaponsBoxConfig.ONLY_BOX_CORES.get();
        if (directCounts) {
            // 背包主栏
            if (contains(player.m_150109_().f_35974_, item)) return true;
            // 副手
            if (contains(player.m_150109_().f_35976_, item)) return true;
            // Curios 饰品栏
            if (ModList.get().isLoaded(CuriosCompat.CURIO_MOD_ID)) {
                try {
                    if (CuriosCompat.hasCurio(player, item)) return true;
                } catch (Throwable ignored) {
                    // Curios 调用出错时忽略，继续检查百武箱
                }
            }
        }
        // 百武箱中启用的核心
        try {
            for (ItemStack core : ModCores.enabledBoxCores(player)) {
                if (core.m_150930_(item)) return true;
            }
        } catch (Throwable ignored) {
            // 读取百武箱出错时视为未携带
        }
        return false;
    }

    /**
     * This is a linear scan that matches on item type only, so stack count and data play no part.
     */
    private static boolean contains(List<ItemStack> slots, Item item) {
        for (ItemStack stack : slots) {
            if (stack.m_150930_(item)) return true;
        }
        return false;
    }
}
