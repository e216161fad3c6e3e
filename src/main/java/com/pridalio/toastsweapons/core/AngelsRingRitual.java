/*
 * Keeps, per player UUID, a sliding 100-tick list of aria life-steal heals. When the sum inside
 * that list reaches 20, the list is dropped and fulfil grants each criterion of the angels_ring
 * advancement and may spawn the item at the player. The state lives in one static map shared by
 * all players, and clearPlayer removes a player's entry.
 */
package com.pridalio.toastsweapons.core;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * 天使的光环（Angel's Ring）的仪式：5 秒内咏叹调吸血累计恢复 ≥ 20 点即达成，
 * 授予进度并按 CoreRituals.shouldDrop 在玩家位置掉落。
 */
public final class AngelsRingRitual {
    public static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "cores/angels_ring");

    /** 闭环窗口（tick，5 秒）。 */
    public static final int WINDOW_TICKS = 100;

    /** 窗口内需要累计的吸血恢复量。 */
    public static final float REQUIRED_HEAL = 20.0F;

    /**
     * One heal sample, holding the level tick it happened on and the amount restored.
     */
    private static final class Heal {
        final long tick;

        final float amount;

        Heal(long tick, float amount) {
            this.tick = tick;
            this.amount = amount;
        }
    }

    /** 每个玩家 5 秒内的咏叹调吸血回血窗口。 */
    private static final Map<UUID, Deque<Heal>> WINDOW = new HashMap<>();

    private AngelsRingRitual() {}

    /**
     * 把一次咏叹调吸血恢复量累计进玩家 5 秒窗口；窗口内累计 ≥ 20 点即达成。
     */
    public static void recordAriaHeal(ServerPlayer player, float healed) {
        // Zero or negative heals are ignored, so they neither add an entry nor run the sum check.
        if (player == null || healed <= 0) return;
        if (!CoreRituals.enabled()) return;
        long now = player.m_284548_().m_46467_();
        Deque<Heal> window = WINDOW.computeIfAbsent(player.m_20148_(), k -> new ArrayDeque<>());
        window.add(new Heal(now, healed));
        // Old entries are trimmed from the front, and the deque stays in tick order because each
        // add uses the current tick. Example: at now=150, an entry from tick 49 (gap 101) is
        // removed, while one from tick 50 (gap 100) stays.
        while (!window.isEmpty() && now - window.peekFirst().tick > WINDOW_TICKS) {
            window.pollFirst();
        }
        float total = 0f;
        for (Heal h : window) {
            total += h.amount;
        }
        if (total < REQUIRED_HEAL) return;
        // Removing the whole window on success means the next completion needs a fresh 20 points
        // instead of reusing these heals.
        WINDOW.remove(player.m_20148_());
        LogUtils.getLogger().debug(
                "[ToastsWeapons] angels_ring_ritual 达成 玩家={} 5 秒内咏叹调吸血恢复={} 点", player.m_36316_().getName(), total);
        fulfil(player, player.m_20182_());
    }

    /** 玩家清理时清掉窗口。 */
    public static void clearPlayer(Player player) {
        if (player == null) return;
        WINDOW.remove(player.m_20148_());
    }

    private static void fulfil(ServerPlayer player, Vec3 dropPos) {
        if (!CoreRituals.enabled()) return;
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
        if (advancement == null) return;

        // This is read before the criteria are granted, so shouldDrop sees a first completion as
        // not yet obtained.
        boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
        for (String criterion : advancement.m_138325_().keySet()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }

        ServerLevel level = player.m_284548_();
        if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) return;

        // The drop is spawned a quarter block above the given position.
        ItemEntity drop = new ItemEntity(level, dropPos.f_82479_, dropPos.f_82480_ + 0.25, dropPos.f_82481_,
                new ItemStack(toastsweapons.ANGELS_RING.get()));
        drop.m_32060_();
        level.m_7967_(drop);
    }
}
