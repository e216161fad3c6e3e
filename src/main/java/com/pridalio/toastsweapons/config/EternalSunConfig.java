/*
 * Declares the eternal_sun section: a toggle and two cross-refill fractions. Each fraction is
 * measured against the receiving bar's maximum energy, not the bar that just ended. The handles
 * exist only after register has run on the shared builder.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 永恒之阳（正午的核心）相关配置。
 * <p>
 * 行为总览：带在身上时，怒气 / 肾上腺素模式各占一条充能条；
 * 一条模式结束时会给「另一条」补充一定比例的能量。
 * <p>
 * 两条互补都开启时会形成接力：怒气结束补肾上腺素，肾上腺素结束又补怒气。
 * 若被补的那一条正在生效，则推迟到它自己结束那一刻再补；
 * 要补的那一条已经满了（不可被充能）时，对应的补能会被跳过。
 */
public final class EternalSunConfig {

    /** 永恒之阳总开关。 */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    /** 怒气模式结束时，给「肾上腺素」充能条补充的占最大能量的比例（0.0 ~ 1.0；0.1 = 10%）。 */
    public static ForgeConfigSpec.DoubleValue ADRENALINE_ON_RAGE_END;

    /** 肾上腺素模式结束时，给「怒气」充能条补充的占最大能量的比例（0.0 ~ 1.0；0.2 = 20%）。 */
    public static ForgeConfigSpec.DoubleValue RAGE_ON_ADRENALINE_END;

    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("永恒之阳（正午的核心）：带在身上时，一条模式结束会给另一条补能；",
                        "若被补的那一条正在生效，则推迟到它自己结束那一刻再补。",
                        "要补的那一条已经满了（不可被充能）时，对应的补能会被跳过。")
               .push("eternal_sun");

        ENABLE = builder.comment("永恒之阳总开关：false 时带着它也不会补能 (默认: true)")
                        .define("enable", true);

        // Worked example: with the default 0.10 and an adrenaline bar whose maximum is 200, a rage
        // ending adds 20 to it.
        ADRENALINE_ON_RAGE_END = builder.comment("怒气模式结束时给肾上腺素条补的能量比例 (默认: 0.10 = 10%)")
                                        .defineInRange("adrenalineOnRageEnd", 0.10, 0.0, 1.0);

        // The direction is the reverse of the entry above: this value fills rage when adrenaline
        // ends, so swapping the two keys swaps which bar gains more.
        RAGE_ON_ADRENALINE_END = builder.comment("肾上腺素模式结束时给怒气条补的能量比例 (默认: 0.20 = 20%)")
                                        .defineInRange("rageOnAdrenalineEnd", 0.20, 0.0, 1.0);

        // Must match the push of eternal_sun.
        builder.pop();
    }

    private EternalSunConfig() {
    }
}
