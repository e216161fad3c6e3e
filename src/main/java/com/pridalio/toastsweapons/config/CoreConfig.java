/*
 * Builds the single common ForgeConfigSpec for the core system inside a static initialiser. It
 * writes two sections of its own, cores and ritual, then registers every core's sub-config on the
 * same builder before build. Loading this class therefore fills in all those sub-config handles
 * too, though their values can only be read once Forge has loaded the config for this spec.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 核心（Core）体系的总开关与仪式掉落规则，并挂载各核心的子配置。
 */
public final class CoreConfig {

    public static final ForgeConfigSpec COMMON_CONFIG;

    public static final ForgeConfigSpec.BooleanValue ENABLE_CORE_RITUALS;
    public static final ForgeConfigSpec.BooleanValue FIRST_DROP_GUARANTEED;
    public static final ForgeConfigSpec.DoubleValue DROP_CHANCE_AFTER_FIRST;
    public static final ForgeConfigSpec.IntValue RITUAL_MARKER_VALID_TICKS;

    static {
        // All sub-configs must register on this same builder before the build() call below; anything
        // added afterwards is not part of the spec.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment(
                "核心（Core）体系总开关：核心是「携带即生效」的可装备物，每把武器一个，",
                "获取方式为纯仪式（完成对应进度即掉落，没有合成配方）。")
                .push("cores");

        ENABLE_CORE_RITUALS = b.comment(
                        "核心的「仪式获取」总开关 (默认: true)",
                        "true  = 仪式获取开启：完成对应核心的进度即掉落核心（首次必得、之后低概率），",
                        "        核心进度页签正常加载。",
                        "false = 仪式获取关闭：整个核心进度页签都不加载（进度 JSON 里的数据包条件直接不通过），",
                        "        代码侧 fulfilRitual 也一律拒绝掉落 —— 核心物品照旧注册，",
                        "        获取方式交给创造模式 / 数据包 / KubeJS 等外部手段。")
                .define("enableCoreRituals", true);
        // Each push is closed before the next section opens, so ritual sits beside cores at the
        // top level rather than inside it.
        b.pop();

        b.comment("仪式掉落规则（仅在 cores.enableCoreRituals = true 时生效）")
                .push("ritual");

        FIRST_DROP_GUARANTEED = b.comment(
                        "首次完成仪式必定掉落核心 (默认: true)",
                        "false = 首次也按 dropChanceAfterFirst 的概率判定。")
                .define("firstDropGuaranteed", true);

        // This probability, from 0 to 1, applies to every later drop, and to the first drop as
        // well when firstDropGuaranteed is false.
        DROP_CHANCE_AFTER_FIRST = b.comment(
                        "已经获得过该核心后，再次完成仪式的掉落概率 (默认: 0.1 = 10%)")
                .defineInRange("dropChanceAfterFirst", 0.10D, 0.0D, 1.0D);

        // At 20 ticks per second, the range 1 to 400 spans one tick to 20 seconds.
        RITUAL_MARKER_VALID_TICKS = b.comment(
                        "「手法标记」的有效刻数 (默认: 20 = 1 秒)",
                        "核心仪式条件大多是「用某一把武器的某一记（例如利维坦旋斩第 8 记甩尾）击杀」——",
                        "武器结算伤害时会写一个手法标记，进度判定读它；此值 = 标记保留多久（越短越严格）。")
                .defineInRange("ritualMarkerValidTicks", 20, 1, 400);

        b.pop();

        // ── 各武器核心子配置（玩法细节放各自的类里，这里只挂载）──
        CalamitySeedConfig.register(b);
        // These calls start from the root because the last pop came before them. A register that
        // ends with pop, as CalamitySeedConfig and AngelsRingConfig do, hands the builder back at
        // the root for the next one.
        CosmosScourgeConfig.register(b);
        LeviathanWrathConfig.register(b);
        FrenzyBladeConfig.register(b);
        HellTearsConfig.register(b);
        CyberwareConfig.register(b);
        EternalSunConfig.register(b);
        EverstarConfig.register(b);
        AngelsRingConfig.register(b);
        HundredWeaponsBoxConfig.register(b);

        // Fixes the spec, and every value defined on b above is bound to it.
        COMMON_CONFIG = b.build();
    }

    private CoreConfig() {}
}
