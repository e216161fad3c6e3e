/*
 * Judges a single mark detonation on its kill count alone and keeps no state between calls. When
 * the count exceeds three, it grants each criterion of the calamity_seed advancement to the owning
 * server player and may drop the item at the detonation point.
 */
package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * 天灾之种（Calamity Seed）的仪式：一次标记引爆击杀超过 3 个即达成，
 * 授予进度并按 CoreRituals.shouldDrop 在引爆位置掉落。
 */
public final class CalamitySeedRitual {
    public static final ResourceLocation ADVANCEMENT =
            new ResourceLocation("toastsweapons", "cores/calamity_seed");
    public static final int REQUIRED_KILLS = 3;

    private CalamitySeedRitual() {}

    /** 一枚标记引爆后调用：killed 为本次引爆的击杀数，>3 才算 */
    public static void onMarkDetonation(ServerLevel level, Player owner, Vec3 pos, int killed) {
        if (!CoreRituals.enabled()) return;
        // The count must be strictly more than REQUIRED_KILLS: 3 kills returns here and 4 kills
        // proceeds.
        if (killed <= REQUIRED_KILLS) return;
        // An owner that is not a ServerPlayer, including null, gets nothing.
        if (owner instanceof ServerPlayer player) {
            Advancement advancement = player.f_8924_.m_129889_().m_136041_(ADVANCEMENT);
            if (advancement == null) return;

            // This is captured before the criteria are granted, so shouldDrop can tell a first
            // completion from a repeat.
            boolean alreadyObtained = player.m_8960_().m_135996_(advancement).m_8193_();
            for (String criterion : advancement.m_138325_().keySet()) {
                player.m_8960_().m_135988_(advancement, criterion);
            }

            if (!CoreRituals.shouldDrop(alreadyObtained, level.f_46441_.m_188500_())) return;

            ItemEntity drop = new ItemEntity(level, pos.f_82479_, pos.f_82480_ + 0.25, pos.f_82481_, new ItemStack(toastsweapons.CALAMITY_SEED.get()));
            drop.m_32060_();
            level.m_7967_(drop);
        }
    }
}
