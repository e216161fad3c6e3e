/*
 * Declares the Angels Ring options in an angels_ring section of whatever builder register
 * receives; the static handles stay null until register runs.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 天使之环（天堂之顶核心）的配置。
 * 带在身上时受到致命伤会清空怒气/肾上腺素槽并按比例回血，有冷却。
 */
public final class AngelsRingConfig {

    public static ForgeConfigSpec.BooleanValue ENABLE;
    public static ForgeConfigSpec.DoubleValue RAGE_HEAL_RATIO;
    public static ForgeConfigSpec.DoubleValue ADRENALINE_HEAL_RATIO;
    public static ForgeConfigSpec.DoubleValue COOLDOWN_SECONDS;

    static void register(ForgeConfigSpec.Builder b) {
        b.comment(
                "天使之环（天堂之顶的核心）：带在身上时，受到致命伤会清空怒气/肾上腺素槽并按比例回血（免死），有冷却。",
                "换算比例按槽位百分比线性计算：默认怒气满槽 = 最大生命值的 10%，肾上腺素满槽 = 20%。")
                .push("angels_ring");

        ENABLE = b.comment("天使之环总开关：false 时带着它也不会在致命伤时发动 (默认: true)")
                .define("enable", true);

        // Accepted range is 0 to 10, so a full gauge can be worth at most ten times maximum health
        // at this setting.
        RAGE_HEAL_RATIO = b.comment("怒气槽满时换算出的生命值比例 (默认: 0.10 = 每 10% 怒气换 1% 最大生命值)")
                .defineInRange("rageHealRatio", 0.10D, 0.0D, 10.0D);

        ADRENALINE_HEAL_RATIO = b.comment("肾上腺素槽满时换算出的生命值比例 (默认: 0.20 = 每 5% 肾上腺素换 1% 最大生命值)")
                .defineInRange("adrenalineHealRatio", 0.20D, 0.0D, 10.0D);

        // Ranges from 0, meaning no cooldown, up to 3600 seconds, which is one hour.
        COOLDOWN_SECONDS = b.comment("效果发动后的冷却时长，秒 (默认: 180.0 = 3 分钟)")
                .defineInRange("cooldownSeconds", 180.0D, 0.0D, 3600.0D);

        b.pop();
    }

    private AngelsRingConfig() {}
}
