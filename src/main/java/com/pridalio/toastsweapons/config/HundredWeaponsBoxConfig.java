/*
 * Declares the hundred_weapons_box section: a cap on stored cores and a switch limiting which
 * carried cores count. Unlike the other sections, it has no enable toggle. Both handles are
 * assigned only when register runs on the shared builder.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 百武箱（Hundred Weapons Box）相关配置。
 * <p>
 * 百武箱是收纳核心的匣子：箱内的核心默认启用，界面里右键某个核心可停用它；
 * 启用中的箱内核心与「带在身上」等价（见 CoreTrigger#isCarried）。
 */
public final class HundredWeaponsBoxConfig {

    /** 箱内可放置核心的最大数量。 */
    public static ForgeConfigSpec.IntValue MAX_CORES;

    /**
     * 是否仅匣内核心生效。
     * <p>
     * false（默认）：与以前一致，核心带在身上也生效。
     * <p>
     * true：只有收进匣子（百武箱，或 toasts_bows 的箭心之匣）且「启用中」的核心才算携带——
     * 背包 / 副手 / 饰品栏单独放着的核心一律不生效；tooltip 写明「带在身上但不生效」，槽位也不再打金边。
     */
    public static ForgeConfigSpec.BooleanValue ONLY_BOX_CORES;

    static void register(ForgeConfigSpec.Builder builder) {
        builder.comment("百武箱（Hundred Weapons Box）：收纳核心的匣子。",
                        "箱内的核心默认启用，界面里右键某个核心可停用它；",
                        "启用中的箱内核心与「带在身上」等价（见 CoreTrigger#isCarried）。")
               .push("hundred_weapons_box");

        // The default and the maximum are both 63, so by default the cap matches every slot. A
        // value of 0 would block placing any new core.
        MAX_CORES = builder.comment("箱内可放置核心的最大数量 (默认: 63 = 全部格子)",
                        "达到上限后：界面里放不进新的核心（把已有核心拿出来腾出位置即可）；",
                        "若把上限调小到低于箱内现有数量，已经在里面的核心不受影响、照常生效。")
                           .defineInRange("maxCores", 63, 0, 63);

        // This is a plain boolean define with no range. The default, false, keeps loose cores in
        // the inventory working.
        ONLY_BOX_CORES = builder.comment("是否仅匣内核心生效 (默认: false = 与以前一致，核心带在身上也生效)",
                        "true：只有收进匣子（百武箱，或 toasts_bows 的箭心之匣）且「启用中」的核心才算携带 ——",
                        "背包 / 副手 / 饰品栏里单独放着的核心一律不生效，",
                        "tooltip 会写明「带在身上但不生效」，槽位也不再打金边。")
                              .define("onlyBoxCores", false);

        // Pairs with the push of hundred_weapons_box.
        builder.pop();
    }

    /**
     * The private constructor keeps this a static holder, so it cannot be instantiated.
     */
    private HundredWeaponsBoxConfig() {
    }
}
