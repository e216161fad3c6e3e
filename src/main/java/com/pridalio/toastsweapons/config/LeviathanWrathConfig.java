/*
 * Declares the Leviathan's Wrath section of a Forge config spec, with an on/off flag and two
 * fractional duration bonuses. The values are held in public static fields that stay null until
 * register has been run against a builder.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 利维坦之怒：带在身上时，怒气模式与肾上腺素模式的持续时长延长
 * （config/ToastsWeapons/toastsweapons-rippers.toml 里配置的基础时长之上按比例加成）。
 */
public final class LeviathanWrathConfig {
    public static ForgeConfigSpec.BooleanValue ENABLE;
    public static ForgeConfigSpec.DoubleValue RAGE_DURATION_BONUS;
    public static ForgeConfigSpec.DoubleValue ADRENALINE_DURATION_BONUS;

    static void register(ForgeConfigSpec.Builder b) {
        b.comment("利维坦之怒（Leviathan's Wrath）：带在身上时，怒气与肾上腺素模式的持续时长延长；",
                  "在 config/ToastsWeapons/toastsweapons-rippers.toml 里配置的基础时长之上按百分比加成。")
                .push("leviathan_wrath");
        ENABLE = b.comment("利维坦之怒总开关：false 时带着它也不会延长时长 (默认: true)")
                .define("enable", true);
        // The range -1.0 to 100.0 means that -1.0 is a -100% bonus and 100.0 is a +10000% bonus
        // over the base duration.
        RAGE_DURATION_BONUS = b.comment("怒气模式持续时长的提升比例 (默认: 0.2 = +20%；0.5 就是 +50%)")
                .defineInRange("rageDurationBonus", 0.2, -1.0, 100.0);
        ADRENALINE_DURATION_BONUS = b.comment("肾上腺素模式持续时长的提升比例 (默认: 0.2 = +20%；0.5 就是 +50%)")
                .defineInRange("adrenalineDurationBonus", 0.2, -1.0, 100.0);
        // pop closes the leviathan_wrath section, so later definitions on the same builder fall
        // outside it.
        b.pop();
    }

    private LeviathanWrathConfig() {}
}
