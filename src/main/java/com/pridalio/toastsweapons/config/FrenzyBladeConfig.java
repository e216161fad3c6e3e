/*
 * Declares the frenzy_blade section: a toggle and one attack-speed bonus per mode. Each bonus is
 * its own entry, so the two modes can be tuned independently. The handles are assigned only inside
 * register.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 癫狂之刃（疯狂飞斧的核心）相关配置。
 * <p>
 * 行为总览：带在身上时，怒气 / 肾上腺素模式激活期间提升攻速；
 * 两个加成会同时生效（怒气与肾上腺素都激活时，加成一并叠加上去）。
 */
public final class FrenzyBladeConfig {

    /** 癫狂之刃总开关。 */
    public static ForgeConfigSpec.BooleanValue ENABLE;

    /** 怒气模式激活期间的攻速加成（0.3 = +30%，0.5 就是 +50%）。 */
    public static ForgeConfigSpec.DoubleValue RAGE_ATTACK_SPEED_BONUS;

    /** 肾上腺素模式激活期间的攻速加成（0.5 = +50%，0.7 就是 +70%）。 */
    public static ForgeConfigSpec.DoubleValue ADRENALINE_ATTACK_SPEED_BONUS;

    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("癫狂之刃（疯狂飞斧的核心）：带在身上时，怒气 / 肾上腺素模式激活期间提升攻速；",
                        "两个加成会同时生效（怒气与肾上腺素都激活时，加成一并叠加上去）。")
               .push("frenzy_blade");

        ENABLE = builder.comment("癫狂之刃总开关：false 时带着它也不会提升攻速 (默认: true)")
                        .define("enable", true);

        // The lower bound of -1.0 admits negative bonuses, which turn the bonus into a slowdown of
        // down to -100%. The upper bound of 100.0 means +10000%.
        RAGE_ATTACK_SPEED_BONUS = builder.comment("怒气模式激活期间的攻速加成 (默认: 0.3 = +30%；0.5 就是 +50%)")
                                         .defineInRange("rageAttackSpeedBonus", 0.3, -1.0, 100.0);

        // Shares the same -1.0 to 100.0 range as the rage entry, but defaults higher, at 0.5
        // against 0.3.
        ADRENALINE_ATTACK_SPEED_BONUS = builder.comment("肾上腺素模式激活期间的攻速加成 (默认: 0.5 = +50%；0.7 就是 +70%)")
                                               .defineInRange("adrenalineAttackSpeedBonus", 0.5, -1.0, 100.0);

        // Pops frenzy_blade so the next section starts back at the parent level.
        builder.pop();
    }

    private FrenzyBladeConfig() {
    }
}
