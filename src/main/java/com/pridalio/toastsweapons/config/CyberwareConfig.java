/*
 * Declares the cyberware section: one toggle and two final damage-reduction fractions, one per
 * mode. All three handles are assigned only when register runs against the shared builder. The
 * section's own comment text, written into the config file, repeats the stacking rule.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 赛博义体（亚当重锤的核心）相关配置。
 * <p>
 * 行为总览：带在身上时，怒气 / 肾上腺素模式生效期间获得最终免伤；
 * 该免伤发生在伤害链最末端（护甲/保护/抗性/吸收之后），减免的是真正会扣掉的血量。
 * <p>
 * 减伤按模式分开配置：默认怒气 −10%、肾上腺素 −20%；两个模式同时生效时各乘一次，
 * 合计其实是 × 0.9 × 0.8 = × 0.72（即减伤 28%）。
 */
public final class CyberwareConfig {

    /** 赛博义体总开关。 */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    /** 怒气模式生效期间的最终免伤比例（0.0 ~ 1.0；0.1 = 减 10%）。 */
    public static ForgeConfigSpec.DoubleValue RAGE_DAMAGE_REDUCTION;

    /** 肾上腺素模式生效期间的最终免伤比例（0.0 ~ 1.0；0.2 = 减 20%）。 */
    public static ForgeConfigSpec.DoubleValue ADRENALINE_DAMAGE_REDUCTION;

    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("赛博义体（亚当重锤的核心）：带在身上时，怒气 / 肾上腺素模式生效期间获得最终免伤；",
                        "最终免伤发生在伤害链最末端（护甲/保护/抗性/吸收之后），减免的是真正会扣掉的血量。",
                        "两个模式同时生效时各乘一次：默认 10% 与 20% → 合计减伤 28%。")
               .push("cyberware");

        // The key "enable" repeats across sections without clashing, because push scopes each key
        // under its section name.
        ENABLE = builder.comment("赛博义体总开关：false 时带着它也不会有最终免伤 (默认: true)")
                        .define("enable", true);

        // Both reductions are capped to 0.0 through 1.0, so each multiplier stays between 0 and 1.
        // With both set to 0.5, stacking gives 0.5 × 0.5 = 0.25, a 75% cut.
        RAGE_DAMAGE_REDUCTION = builder.comment("怒气模式生效期间的最终免伤比例 (默认: 0.10 = 少挨 10%)")
                                       .defineInRange("rageDamageReduction", 0.10, 0.0, 1.0);

        ADRENALINE_DAMAGE_REDUCTION = builder.comment("肾上腺素模式生效期间的最终免伤比例 (默认: 0.20 = 少挨 20%)")
                                             .defineInRange("adrenalineDamageReduction", 0.20, 0.0, 1.0);

        // Closes the cyberware scope opened by push; the next section's keys would otherwise land
        // inside it.
        builder.pop();
    }

    private CyberwareConfig() {
    }
}
