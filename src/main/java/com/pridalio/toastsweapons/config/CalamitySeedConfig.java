/*
 * Declares the Calamity Seed options in a calamity_seed section of the builder passed to register.
 * The static handles stay null until register runs, and register closes its section with pop so
 * the builder returns to the level it was called at.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 灾厄之种（Calamity Seed）的配置。
 * 带在身上时，命中敌人会给最近的敌人印下玫红标记，引信结束后引爆（球体范围伤害）。
 */
public final class CalamitySeedConfig {

    public static ForgeConfigSpec.BooleanValue ENABLE;
    public static ForgeConfigSpec.DoubleValue FUZE_SECONDS;
    public static ForgeConfigSpec.DoubleValue EXPLOSION_RADIUS;
    public static ForgeConfigSpec.DoubleValue DAMAGE_RATIO;
    public static ForgeConfigSpec.DoubleValue SEARCH_RADIUS;
    public static ForgeConfigSpec.DoubleValue CHARGE_SECONDS;

    static void register(ForgeConfigSpec.Builder b) {
        b.comment(
                "灾厄之种（Calamity Seed）：带在身上时，命中敌人会给最近的敌人印下玫红标记，",
                "引信结束后以该敌人为中心引爆（球体范围伤害）。")
                .push("calamity_seed");

        ENABLE = b.comment("灾厄之种总开关：false 时带着它也不会印下标记 (默认: true)")
                .define("enable", true);

        // The 0.1 lower bound keeps the fuse from ever being zero.
        FUZE_SECONDS = b.comment("引信时长，秒：标记出现后多久引爆 (默认: 3.0)")
                .defineInRange("fuzeSeconds", 3.0D, 0.1D, 60.0D);

        EXPLOSION_RADIUS = b.comment("引爆球体半径，格：以被标记敌人的碰撞框中心为球心 (默认: 3.0)")
                .defineInRange("explosionRadius", 3.0D, 0.5D, 32.0D);

        // Example: a marking hit of 10 damage at ratio 1.5 deals 15 to each enemy inside the
        // sphere.
        DAMAGE_RATIO = b.comment("引爆伤害比例：印下标记那一击造成多少伤害，就按这个比例对球内每个敌人结算 (默认: 1.5 = 150%)")
                .defineInRange("damageRatio", 1.5D, 0.0D, 20.0D);

        SEARCH_RADIUS = b.comment("选目标半径，格：以玩家为中心找敌人；多于一个时只标记最近的那个，只有一个就标记它 (默认: 8.0)")
                .defineInRange("searchRadius", 8.0D, 1.0D, 64.0D);

        // With the defaults, a 20 s charge minus a 3 s fuse leaves 17 s after detonation before a
        // new mark can be placed.
        CHARGE_SECONDS = b.comment("充能时长，秒：**印下一枚标记之后**要等这么久才能再印下一枚 (默认: 20.0)",
                        "注意是从\"印上标记那一刻\"开始算，而标记本身只存在 fuzeSeconds 秒 ——",
                        "所以标记引爆后仍有 (充能时长 − 引信时长) 秒的真空期。",
                        "设 0 = 不限制（标记一消失就可以再印）。")
                .defineInRange("chargeSeconds", 20.0D, 0.0D, 600.0D);

        b.pop();
    }

    private CalamitySeedConfig() {}
}
