/*
 * Holds the pieces every core ritual shares: config getters that are read live on each call, the
 * drop decision, and a per-player technique marker with an expiry tick. The marker is kept in two
 * static maps keyed by player UUID, which are written and cleared together. techniqueOf treats the
 * expiry map as the deciding entry and removes both entries once the level tick passes it.
 */
package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.config.CoreConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 各核心仪式共享的开关、掉落判定与技法标记。
 */
public final class CoreRituals {
    private CoreRituals() {}

    // 配置

    /** 核心仪式总开关。 */
    public static boolean enabled() {
        return CoreConfig.ENABLE_CORE_RITUALS.get();
    }

    /** 首次达成是否必掉。 */
    public static boolean firstDropGuaranteed() { return CoreConfig.FIRST_DROP_GUARANTEED.get(); }

    /** 已获得过进度后再次达成的掉落概率。 */
    public static double dropChanceAfterFirst() { return CoreConfig.DROP_CHANCE_AFTER_FIRST.get(); }

    /** 技法标记的有效时长（tick）。 */
    public static int markerValidTicks() { return CoreConfig.RITUAL_MARKER_VALID_TICKS.get(); }


    // ================================================
    // 掉落判定

    /** 本次达成是否掉落；r 为 [0, 1) 的随机数。 */
    public static boolean shouldDrop(boolean alreadyObtained, double r) {
        // A repeat completion rolls r against the configured chance, so chance 0.25 with r 0.3
        // gives no drop. A first completion ignores r and follows the guaranteed-drop flag.
        if (alreadyObtained) return r < dropChanceAfterFirst();
        return firstDropGuaranteed();
    }


    // ================================================
    // 技法标记

    /** 每个玩家当前的技法 id 及其过期时刻 */
    private static final Map<UUID, String> TECHNIQUE = new HashMap<>();
    private static final Map<UUID, Long> TECHNIQUE_EXPIRE = new HashMap<>();

    /** 给玩家打上技法标记，在 markerValidTicks() 后过期 */
    public static void markTechnique(ServerPlayer player, String techniqueId) {
        if (player == null || techniqueId == null) return;
        long now = player.m_284548_().m_46467_();
        TECHNIQUE.put(player.m_20148_(), techniqueId);
        // Marking again overwrites both the id and the expiry, which restarts the timer.
        TECHNIQUE_EXPIRE.put(player.m_20148_(), now + markerValidTicks());
    }

    /** 读取玩家当前有效的技法 id；没有或已过期时返回 null（过期时顺带清掉） */
    public static String techniqueOf(ServerPlayer player) {
        if (player == null) return null;
        UUID id = player.m_20148_();
        Long expire = TECHNIQUE_EXPIRE.get(id);
        if (expire == null) return null;
        // The comparison is strictly greater, so the marker is still valid on its expiry tick.
        // Marked at 1000 with 40 valid ticks, it reads back through tick 1040 and is cleared at
        // 1041.
        if (player.m_284548_().m_46467_() > expire) {
            TECHNIQUE.remove(id);
            TECHNIQUE_EXPIRE.remove(id);
            return null;
        }
        return TECHNIQUE.get(id);
    }

    /** 清掉玩家的技法标记。 */
    public static void clearTechnique(Player player) {
        if (player == null) return;
        TECHNIQUE.remove(player.m_20148_());
        TECHNIQUE_EXPIRE.remove(player.m_20148_());
    }
}
