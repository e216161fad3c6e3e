/*
 * Declares the hell_tears section: a toggle, the charge time, the charged-hit damage bonus and the
 * self health cost. Together these describe one cycle: charge for CHARGE_SECONDS, spend it on a
 * hit, then restart the count. The handles exist only after register has run.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 地狱沉泪（狱血的核心）相关配置。
 * <p>
 * 行为总览：带在身上时随时间累积充能；充满后下一次命中额外造成伤害，
 * 但会扣除自身一定比例的最大生命值（不会把自己扣死）。
 */
public final class HellTearsConfig {

    /** 地狱沉泪总开关。 */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    /** 充能所需时间（秒）；达到这个时长即充满，下一次命中触发一击强化后重新计时。 */
    public static ForgeConfigSpec.DoubleValue CHARGE_SECONDS;

    /** 充能一击的额外伤害比例（加在本次命中伤害上：1.0 = 翻倍）。 */
    public static ForgeConfigSpec.DoubleValue CHARGED_DAMAGE_BONUS;

    /** 充能一击扣除自身最大生命值的比例（0.0 ~ 1.0；0 = 不扣血）。 */
    public static ForgeConfigSpec.DoubleValue HEALTH_COST_RATIO;

    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("地狱沉泪（狱血的核心）：带在身上时随时间累积充能；",
                        "充满后下一次命中额外造成伤害，",
                        "但会扣除自身一定比例的最大生命值（不会把自己扣死）。")
               .push("hell_tears");

        ENABLE = builder.comment("地狱沉泪总开关：false 时带着它也不会充能 (默认: true)")
                        .define("enable", true);

        // The minimum of 1.0, where other sections allow 0, means charging can never be instant.
        // Any value under 1 is out of range.
        CHARGE_SECONDS = builder.comment("充能所需时间，秒 (默认: 10.0)",
                        "带着它满这么久即充满；充满后下一次命中触发充能一击，触发后重新计时。",
                        "中途把核心取下会暂停累计（进度保留，重新戴上接着算）。")
                                .defineInRange("chargeSeconds", 10.0, 1.0, 600.0);

        // The bonus is added on top of the hit: the default 0.8 turns a 10-damage hit into 10 + 8
        // = 18.
        CHARGED_DAMAGE_BONUS = builder.comment("充能一击的额外伤害比例 (默认: 0.8 = +80%；1.0 就是翻倍)")
                                      .defineInRange("chargedDamageBonus", 0.8, 0.0, 100.0);

        // Worked example: the default 0.05 against 20 maximum health costs 1 health per charged
        // hit. A value of 1.0 would ask for the full maximum.
        HEALTH_COST_RATIO = builder.comment("充能一击扣除自身最大生命值的比例 (默认: 0.05 = 5%；0 则完全不扣血)")
                                   .defineInRange("healthCostRatio", 0.05, 0.0, 1.0);

        builder.pop();
    }

    private HellTearsConfig() {
    }
}
