/*
 * Declares the everstar section: a toggle, the sub-projectile damage ratio and the cooldown
 * between summons. The handles are null until register runs on the shared builder. The section
 * comment documents the night-only trigger for the config file.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 长明之星（群星之夜的核心）相关配置。
 * <p>
 * 行为总览：带在身上时，夜晚的每次攻击都会额外呼出一把「子射弹」造成伤害。
 */
public final class EverstarConfig {

    /** 长明之星总开关。 */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    /** 子射弹的伤害比例：伤害 = 召唤它的那一击伤害 × 该比例。 */
    public static ForgeConfigSpec.DoubleValue NIGHT_SUB_DAMAGE_RATIO;

    /** 两次呼出子射弹之间的冷却时长（秒；0 = 无冷却，每一击都召唤）。 */
    public static ForgeConfigSpec.DoubleValue COOLDOWN_SECONDS;

    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("长明之星（群星之夜的核心）：带在身上时，夜晚的每次攻击都会额外呼出一把子射弹切割敌人；",
                        "子射弹照常施加星辉效果（光/暗），伤害取自召唤它的那一击。")
               .push("everstar");

        ENABLE = builder.comment("长明之星总开关：false 时带着它夜晚也不会呼出子射弹 (默认: true)")
                        .define("enable", true);

        // The range goes up to 10.0, so a sub-projectile may exceed its source hit. With the
        // default 0.01, a 50-damage hit yields 0.5.
        NIGHT_SUB_DAMAGE_RATIO = builder.comment("子射弹伤害 = 召唤它的那一击的伤害 × 该比例 (默认: 0.01 = 1%)")
                                        .defineInRange("nightSubDamageRatio", 0.01, 0.0, 10.0);

        // Here the default equals the lower bound of 0.0, so out of the box there is no cooldown.
        // Unlike the other sections, this default leaves the feature ungated.
        COOLDOWN_SECONDS = builder.comment("两次召唤子射弹之间的冷却时长，秒 (默认: 0.0 = 无冷却)",
                        "夜晚的每一次命中都会尝试召唤；冷却未结束时不再召唤。",
                        "填 0 表示每一击都召唤（与旧行为一致）。")
                                  .defineInRange("cooldownSeconds", 0.0, 0.0, 600.0);

        builder.pop();
    }

    private EverstarConfig() {
    }
}
