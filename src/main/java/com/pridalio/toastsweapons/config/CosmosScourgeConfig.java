/*
 * Declares the cosmos_scourge section of a Forge config spec. register pushes the section, defines
 * the toggle, the thunder count, the damage ratio and the cooldown, then pops back to the parent
 * level. The static handles stay null until register has run, so they must not be read before
 * that.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 秩序之戕（Cosmos Scourge）相关配置。
 * <p>
 * 行为总览：带在身上时，命中敌人会朝目标射出追踪星雷；
 * 射出后进入冷却，冷却结束前再次命中不会重复射出。
 */
public final class CosmosScourgeConfig {

    /** 秩序之戕总开关。 */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    /** 每次触发射出的星雷数量。 */
    public static ForgeConfigSpec.IntValue THUNDER_COUNT;

    /** 每枚星雷的伤害比例：伤害 = 武器当前伤害(攻击力属性 + 附魔加成) × 该比例。 */
    public static ForgeConfigSpec.DoubleValue THUNDER_DAMAGE_RATIO;

    /** 触发后的冷却时长（秒；0 = 每次命中都射出）。 */
    public static ForgeConfigSpec.DoubleValue COOLDOWN_SECONDS;

    /**
     * Each call assigns all four handles from the given builder, so it should run exactly once,
     * while the shared spec is still being built.
     */
    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("秩序之戕（Cosmos Scourge）：带在身上时，命中敌人会朝目标射出追踪星雷；",
                        "射出后进入冷却，冷却结束前再次命中不会重复射出。")
               .push("cosmos_scourge");

        ENABLE = builder.comment("秩序之戕总开关：false 时带着它也不会射出星雷 (默认: true)")
                        .define("enable", true);

        // The lower bound of 1 rejects zero, so an enabled trigger fires at least one thunder.
        // Values above 32 are out of range for the spec.
        THUNDER_COUNT = builder.comment("每次触发射出的星雷数量 (默认: 2)")
                               .defineInRange("thunderCount", 2, 1, 32);

        // Worked example using the formula in the comment: a weapon dealing 10 with the default
        // 0.4 gives 4 per thunder.
        THUNDER_DAMAGE_RATIO = builder.comment("每枚星雷的伤害比例：伤害 = 武器当前伤害（攻击力属性 + 附魔加成）× 该比例",
                        "(默认: 0.4 = 每枚打 40% 武器伤害)")
                               .defineInRange("thunderDamageRatio", 0.4, 0.0, 100.0);

        COOLDOWN_SECONDS = builder.comment("触发后的冷却时长，秒 (默认: 5.0；填 0 则每次命中都会射出)")
                                  .defineInRange("cooldownSeconds", 5.0, 0.0, 600.0);

        // This pop must pair with the push above; without it, every section registered afterwards
        // would nest inside cosmos_scourge.
        builder.pop();
    }

    private CosmosScourgeConfig() {
    }
}
