/*
 * Declares every tunable value of the rage and adrenaline systems as one Forge common config spec.
 * A single static initializer walks one ForgeConfigSpec.Builder through its sections (boss, then
 * rage_adrenaline with sound_volume nested inside it), defines each value with a default and an
 * allowed range, and then builds COMMON_CONFIG from that same builder. Each public field is a
 * handle that returns its live value through get() once the spec is registered and loaded. The
 * class keeps no other state and cannot be instantiated.
 */
package com.pridalio.toastsweapons.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 通用配置：怒气（Rage）与肾上腺素（Adrenaline）两套系统的全部可调参数。
 */
public final class RageAdrenalineConfig {
    /** 通用配置容器 */
    public static final ForgeConfigSpec COMMON_CONFIG;

    // ── Boss 判定（肾上腺素增长的依据） ──
    /** 模组 Boss 实体注册 ID 白名单；命中后该实体视为 Boss 并驱动增长 */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ADRENALINE_BOSS_WHITELIST;

    // ── 总开关与怒气参数 ──
    /** 总开关；false 时怒气与肾上腺素两条系统整体不启用（不积攒、不可激活、不显示 HUD） */
    public static final ForgeConfigSpec.BooleanValue RAGE_ADRENALINE_ENABLED;
    /**
     * Rage added per point of damage the player takes, where 1.0 is a full bar; at the default
     * 0.00075, a 20-damage hit adds 0.015, and a full bar takes about 1333 damage.
     */
    public static final ForgeConfigSpec.DoubleValue RAGE_FILL_ON_HIT_RATIO;
    /** 近身敌怪判定距离（格）：此距离内存在敌意生物即视为"战斗"以缓慢被动积攒怒气 */
    public static final ForgeConfigSpec.DoubleValue RAGE_NEARBY_MOB_RANGE;
    /** 近身敌怪被动积攒速率：处于战斗状态时每秒被动充入的怒气(0~1 条) */
    public static final ForgeConfigSpec.DoubleValue RAGE_PASSIVE_PER_SECOND;
    /** 怒气衰减空闲阈值（秒）：连续未造成伤害超过该秒数后怒气开始逐渐衰减 */
    public static final ForgeConfigSpec.DoubleValue RAGE_IDLE_DECAY_SECONDS;
    /** 怒气衰减速率（条/秒，0~1 条）：空闲达阈值后按此速率持续流失 */
    public static final ForgeConfigSpec.DoubleValue RAGE_DECAY_PER_SECOND;
    /**
     * Length of rage mode in seconds; the range starts at 0.1, so a mode can never last zero
     * seconds.
     */
    public static final ForgeConfigSpec.DoubleValue RAGE_MODE_DURATION_SECONDS;
    /**
     * Additive bonus applied multiplicatively to damage dealt during rage mode, so the default
     * 0.35 multiplies a 10-damage hit to 13.5.
     */
    public static final ForgeConfigSpec.DoubleValue RAGE_DAMAGE_BOOST;

    // ── 肾上腺素参数 ──
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_BOSS_SCAN_RANGE;
    /** Boss 血量判定阈值：范围内非玩家生物最高血量达到该值也视为 Boss（区分 Boss 与普通生物） */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_BOSS_HEALTH_THRESHOLD;
    /** 肾上腺素条是否用"更还原"的逻辑（原本逻辑，默认 true）。true：玩家受击**清零整条**，满条未激活时受击减伤并清零整条（一次性护盾）；false：删除一次性护盾，受击改为**只按 adrenalineDrainPerHealthPercent 比例扣除**（不额外清零整条） */
    public static final ForgeConfigSpec.BooleanValue ADRENALINE_FAITHFUL_BAR;
    /**
     * Adrenaline gained per second while a boss counts as nearby; at the default 0.01665 a full
     * bar takes 1 / 0.01665 ≈ 60 seconds.
     */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_CHARGE_PER_SECOND;
    /**
     * Seconds with no boss in scan range before the no-boss decay starts. It does not apply while
     * adrenaline mode is active.
     */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_CLEAR_AFTER_NO_BOSS_SECONDS;
    /** 肾上腺素脱战掉条间隔（秒）：开始流失后**每隔该秒数**掉一次，默认 1.0 = 每秒掉一次；与 {@link #ADRENALINE_NO_BOSS_DECAY_PERCENT} 配合控制"过多久、掉多少" */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_NO_BOSS_DECAY_INTERVAL_SECONDS;
    /** 肾上腺素脱战掉条幅度：每次掉多少"肾上腺素最大值"的百分比；默认 10（=每 1 秒掉 10%，满条约 10 秒掉光） */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_NO_BOSS_DECAY_PERCENT;
    /**
     * Length of adrenaline mode in seconds, with a floor of 0.1 like the rage duration.
     */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_MODE_DURATION_SECONDS;
    /**
     * Additive bonus for adrenaline mode; the default 2.0 gives 1 + 2.0 = 3 times damage.
     */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_DAMAGE_BOOST;
    /** 肾上腺素满条未激活时受击减伤比例（并清空），默认 0.5（=减50%）；仅在 adrenalineFaithfulBar=true 时生效 */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_FULL_DAMAGE_REDUCTION;
    /** 受击扣肾上腺素比例（单位为"肾上腺素最大值"的百分比）：每损失 1% 最大生命值，扣多少%肾上腺素最大值。默认 10 = 每掉 1% 血扣 10% 肾上腺素最大值（掉 10% 血刚好清空整条）。仅在 adrenalineFaithfulBar=false 时生效。 */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_DRAIN_PER_HEALTH_PERCENT;
    /** 肾上腺素流失音效触发阈值（%）：单次流失达到该比例才响一次——一口气掉半条以上才播（受击清零、脱战掉条都按它判），避免每次扣都吵。100=只有整条被清空才响；0=每次都响（旧行为的很吵效果） */
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_LOSS_SOUND_MIN_PERCENT;

    // ── 音效音量（0=静音，1.0=原始音量，可填>1放大；与原版设置里的「玩家音效」滑条相乘） ──
    public static final ForgeConfigSpec.DoubleValue RAGE_FULL_SOUND_VOLUME;
    /**
     * Each volume is a plain multiplier from 0 to 10, so 0.5 halves a sound.
     */
    public static final ForgeConfigSpec.DoubleValue RAGE_ACTIVATE_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue RAGE_END_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_FULL_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_ACTIVATE_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue ADRENALINE_LOSS_SOUND_VOLUME;

    // ── HUD ──
    public static final ForgeConfigSpec.DoubleValue RAGE_ADRENALINE_HUD_X_PERCENT;
    /**
     * The two horizontal bars are placed as one group whose vertical position is set by this
     * fraction.
     */
    public static final ForgeConfigSpec.DoubleValue RAGE_ADRENALINE_HUD_Y_PERCENT;
    /**
     * Multiplier for the HUD size, limited to 0.2 through 4.0.
     */
    public static final ForgeConfigSpec.DoubleValue RAGE_ADRENALINE_HUD_SCALE;

    static {
        // One builder is shared by every define below; the order of push and pop calls decides the
        // section path of each key in the config file.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Opens the "boss" section, so the whitelist key resolves as boss.adrenalineBossWhitelist.
        builder.comment("模组Boss白名单：这里填入你想让肾上腺素在战斗时识别为Boss的其它模组生物实体注册ID(命名空间:路径，如 'twilightforest:naga')。被列入的生物会被视为Boss级，使肾上腺素在附近(Boss判定范围内)随时间积攒。默认原生Boss(凋灵/末影龙)与血量达到血量阈值的生物已自动识别，无需加入。可在游戏内/配置目录按需增删。")
                .push("boss");
        // Defaults to an empty list, and the validator accepts only String elements, so any
        // non-string entry in the file fails validation.
        ADRENALINE_BOSS_WHITELIST = builder
                .comment("其它模组Boss实体注册ID白名单 (默认: 空)")
                .defineListAllowEmpty("adrenalineBossWhitelist", new ArrayList<>(), o -> o instanceof String);
        // Closes "boss" before the next section opens; without this pop, rage_adrenaline would
        // nest inside boss.
        builder.pop();

        // Opens "rage_adrenaline", which holds every key defined below, including the HUD keys
        // after the nested sound section.
        builder.comment("怒气与肾上腺素总开关与各项数值：false 时两套槽/系统均不启用——不积攒、不可激活、不显示HUD。")
                .push("rage_adrenaline");

        RAGE_ADRENALINE_ENABLED = builder
                .comment("怒气与肾上腺素总开关：false 时两套槽/系统均不启用——不积攒、不可激活、不显示HUD (默认: true)")
                .define("rageAdrenalineEnabled", true);

        // The range 0 to 1 is per point of damage, so even the maximum of 1.0 fills the whole bar
        // with a single point of damage.
        RAGE_FILL_ON_HIT_RATIO = builder
                .comment("怒气受击填充比例：玩家受到伤害时，每点(削减后)伤害充入的怒气值(0~1为一条) (默认: 0.00075 = 受击每~1333点伤害充1点怒气，与原先0.005×0.15的受击强度一致；造成伤害不积攒怒气)")
                .defineInRange("rageFillOnHitRatio", 0.00075, 0.0, 1.0);

        // Radius in blocks for the hostile-mob check, limited to 2 through 128.
        RAGE_NEARBY_MOB_RANGE = builder
                .comment("怒气近身敌怪判定距离：该距离内存在敌意生物(怪物类)即视为战斗，怒气缓慢被动积攒 (默认: 16格)")
                .defineInRange("rageNearbyMobRange", 16.0, 2.0, 128.0);

        // At the default 0.01 per second, an empty bar fills after 100 seconds of combat.
        RAGE_PASSIVE_PER_SECOND = builder
                .comment("怒气被动积攒速率：近身敌怪战斗时每秒被动充入的怒气(0~1为一条) (默认: 0.01 ≈ 100秒在敌堆里积满)")
                .defineInRange("ragePassivePerSecond", 0.01, 0.0, 1.0);

        // A value of 0 allows decay to begin as soon as the player stops dealing damage.
        RAGE_IDLE_DECAY_SECONDS = builder
                .comment("怒气衰减空闲阈值：连续未造成伤害的秒数，超过后怒气开始逐渐衰减 (默认: 10)")
                .defineInRange("rageIdleDecaySeconds", 10.0, 0.0, 120.0);

        // The cap of 10 per second is above a full bar, so a high value can empty the bar within
        // one second; the default 0.25 empties a full bar in 4 seconds.
        RAGE_DECAY_PER_SECOND = builder
                .comment("怒气衰减速率：空闲超过阈值后每秒流失的怒气值(0~1为一条) (默认: 0.25)")
                .defineInRange("rageDecayPerSecond", 0.25, 0.0, 10.0);

        RAGE_MODE_DURATION_SECONDS = builder
                .comment("怒气模式持续时间，秒 (默认: 9)")
                .defineInRange("rageModeDurationSeconds", 9.0, 0.1, 120.0);

        RAGE_DAMAGE_BOOST = builder
                .comment("怒气模式伤害加成（加法，乘性作用在造成的伤害上） (默认: 0.35 = +35%)")
                .defineInRange("rageDamageBoost", 0.35, 0.0, 10.0);

        // Radius in blocks used for every boss test, and also for the no-boss countdown.
        ADRENALINE_BOSS_SCAN_RANGE = builder
                .comment("肾上腺素Boss判定范围：以此距离扫描附近是否存在Boss级生物(原生Boss/血量达阈值/白名单Boss) (默认: 48格)")
                .defineInRange("adrenalineBossScanRange", 48.0, 5.0, 256.0);

        // Lowest allowed value is 50, so ordinary low-health mobs cannot be set to count as
        // bosses.
        ADRENALINE_BOSS_HEALTH_THRESHOLD = builder
                .comment("肾上腺素Boss判定血量阈值：此范围内最高血量达到该值的非玩家生物也会被视为Boss(默认: 500)")
                .defineInRange("adrenalineBossHealthThreshold", 500.0, 50.0, 100000.0);

        // Selects between the two damage responses; this switch decides whether
        // adrenalineFullDamageReduction or adrenalineDrainPerHealthPercent takes effect.
        ADRENALINE_FAITHFUL_BAR = builder
                .comment(
                        "肾上腺素条是否用\"更还原\"的逻辑 (默认: true)",
                        "true = 原本逻辑：玩家受击即**清零整条**；满条未激活时受击减伤 adrenalineFullDamageReduction 并清零整条(一次性护盾)。",
                        "false = 删掉满条时的受伤一次性护盾，受击**只按** adrenalineDrainPerHealthPercent 的比例扣除(不额外清零)。")
                .define("adrenalineFaithfulBar", true);

        ADRENALINE_CHARGE_PER_SECOND = builder
                .comment("肾上腺素充能速率：Boss战中每秒充入的肾上腺素(0~1为一条) (默认: 0.01665 ≈ 60秒充满)")
                .defineInRange("adrenalineChargePerSecond", 0.01665, 0.0, 1.0);

        ADRENALINE_CLEAR_AFTER_NO_BOSS_SECONDS = builder
                .comment(
                        "肾上腺素脱战掉条**延迟**，秒：以Boss判定范围(adrenalineBossScanRange)扫描，",
                        "距离内连续该秒数都没有Boss(被击杀 / 玩家脱离 / 走远)即**开始逐渐流失**(见下面两项) (默认: 3.0；0 = 一脱离就开始掉)。",
                        "生效(激活)期间不适用——模式期间条本来就按生效时长耗到0。")
                .defineInRange("adrenalineClearAfterNoBossSeconds", 3.0, 0.0, 3600.0);

        // The floor of 0.05 seconds keeps the interval from reaching zero.
        ADRENALINE_NO_BOSS_DECAY_INTERVAL_SECONDS = builder
                .comment("肾上腺素脱战掉条**间隔**，秒：开始流失后每隔该秒数掉一次 (默认: 1.0)")
                .defineInRange("adrenalineNoBossDecayIntervalSeconds", 1.0, 0.05, 3600.0);

        // With the defaults of 10% every 1 second, a full bar empties in 10 steps; halving the
        // interval to 0.5 seconds empties it in 5 seconds.
        ADRENALINE_NO_BOSS_DECAY_PERCENT = builder
                .comment("肾上腺素脱战掉条**幅度**：每次掉掉\"肾上腺素最大值\"的百分比 (默认: 10 = 每 1 秒掉 10%，满条约 10 秒掉光)")
                .defineInRange("adrenalineNoBossDecayPercent", 10.0, 0.0, 100.0);

        ADRENALINE_MODE_DURATION_SECONDS = builder
                .comment("肾上腺素模式持续时间，秒 (默认: 5)")
                .defineInRange("adrenalineModeDurationSeconds", 5.0, 0.1, 120.0);

        ADRENALINE_DAMAGE_BOOST = builder
                .comment("肾上腺素模式伤害加成（加法，乘性作用在造成的伤害上） (默认: 2.0 = +200%，即3倍)")
                .defineInRange("adrenalineDamageBoost", 2.0, 0.0, 50.0);

        // A value of 1.0 would cancel the hit entirely, and 0 leaves the damage unchanged while
        // the bar is still cleared.
        ADRENALINE_FULL_DAMAGE_REDUCTION = builder
                .comment(
                        "肾上腺素满条未激活时受击的减伤比例(并清零)，做一次性护盾 (默认: 0.5 = 50%)",
                        "仅在 adrenalineFaithfulBar = true 时生效。")
                .defineInRange("adrenalineFullDamageReduction", 0.5, 0.0, 1.0);

        // Drain equals lost health percent times this value: losing 4% of max health at the
        // default 10 removes 40% of the bar, and losing 10% or more clears it.
        ADRENALINE_DRAIN_PER_HEALTH_PERCENT = builder
                .comment(
                        "肾上腺素受击扣除：每损失 1% 最大生命值，扣除\"肾上腺素最大值\"的百分比 (默认: 10)",
                        "= 每掉 1% 血扣 10% 肾上腺素；掉 10% 血正好清空整条（0.10 × 10 = 1.0）。",
                        "仅在 adrenalineFaithfulBar = false 时生效（此时没有满条一次性护盾）；",
                        "生效(激活)期间不额外扣除，交由激活消耗逻辑处理。")
                .defineInRange("adrenalineDrainPerHealthPercent", 10.0, 0.0, 100.0);

        // A single loss is compared with this percentage; at the default 50, a 40% drain plays no
        // sound, while a 60% drain or a full clear plays it once.
        ADRENALINE_LOSS_SOUND_MIN_PERCENT = builder
                .comment(
                        "肾上腺素\"流失音效\"触发阈值，%：**单次**流失达到该比例才响一次 (默认: 50)",
                        "= 一口气掉掉半条以上才播 AdrenalineMajorLoss —— 受击清零、脱战掉条都按这条判定，避免每扣一次就响一次。",
                        "100 = 只有整条被清空才响；0 = 每次扣都响(之前的很吵的效果)。")
                .defineInRange("adrenalineLossSoundMinPercent", 50.0, 0.0, 100.0);

        // Nested inside rage_adrenaline, so these keys resolve as
        // rage_adrenaline.sound_volume.<name>.
        builder.comment("怒气 / 肾上腺素音效音量：0 = 静音，1.0 = 原始音量（可填 >1 放大；与原版设置里的\"玩家音效\"滑条相乘）")
                .push("sound_volume");
        RAGE_FULL_SOUND_VOLUME = builder
                .comment("怒气充满 (rage_full) 音量 (默认: 1.0)")
                .defineInRange("rageFullSoundVolume", 1.0, 0.0, 10.0);
        RAGE_ACTIVATE_SOUND_VOLUME = builder
                .comment("激活怒气模式 (rage_activate) 音量 (默认: 1.0)")
                .defineInRange("rageActivateSoundVolume", 1.0, 0.0, 10.0);
        RAGE_END_SOUND_VOLUME = builder
                .comment("怒气模式结束 (rage_end) 音量 (默认: 1.0)")
                .defineInRange("rageEndSoundVolume", 1.0, 0.0, 10.0);
        ADRENALINE_FULL_SOUND_VOLUME = builder
                .comment("肾上腺素充满 (adrenaline_full) 音量 (默认: 1.0)")
                .defineInRange("adrenalineFullSoundVolume", 1.0, 0.0, 10.0);
        ADRENALINE_ACTIVATE_SOUND_VOLUME = builder
                .comment("激活肾上腺素模式 (adrenaline_activate) 音量 (默认: 1.0)")
                .defineInRange("adrenalineActivateSoundVolume", 1.0, 0.0, 10.0);
        ADRENALINE_LOSS_SOUND_VOLUME = builder
                .comment("肾上腺素流失 (adrenaline_loss) 音量 (默认: 1.0)")
                .defineInRange("adrenalineLossSoundVolume", 1.0, 0.0, 10.0);
        // Returns to rage_adrenaline, so the HUD keys below sit beside the rage and adrenaline
        // values rather than under sound_volume.
        builder.pop();

        // A fraction of screen width used for the center of the bar group; the default 0.25
        // centers it in the left half of the screen.
        RAGE_ADRENALINE_HUD_X_PERCENT = builder
                .comment("怒气/肾上腺素HUD水平位置（两条横向槽整体居左半屏，此值为其中心占屏幕宽百分比，0~1） (默认: 0.25)")
                .defineInRange("hudXPercent", 0.25, 0.0, 1.0);

        RAGE_ADRENALINE_HUD_Y_PERCENT = builder
                .comment("怒气/肾上腺素HUD垂直位置（置顶基准，此值为槽上沿距屏幕顶部的偏移，占屏幕高百分比，0~1） (默认: 0.01)")
                .defineInRange("hudYPercent", 0.01, 0.0, 1.0);

        RAGE_ADRENALINE_HUD_SCALE = builder
                .comment("怒气/肾上腺素HUD缩放倍率 (默认: 1.0)")
                .defineInRange("hudScale", 1.0, 0.2, 4.0);

        // Closes rage_adrenaline; every push must be popped before build() is called.
        builder.pop();

        // Built last, after every field is defined, so the spec contains all values; Java also
        // requires each static final field to be assigned exactly once in this block.
        COMMON_CONFIG = builder.build();
    }

    /**
     * The private constructor leaves the class as a holder of static config handles only.
     */
    private RageAdrenalineConfig() {
    }
}
