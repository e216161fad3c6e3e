/*
 * Builds one Forge common configuration spec that holds the tunable numbers for the mod's weapons,
 * their effects and enchantments, and the wing item, and keeps each entry as a public static
 * handle. A static initializer walks a single ForgeConfigSpec.Builder from top to bottom. Each
 * push opens a named section, and each comment call attaches help text to the next push or define.
 * Each define or defineInRange registers a key with its default and bounds and returns the handle
 * stored in a field, and each pop closes the current section. COMMON_CONFIG is built only after
 * every entry has been defined, and the handles report values only after Forge has loaded that
 * spec.
 */
package com.pridalio.toastsweapons.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A purely static holder with nothing instantiated: all of its state is created once, when the JVM
 * initialises the class and runs the static block below.
 */
public class ToastsWeaponsConfig
{
    /**
     * Assigned as the very last step of the static block, so it captures every section and entry
     * defined before it; anything defined after the build call would not belong to this spec.
     */
    public static final ForgeConfigSpec COMMON_CONFIG;
    
    // ==================== 通用设置 ====================
    public static final ForgeConfigSpec.BooleanValue DISABLE_ALL_RECIPES;
    /**
     * Per its help text, weapons that scale by actual ÷ configured attack speed first clamp the
     * actual speed to this cap. Example: cap 5.0, configured 1.0 and actual 8.0 give a ratio of
     * 5.0 ÷ 1.0 = 5.0 instead of 8.0. A value of 0 turns the cap off, and the bounds 0.0 to 1000.0
     * allow exactly that.
     */
    public static final ForgeConfigSpec.DoubleValue ATTACK_SPEED_RATIO_CAP;

    // ==================== Mad Axe (疯狂飞斧) ====================
    public static final ForgeConfigSpec.DoubleValue MADAXE_BASE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MADAXE_ATTACK_SPEED;
    /**
     * Fraction of the player's displayed attack damage that the thrown axe deals: with the 12.0
     * base damage and the 0.8 default, the throw deals 9.6 before strength or sharpness bonuses.
     */
    public static final ForgeConfigSpec.DoubleValue MADAXE_THROWN_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue MADAXE_FLIGHT_SPEED;
    /**
     * Per its text, cooldown ticks = 20 × divisor ÷ actual attack speed. The default 1.0 gives 20
     * × 1.0 ÷ 2.0 = 10 ticks at the default speed of 2.0, and 40 ticks at a speed of 0.5.
     */
    public static final ForgeConfigSpec.DoubleValue MADAXE_COOLDOWN_DIVISOR;
    public static final ForgeConfigSpec.DoubleValue MADAXE_SCAN_RANGE;
    public static final ForgeConfigSpec.DoubleValue MADAXE_TRACK_SCAN_RADIUS;
    /**
     * Fraction of the thrown damage applied on each whirlwind hit. With the defaults (3.0 s, a hit
     * every tick) that is 60 hits × 0.05 = 3.0 times the thrown damage, about 28.8 from a 9.6
     * throw.
     */
    public static final ForgeConfigSpec.DoubleValue MADAXE_WHIRLWIND_DAMAGE_PER_TICK;
    public static final ForgeConfigSpec.DoubleValue MADAXE_WHIRLWIND_DURATION;
    /**
     * Ticks between whirlwind hits. The lower bound of 1 keeps it from reaching zero, and raising
     * it to 2 halves the 60 hits of a 3 s whirlwind to 30.
     */
    public static final ForgeConfigSpec.IntValue MADAXE_WHIRLWIND_DAMAGE_INTERVAL;

    // ==================== Sunblaze (正午) ====================
    public static final ForgeConfigSpec.IntValue SUNBLAZE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue SUNBLAZE_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_SUNBADGE_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_SUNBADGE_DAMAGE_RATIO;
    /**
     * Distance cap in whole blocks; at the default flight speed of 15 blocks/s, 50 blocks is about
     * 3.3 s of flight.
     */
    public static final ForgeConfigSpec.IntValue SUNBLAZE_SUNBADGE_MAX_DISTANCE;

    // ==================== Broken Sunblaze (残缺耀阳) ====================
    public static final ForgeConfigSpec.IntValue BROKEN_SUNBLAZE_DAMAGE;
    /**
     * Its lower bound is 0.01, below the 0.1 minimum used by the other attack speeds in this
     * class.
     */
    public static final ForgeConfigSpec.DoubleValue BROKEN_SUNBLAZE_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue BROKEN_SUNBLAZE_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue BROKEN_SUNBLAZE_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue BROKEN_SUNBLAZE_SHINING_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue BROKEN_SUNBLAZE_SHINING_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue BROKEN_SUNBLAZE_SHINING_MAX_DISTANCE;
    /**
     * The bounds start at 0.0, so the tracking radius can be set to zero; the default of 3.0 is
     * far smaller than the 50-block flight cap.
     */
    public static final ForgeConfigSpec.DoubleValue BROKEN_SUNBLAZE_SHINING_TRACK_RANGE;

    // ==================== Sunblaze Longinus (朗基努斯) ====================
    public static final ForgeConfigSpec.IntValue SUNBLAZE_LONGINUS_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue SUNBLAZE_LONGINUS_DURABILITY;
    /**
     * Blocks per second during the dash; with the 0.25 s default duration the dash covers 40 ×
     * 0.25 = 10 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_DASH_SPEED;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_DASH_DURATION;
    /**
     * Fraction of incoming damage removed while dashing: 0.5 turns a 10-point hit into 5, and the
     * range runs from 0.0 (nothing removed) to 1.0 (everything removed).
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_DASH_DAMAGE_REDUCTION;
    /**
     * Multiplier on weapon damage for targets on the dash path: 12 × 2.0 = 24 at the defaults.
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_DASH_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_LONGINUS_DASH_COOLDOWN;

    // ==================== Sunblaze Balance (忒弥斯天平) ====================
    public static final ForgeConfigSpec.IntValue SUNBLAZE_BALANCE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue SUNBLAZE_BALANCE_DURABILITY;
    /**
     * Pull speed in blocks per second; over the 0.5 s default pull duration, a target travels up
     * to 10 × 0.5 = 5 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_PULL_SPEED;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_PULL_DURATION;
    /**
     * At the defaults the pull radius of 10 blocks is twice the 5-block burst radius.
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_PULL_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_BURST_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_BURST_DAMAGE_RATIO;
    /**
     * Fraction of damage ignored during the pull: the default 1.0 ignores all of it and 0.0
     * ignores none.
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_DAMAGE_IMMUNITY;
    /**
     * Attack speed increase given by the balance effect, as a fraction; per its text it lasts for
     * the effect duration, 5.0 s by default.
     */
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_ATTACK_SPEED_BOOST;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_EFFECT_DURATION;
    public static final ForgeConfigSpec.DoubleValue SUNBLAZE_BALANCE_COOLDOWN;

    // ==================== Rainy Days (雨天) ====================
    public static final ForgeConfigSpec.IntValue RAINY_DAYS_DURABILITY;
    /**
     * Whole seconds, because this is an IntValue bounded 1 to 60; the default is 1.
     */
    public static final ForgeConfigSpec.IntValue RAIN_EROSION_DURATION;
    /**
     * Fraction of the target's current armor that erosion removes: 0.15 of 20 armor points is 3.
     */
    public static final ForgeConfigSpec.DoubleValue RAIN_EROSION_ARMOR_PERCENT;
    public static final ForgeConfigSpec.DoubleValue RAINY_SHINING_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue RAINY_SHINING_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue RAINY_SHINING_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue RAINY_SHINING_TRACK_RANGE;
    public static final ForgeConfigSpec.DoubleValue RAINY_SUNBADGE_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue RAINY_SUNBADGE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue RAINY_SUNBADGE_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue RAINY_SUNBADGE_TRACK_RANGE;
    /**
     * With the defaults, 40 blocks/s × 0.25 s = 10 blocks, the same distance as the standalone
     * Longinus dash.
     */
    public static final ForgeConfigSpec.DoubleValue RAINY_LONGINUS_DASH_SPEED;
    public static final ForgeConfigSpec.DoubleValue RAINY_LONGINUS_DASH_DURATION;
    public static final ForgeConfigSpec.DoubleValue RAINY_LONGINUS_DASH_DAMAGE_REDUCTION;
    public static final ForgeConfigSpec.DoubleValue RAINY_LONGINUS_DASH_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue RAINY_LONGINUS_COOLDOWN;
    /**
     * 10 × 0.5 = 5 blocks of pull at the defaults, matching the standalone Balance pull.
     */
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_PULL_SPEED;
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_PULL_DURATION;
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_PULL_RADIUS;
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_BURST_RADIUS;
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_BURST_DAMAGE_RATIO;
    /**
     * Per its text this immunity also applies while crouching, not only during the pull.
     */
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_DAMAGE_IMMUNITY;
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_EFFECT_DURATION;
    public static final ForgeConfigSpec.DoubleValue RAINY_BALANCE_COOLDOWN;

    // ==================== Shadow Cleaver (影切) ====================
    public static final ForgeConfigSpec.IntValue SHADOW_CLEAVER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SHADOW_CLEAVER_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue SHADOW_CLEAVER_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue SHADOW_CLEAVER_DURABILITY;
    /**
     * Charges gained per melee hit; with 2 per hit and a store of 10, five hits fill the store
     * from empty.
     */
    public static final ForgeConfigSpec.IntValue SHADOW_CLEAVER_HIT_CHARGES;
    public static final ForgeConfigSpec.IntValue SHADOW_CLEAVER_MAX_CHARGES;
    public static final ForgeConfigSpec.DoubleValue SHADOW_CLEAVER_PROJECTILE_SPEED;
    /**
     * Per its text this is added as downward acceleration each tick: 0.03 over 20 ticks builds up
     * 0.6, and 0.0 keeps the projectile flying straight.
     */
    public static final ForgeConfigSpec.DoubleValue SHADOW_CLEAVER_PROJECTILE_GRAVITY;
    public static final ForgeConfigSpec.IntValue SHADOW_CLEAVER_PROJECTILE_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue SHADOW_CLEAVER_PROJECTILE_DAMAGE_RATIO;
    /**
     * 0.1 s is 2 ticks; the 0.01 s floor is shorter than a single tick.
     */
    public static final ForgeConfigSpec.DoubleValue SHADOW_CLEAVER_PROJECTILE_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue SHADOW_ROTTING_DURATION;
    /**
     * Damage per level on each pulse. With the 0.5 s duration (10 ticks) and the 2-tick interval,
     * that is up to 5 pulses of 1.0 per level.
     */
    public static final ForgeConfigSpec.DoubleValue SHADOW_ROTTING_DAMAGE;
    public static final ForgeConfigSpec.IntValue SHADOW_ROTTING_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue SHADOW_SWALLOW_DAMAGE_PER_STACK;
    /**
     * Cap on shadow swallow stacks: 10 stacks × 5.0 per stack is at most 50 extra damage with the
     * defaults.
     */
    public static final ForgeConfigSpec.IntValue SHADOW_SWALLOW_MAX_STACKS;

    // ==================== Anima Greatsword (斩魄巨刃) ====================
    public static final ForgeConfigSpec.DoubleValue ANIMA_GREATSWORD_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ANIMA_GREATSWORD_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue ANIMA_GREATSWORD_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue ANIMA_GREATSWORD_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue ANIMA_POLLUTING_SPEED;
    /**
     * 0.8 × 22.5 = 18 per horizontal projectile, while the falling projectile at 0.6 deals 13.5.
     */
    public static final ForgeConfigSpec.DoubleValue ANIMA_POLLUTING_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue ANIMA_POLLUTING_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue ANIMA_POLLUTION_SPEED;
    public static final ForgeConfigSpec.DoubleValue ANIMA_POLLUTION_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue ANIMA_GREATSWORD_SPIRIT_SLAYER_DAMAGE_RATIO;
    /**
     * These four effect entries sit in the anima_greatsword section under the generic keys
     * duration, damageInterval, damage and maxLevel; hellfireburning repeats the same four keys
     * inside bleeding_hellfire.
     */
    public static final ForgeConfigSpec.DoubleValue ANIMAPOLLUTING_DURATION;
    public static final ForgeConfigSpec.IntValue ANIMAPOLLUTING_DAMAGE_INTERVAL;
    /**
     * Per level on each pulse: 1.0 s at a 2-tick interval gives 10 pulses, so a level-10 target
     * takes up to 10 × 1.0 × 10 = 100.
     */
    public static final ForgeConfigSpec.DoubleValue ANIMAPOLLUTING_DAMAGE;
    public static final ForgeConfigSpec.IntValue ANIMAPOLLUTING_MAX_LEVEL;

    // ==================== Starry Night (群星之夜) ====================
    public static final ForgeConfigSpec.DoubleValue STARRY_NIGHT_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue STARRY_NIGHT_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue STARRY_NIGHT_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue STARRY_NIGHT_DURABILITY;
    /**
     * The 30-block cap at 10 blocks/s is 3 s of flight, which per the hover entry is followed by
     * up to 2.0 s of lingering.
     */
    public static final ForgeConfigSpec.DoubleValue STARRY_PROJECTILE_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue STARRY_PROJECTILE_DAMAGE_RATIO;
    /**
     * Hit limit per main projectile; sub-projectiles use their own penetration limit, 2 by
     * default.
     */
    public static final ForgeConfigSpec.IntValue STARRY_PROJECTILE_MAX_HITS;
    public static final ForgeConfigSpec.IntValue STARRY_PROJECTILE_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue STARRY_PROJECTILE_HOVER_DURATION;
    public static final ForgeConfigSpec.DoubleValue STARRY_SUB_PROJECTILE_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue STARRY_SUB_PROJECTILE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue STARRY_SUB_PROJECTILE_MAX_PENETRATIONS;
    public static final ForgeConfigSpec.DoubleValue STARRY_EFFECT_DURATION;
    public static final ForgeConfigSpec.IntValue STARRY_EFFECT_DAMAGE_INTERVAL;
    /**
     * 1.0 s at a 4-tick interval gives 5 pulses; at the level-15 cap with 1.0 per level, that is
     * 15 per pulse and 75 over the full duration.
     */
    public static final ForgeConfigSpec.DoubleValue STARRY_EFFECT_DAMAGE;
    public static final ForgeConfigSpec.IntValue STARRY_EFFECT_MAX_LEVEL;
    public static final ForgeConfigSpec.DoubleValue STARRY_POLARIS_SUB_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue STARRY_POLARIS_TRACKING_RANGE;
    /**
     * Number of polaris sub-projectiles; each uses the 0.4 polaris ratio, so four of them total
     * 1.6 times weapon damage if all connect.
     */
    public static final ForgeConfigSpec.IntValue STARRY_POLARIS_SUB_COUNT;

    // ==================== Bleeding Hellfire (狱血) ====================
    public static final ForgeConfigSpec.DoubleValue BLEEDING_HELLFIRE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_HELLFIRE_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue BLEEDING_HELLFIRE_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue BLEEDING_HELLFIRE_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue HELLFIRE_CUTTER_SPEED;
    /**
     * 0.6 × 13 = 7.8 per cutter at the defaults.
     */
    public static final ForgeConfigSpec.DoubleValue HELLFIRE_CUTTER_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue HELLFIRE_CUTTER_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue HELLFIRE_CUTTING_SPEED;
    public static final ForgeConfigSpec.DoubleValue HELLFIRE_CUTTING_DAMAGE_RATIO;
    /**
     * Multiplies the cutting ratio: 0.3 × 2.0 = 0.6, so with 13 damage a cutting hit rises from
     * 3.9 to 7.8.
     */
    public static final ForgeConfigSpec.DoubleValue DANTE_SYMPHONY_CUTTING_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue HELLFIREBURNING_DURATION;
    public static final ForgeConfigSpec.IntValue HELLFIREBURNING_DAMAGE_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue HELLFIREBURNING_DAMAGE;
    /**
     * 15 levels at 1.0 per level per pulse, with 10 pulses in 1.0 s at a 2-tick interval, give up
     * to 150.
     */
    public static final ForgeConfigSpec.IntValue HELLFIREBURNING_MAX_LEVEL;

    // ==================== Cosmos Ark (秩序方舟) ====================
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_ATTACK_SPEED;
    /**
     * Per its text, this is the reference for the fifth slash's throw and cut damage, which is
     * scaled by actual speed ÷ this value: actual 2.0 over 1.0 doubles it.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_ENTITY_REACH;
    /**
     * Per its text each segment lasts base time × this ÷ attack speed, so a 0.6 s segment at 1.0
     * and speed 2.0 plays in 0.3 s.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_ANIM_SPEED;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_HIT_DAMAGE_RATIO;
    /**
     * Per its text this sets both the hit range and the phantom size; a charged slash uses 7.0 ×
     * 1.3 = 9.1 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SLASH_RADIUS;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_NEEDLE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_NEEDLE_SPEED;
    /**
     * Whole blocks; at 30 blocks/s the needle reaches its 60-block cap in 2 s.
     */
    public static final ForgeConfigSpec.IntValue COSMOS_ARK_NEEDLE_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_THUNDER_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_THUNDER_SPEED;
    /**
     * Per its text, while flying toward the crosshair the thunder locks onto the nearest reachable
     * enemy within this radius.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_THUNDER_TRACK_RANGE;
    public static final ForgeConfigSpec.IntValue COSMOS_ARK_THUNDER_COUNT;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_THROW_HOLD_SECONDS;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_THROW_SPEED;
    public static final ForgeConfigSpec.IntValue COSMOS_ARK_THROW_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_ORBIT_SECONDS;
    /**
     * Per-hit fraction for the orbit cuts; the value passed as the default is 1.0, so with 30
     * damage each cut deals 30.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_ORBIT_DAMAGE_RATIO;
    /**
     * Ticks between cut hits. With the value passed as the default, 6, a full 3.0 s orbit (60
     * ticks) gives 10 hits, or 300 total at 30 damage and ratio 1.0.
     */
    public static final ForgeConfigSpec.IntValue COSMOS_ARK_ORBIT_TICK_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_RELEASE_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_RELEASE_DAMAGE_RATIO;
    /**
     * Half the edge of a box: 3.0 gives a 6 × 6 × 6 area.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_RELEASE_RADIUS;
    /**
     * Per its text each creature on the fifth slash's path is hit by the galaxy only once, for 0.1
     * × 30 = 3.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_GALAXY_DAMAGE_RATIO;
    /**
     * 0.5 s is 10 ticks during which the next incoming damage is blocked.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SCISSOR_GUARD_SECONDS;
    /**
     * Per its text the first 35% of the animation opens the scissors: 0.3 s × 0.35 ≈ 0.105 s, and
     * the remaining ≈ 0.195 s closes them.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SCISSOR_ANIM_SECONDS;
    /**
     * The lower bound of 0.0 allows no cooldown at all.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SCISSOR_COOLDOWN_SECONDS;
    /**
     * Per its text, a successful block or scissor hit refills charges straight to this cap rather
     * than adding one.
     */
    public static final ForgeConfigSpec.IntValue COSMOS_ARK_CHARGE_MAX;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_CHARGE_DAMAGE_MULTIPLIER;
    /**
     * 10 ticks is 0.5 s; 0 grants no invulnerability.
     */
    public static final ForgeConfigSpec.IntValue COSMOS_ARK_PARRY_INVULNERABILITY_TICKS;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_CHARGE_SLASH_RADIUS_MULTIPLIER;
    /**
     * With the defaults a charged slash is 1.3 times wider and deals 1.35 times the area damage:
     * 30 × 1.0 × 1.35 = 40.5.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_CHARGE_SLASH_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SCISSOR_GUARD_DAMAGE_RATIO;
    /**
     * Per its text the model scales with this value against a base of 7, so 14 doubles it and 3
     * shrinks it to 3/7.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SCISSOR_GUARD_RADIUS;

    // ==================== 音效音量倍率 ====================
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SWORD_SOUND_VOLUME;
    /**
     * These Cosmos Ark volume multipliers are defined in its nested sound_volume section. Per the
     * section text they multiply the player's sound slider: 0.0 mutes, and values above 1.0
     * amplify, up to 10.0.
     */
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_MEATY_SLASH_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_DEFENDED_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SCISSOR_SNAP_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_SWIFT_SLICE_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue COSMOS_ARK_PHANTOM_PHOENIX_SOUND_VOLUME;

    // ==================== Calamitous Collapse (灾厄之末) ====================
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_COLLAPSE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_COLLAPSE_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_COLLAPSE_ENTITY_REACH;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_PROJECTILE_SPEED;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_PROJECTILE_DAMAGE_RATIO;
    /**
     * At 15 blocks/s the 90-block cap is 6 s of flight.
     */
    public static final ForgeConfigSpec.IntValue CALAMITOUS_PROJECTILE_MAX_DISTANCE;
    /**
     * Per its text, with 3 allowed, a fourth stuck projectile sends the earliest one flying off
     * along the player-to-target ray; the bounds keep this between 1 and 5.
     */
    public static final ForgeConfigSpec.IntValue CALAMITOUS_MAX_STUCK;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SLASH_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SLASH_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SLASH_RADIUS;
    /**
     * Per its text, each slash spends one count, a slash that knocks a stuck blade loose adds one
     * back, and the phantom stays while the remainder is above zero. With 1, a knock-loose slash
     * leaves 1 − 1 + 1 = 1 and continues, while a plain slash leaves 0.
     */
    public static final ForgeConfigSpec.IntValue CALAMITOUS_MIN_SLASH_COUNT;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SLASH_FLIGHT_RECOVER_RATIO;
    /**
     * Fraction of max health restored per creature hit: a 20-health player who hits 3 creatures
     * regains 3 × 0.2 = 0.6.
     */
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SLASH_HEALTH_RECOVER_RATIO;
    /**
     * A boolean created with define, defaulting to true, so it has no bounds.
     */
    public static final ForgeConfigSpec.BooleanValue CALAMITOUS_SLASH_HIT_ALL_PARTS;
    /**
     * Multiplied by the number of stuck projectiles cleared: three stuck blades at 1.2 each add
     * 3.6 times current weapon damage, which is 118.8 at 33.
     */
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_STUCK_BONUS_DAMAGE_RATIO;
    /**
     * Whole seconds, from 5 to 3600; 60 s is 1200 ticks.
     */
    public static final ForgeConfigSpec.IntValue CALAMITOUS_STUCK_MAX_LIFETIME_SECONDS;
    public static final ForgeConfigSpec.IntValue CALAMITOUS_MARK_LIFETIME_SECONDS;
    /**
     * 2.0 × 33 = 66 within the blast radius at the defaults.
     */
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_MARK_LIGHTNING_DAMAGE_RATIO;
    /**
     * Per its text this single number sets both the damage radius and the full radius of the
     * visual orb.
     */
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_MARK_LIGHTNING_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_FLYOFF_SPEED;
    public static final ForgeConfigSpec.IntValue CALAMITOUS_FLYOFF_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_FLYOFF_DAMAGE_RATIO;

    // ==================== 灾厄之末音效音量倍率 ====================
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SWORD_SOUND_VOLUME;
    /**
     * Per its text this multiplies a base volume that rises with the combo, 3.0 on the first hit
     * plus 0.15 per step: 3.0 + 9 × 0.15 = 4.35 on the tenth. At 0.5, that tenth hit plays at
     * 2.175.
     */
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SWORD_HIT_SOUND_VOLUME;
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_FLYING_SWORD_HIT_SOUND_VOLUME;
    /**
     * Declared with the sound fields, but defined after the sound_volume pop, so its key sits
     * directly in calamitous_collapse.
     */
    public static final ForgeConfigSpec.DoubleValue CALAMITOUS_SWORD_HIT_COMBO_RESET_SECONDS;

    // ==================== Leviathan Axe (利维坦之斧) ====================
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DAMAGE;
    /**
     * Per its text every Leviathan damage is multiplied by this. With 30 damage, the fourth slash
     * at 1.5 and this at 0.8 gives 30 × 1.5 × 0.8 = 36; 0.0 is within range.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DAMAGE_MULTIPLIER;
    /**
     * Per its text the speed ratio is actual ÷ this value. At actual 2.0 the ratio of 2 halves
     * animation and recovery times and doubles throw, beam, ice-spike and crescent damage, while
     * the blade's own swing hit is not multiplied.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_ATTACK_SPEED;
    /**
     * Per its text, left slashes one to three and the dash slash reach this far, while the fourth
     * left slash and the right-click chain add one more block, for 5.0 at the defaults.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_ENTITY_REACH;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SLASH1_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SLASH2_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SLASH3_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SLASH4_DAMAGE_RATIO;
    /**
     * Per its text the three right-click cuts total 0.9 + 0.9 + 1.3 = 3.1 over 2.06 s. That is
     * about 1.5 times current damage per second, the sustained baseline the other ratios are
     * measured against.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_RIGHT1_DAMAGE_RATIO;
    /**
     * Per its text the second cut's animation runs at 0.85 of base time and the third at 0.85 ×
     * 0.85 ≈ 0.72, so the strongest cut is also the quickest.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_RIGHT2_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_RIGHT3_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DASH_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CHOP_DAMAGE_RATIO;
    /**
     * Per its text this replaces spinDamageRatio (1.3) for the empowered full-circle slash: 30 ×
     * 1.5 = 45 instead of 39.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_ICE_DERIVE_DAMAGE_RATIO;
    /**
     * Per its text, 2.4 over 1.2 s is 2.0 times current damage per second, about 0.5 above the 1.5
     * right-click baseline, as the gain from spending 10 frost points.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_ICE_STRIKE_DAMAGE_RATIO;
    /**
     * Six attached hits at 0.3 each total 1.8 times current damage; at one frost point per hit,
     * they build up to 6 points.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DOUBLE_THROW_DAMAGE_RATIO;
    /**
     * The empowered version keeps six hits, but each becomes a 1-block-radius area hit: 6 × 0.45 =
     * 2.7 per target caught.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_EMPOWERED_DOUBLE_THROW_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CHARGED_THROW_DAMAGE_RATIO;
    /**
     * Per its text the empowered charged throw also flies 1.5 times faster and in a straight line.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_EMPOWERED_CHARGED_THROW_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_EMPTY1_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_EMPTY2_DAMAGE_RATIO;
    /**
     * Per its text one loop of the empty-handed chain totals 1.0 + 1.0 + 1.1 = 3.1 times current
     * damage and builds 2 + 2 + 3 = 7 frost points.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_EMPTY3_DAMAGE_RATIO;
    /**
     * Its key is airRecallChopDamageRatio, which differs from the field name; changing that key
     * string would leave an existing file's value under the old key unread.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_AIR_RECALL_DAMAGE_RATIO;
    /**
     * 20 ticks is 1 s of frozen AI; 0 disables freezing, and the cap of 600 is 30 s.
     */
    public static final ForgeConfigSpec.IntValue LEVIATHAN_AXE_ICE_DERIVE_FREEZE_TICKS;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_BEAM_LENGTH;
    /**
     * Per its text this is applied every 2 ticks: a full 100-tick beam gives 50 hits × 0.4 = 20
     * times current damage to a target that stays in it, before the speed ratio.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_BEAM_DAMAGE_RATIO;
    /**
     * The bounds of 20 to 1200 ticks span 1 s to 60 s.
     */
    public static final ForgeConfigSpec.IntValue LEVIATHAN_AXE_BEAM_DURATION_TICKS;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_BEAM_ORB_DAMAGE_RATIO;
    /**
     * Seven turns at 0.7 each give 4.9 times current damage per target over the default 1.4 s.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SPIN7_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_LOCK_RANGE;
    /**
     * Per its text there are at most 8 locks, so a round deals at most 8 × 1.0 = 8 times current
     * damage.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_LOCK_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_LEAP_AOE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SPIN_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SNEAK1_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_SNEAK2_DAMAGE_RATIO;
    /**
     * Per its text the fourth segment orbits twice, so a target can take up to 2 × 1.2 = 2.4 times
     * current damage from it.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_ORBIT_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CROUCH_R1_DAMAGE_RATIO;
    /**
     * Per its text, 1.35 times current damage per second is the 1.5 baseline × 0.9, reduced
     * because these throws lose damage with distance.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CROUCH_THROW_DAMAGE_RATIO;
    /**
     * Scaled by the speed ratio per its text: 1.5 s at a ratio of 2.0 becomes 0.75 s of minimum
     * flight.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CROUCH_THROW_MIN_FLIGHT;
    /**
     * Its key is crouchThrowMinInterval, which differs from the field name. Per its text this is
     * real time and is not divided by the speed ratio, so 0.3 s is 6 ticks at any attack speed.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CROUCH_THROW_MIN_NEXT;
    /**
     * Scales relative to the dash chop's 1.6 ratio: the three derived chops deal 1.6 × 0.9 = 1.44,
     * 1.6 and 1.6 × 1.1 = 1.76 times current damage, with 5-, 6- and 7-block spikes.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DERIVED_CHOP_1_DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DERIVED_CHOP_2_DAMAGE_SCALE;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_DERIVED_CHOP_3_DAMAGE_SCALE;
    /**
     * Per its text each sweep deals (actual ÷ configured speed) × current damage × ratio: 2.0 ÷
     * 1.0 × 30 × 0.2 = 12. One sweep every 4 ticks over about 2 s is about 10 sweeps, around 120
     * in total.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_ICE_SPIKE_DAMAGE_RATIO;
    /**
     * Per its text the same formula applies: at a speed ratio of 1.0 and 30 damage, a throw deals
     * 30 × 1.2 = 36 to each target once across both legs.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_THROW_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_THROW_MAX_DISTANCE;
    /**
     * With the 30-block outward leg at 20 blocks/s, the outward flight takes 1.5 s, and the return
     * is at the same speed.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_THROW_FLIGHT_SPEED;
    /**
     * Degrees per tick: at 30° per tick, the returning axe needs 6 ticks to reverse its heading by
     * 180°.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_THROW_TURN_RATE;
    /**
     * Scaled like the other recoveries: 0.5 s at a speed ratio of 2.0 is 0.25 s.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_CAUGHT_RECOVERY;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_QI_SPEED;
    /**
     * At 30 blocks/s the crescent covers its 24-block range in 0.8 s.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_QI_MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_QI_RADIUS;
    /**
     * The lower bound of 0.0 is allowed for this thickness.
     */
    public static final ForgeConfigSpec.DoubleValue LEVIATHAN_AXE_QI_THICKNESS;

    // ==================== 灾厄将临 (Calamity Impending) ====================
    public static final ForgeConfigSpec.DoubleValue CALAMITY_IMPENDING_DAMAGE_PER_LEVEL;
    /**
     * 5 levels by default, with a cap of 255; 5 levels × 2.0 = +10 damage.
     */
    public static final ForgeConfigSpec.IntValue CALAMITY_IMPENDING_MAX_LEVEL;
    /**
     * Charged per level per second: level 5 drains 50 durability per second, so an item with 2048
     * durability lasts about 41 s.
     */
    public static final ForgeConfigSpec.IntValue CALAMITY_IMPENDING_DURABILITY_PER_SECOND;

    // ==================== Heavens Vault (天堂之顶) ====================
    public static final ForgeConfigSpec.DoubleValue HEAVENS_VAULT_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_VAULT_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_VAULT_ENTITY_REACH;
    public static final ForgeConfigSpec.IntValue HEAVENS_VAULT_DURABILITY;
    /**
     * Apex angle of the spread cone, from 1° to 45°.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_CONE_ANGLE;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_DAMAGE_RATIO;
    /**
     * Twice the 0.15 of the six normal knives: at 11 damage, 3.3 versus 1.65.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_HUMILITY_DAMAGE_RATIO;
    /**
     * 100 blocks at 25 blocks/s is 4 s of flight.
     */
    public static final ForgeConfigSpec.IntValue HEAVENS_KNIFE_MAX_DISTANCE;
    /**
     * From 0 to 10 bounces; per its text a knife that exceeds the count disappears, so at 0 it
     * goes at the first block.
     */
    public static final ForgeConfigSpec.IntValue HEAVENS_KNIFE_BOUNCE_COUNT;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_ABLUTION_DURATION;
    public static final ForgeConfigSpec.IntValue HEAVENS_KNIFE_ABLUTION_DAMAGE_INTERVAL;
    /**
     * 1.0 s at a 4-tick interval gives 5 pulses; at level 15 with 1.0 per level, that is 75 over
     * the duration.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_ABLUTION_DAMAGE;
    public static final ForgeConfigSpec.IntValue HEAVENS_KNIFE_ABLUTION_MAX_LEVEL;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_MODEST_DURATION;
    public static final ForgeConfigSpec.IntValue HEAVENS_KNIFE_MODEST_DAMAGE_INTERVAL;
    /**
     * 2.0 s at a 4-tick interval gives 10 pulses, twice as many as ablution.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVENS_KNIFE_MODEST_DAMAGE;
    public static final ForgeConfigSpec.IntValue HEAVENS_KNIFE_MODEST_MAX_LEVEL;
    /**
     * 3 levels × 0.05 gives 15% life steal at the maximum level.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVENS_VAULT_ARIA_HEAL_RATIO;
    public static final ForgeConfigSpec.IntValue HEAVENS_VAULT_ARIA_MAX_LEVEL;
    public static final ForgeConfigSpec.DoubleValue HEAVENS_VAULT_ARIA_TRACKING_RANGE;

    // ==================== Adam Smasher (亚当重锤) ====================
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_ATTACK_SPEED;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_ENTITY_REACH;
    /**
     * The durability bounds reach 1,000,000 here.
     */
    public static final ForgeConfigSpec.IntValue ADAM_SMASHER_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_NORMAL_PROJECTILE_SPEED;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_RAGE_PROJECTILE_SPEED;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_BOMB_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_NORMAL_DAMAGE_RATIO;
    /**
     * 3.0 × 32 = 96 per rage projectile.
     */
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_RAGE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_BOMB_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue ADAM_SMASHER_NORMAL_MAX_DISTANCE;
    public static final ForgeConfigSpec.IntValue ADAM_SMASHER_RAGE_MAX_DISTANCE;
    /**
     * Per its text, the rage projectile needs six counted hits before it can be thrown.
     */
    public static final ForgeConfigSpec.IntValue ADAM_SMASHER_RAGE_REQUIRED_HITS;
    /**
     * Per its text, a 1.5-block radius covers roughly a 3 × 3 × 3 area.
     */
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_BOMB_EXPLOSION_RADIUS;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_GUTS_DAMAGE_RATIO;
    /**
     * 3.0 × 32 = 96 for the guts blast on an empowered hit.
     */
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_GUTS_RAGE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue ADAM_SMASHER_GUTS_EXPLOSION_RADIUS;

    // ==================== Angel's Wings (天使之翼) ====================
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_MAX_FLIGHT_TIME;
    /**
     * Per its text this already includes a 2.5 factor and is multiplied by the player's
     * flying-speed attribute, which defaults to 0.4: 22.5 × 0.4 = 9 blocks/s.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_MAX_FLIGHT_SPEED;
    /**
     * The same rule applies: 37.5 × 0.4 = 15 blocks/s².
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_FLIGHT_ACCELERATION;
    /**
     * 0.02 of the max flight time per tick, so refilling from empty takes 50 ticks (2.5 s) before
     * any recovery attribute.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_RECOVERY_PER_TICK;
    /**
     * 0.4 blocks per tick is 8 blocks/s.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_HIT_PUSH;
    /**
     * 0.1 of the 7 s maximum is 0.7 s per mid-air re-takeoff.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_RETAKE_OFF_TIME_COST;
    /**
     * A player running at 4 blocks/s takes off with 4 × 1.3 = 5.2.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_AIR_SPEED_RATIO;
    /**
     * Applied per tick while turning less than 90°: 1.01 over 20 ticks is about 1.22 times the
     * starting speed.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_AIR_INERTIA;
    /**
     * 10 blocks per tick is 200 blocks/s.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_AIR_MAX_SPEED;
    /**
     * 0.5 turns 6 blocks/s into 3 after a turn past 90°.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_TURN_AROUND_SPEED_FACTOR;
    /**
     * With the maintained speed at 4 blocks/s, a jump above 4 × 1.5 = 6 counts as a boost.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_BOOST_TRIGGER_RATIO;
    /**
     * Another case: maintained 4, boosted to 20, kept 4 + 16 × 0.2 = 7.2.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_BOOST_KEEP_GAP_RATIO;
    /**
     * The step size is fixed: with a peak of 10 and a kept speed of 3.6, (10 − 3.6) × 0.1 = 0.64
     * per tick, reaching 3.6 in 10 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue ANGELS_WINGS_BOOST_DECAY;

    // ==================== Feather Shards (千羽) ====================
    public static final ForgeConfigSpec.IntValue FEATHER_SHARDS_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue FEATHER_SHARDS_ATTACK_SPEED;
    /**
     * Added to the vanilla 3.0: 1.0 gives 4.0, and negative values down to −5.0 are allowed.
     */
    public static final ForgeConfigSpec.DoubleValue FEATHER_SHARDS_ENTITY_REACH_ADJUST;
    public static final ForgeConfigSpec.IntValue FEATHER_SHARDS_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue FEATHER_AOE_BEHIND_RADIUS;
    public static final ForgeConfigSpec.DoubleValue FEATHER_AOE_BEHIND_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue FEATHER_SWING_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue FEATHER_SWING_TRACK_RANGE;
    public static final ForgeConfigSpec.DoubleValue FEATHER_FAN_RADIUS;
    public static final ForgeConfigSpec.DoubleValue FEATHER_FAN_DAMAGE_RATIO;
    /**
     * Added to the reach: 4.0 + 3.0 = 7.0 blocks at the defaults.
     */
    public static final ForgeConfigSpec.DoubleValue FEATHER_CHARGE_RADIUS_ADD;
    public static final ForgeConfigSpec.DoubleValue FEATHER_CHARGE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.IntValue FEATHER_SUMMON_BASE;
    /**
     * Caps how many hit targets count toward the number of summoned tracers; 0 is allowed.
     */
    public static final ForgeConfigSpec.IntValue FEATHER_SUMMON_MAX_HITS;
    public static final ForgeConfigSpec.DoubleValue FEATHER_TRACER_TRACK_RANGE;
    public static final ForgeConfigSpec.DoubleValue FEATHER_TRACER_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue FEATHER_TRACER_MAX_STRAIGHT;
    public static final ForgeConfigSpec.DoubleValue FEATHER_TRACER_STRAIGHT_TRACK_RANGE;
    /**
     * Per its text the actual interval is this ÷ attack speed: 6.0 at speed 1.0 is 6 s, and at
     * speed 2.0 it is 3 s.
     */
    public static final ForgeConfigSpec.DoubleValue FEATHER_RECHARGE_SECONDS_BASE;
    public static final ForgeConfigSpec.DoubleValue FEATHER_FLIGHT_SPEED;
    public static final ForgeConfigSpec.DoubleValue FEATHER_MOLT_DURATION_SECONDS;
    /**
     * With the defaults, 5 s of empowerment for every 20 s cooldown.
     */
    public static final ForgeConfigSpec.DoubleValue FEATHER_MOLT_COOLDOWN_SECONDS;

    // ==================== Excalibur (誓约必胜之剑) ====================
    public static final ForgeConfigSpec.IntValue EXCALIBUR_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_ATTACK_SPEED;
    /**
     * 3.0 + 0.5 = 3.5 blocks of reach.
     */
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_ENTITY_REACH_ADJUST;
    public static final ForgeConfigSpec.IntValue EXCALIBUR_DURABILITY;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_DETERMINATION_SPEED;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_DETERMINATION_MAX_DISTANCE;
    /**
     * 0.4 × 18 = 7.2 per determination projectile.
     */
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_DETERMINATION_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_DETERMINATION_TRACK_RANGE;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_PLEDGE_SPEED;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_PLEDGE_MAX_DISTANCE;
    /**
     * 1.5 × 18 = 27 per pledge projectile.
     */
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_PLEDGE_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_PLEDGE_TRACK_RANGE;
    public static final ForgeConfigSpec.IntValue EXCALIBUR_LAYERS_PER_SUCCESS;
    /**
     * 10 ticks is 0.5 s; the minimum is 1 tick.
     */
    public static final ForgeConfigSpec.IntValue EXCALIBUR_INVULNERABILITY_TICKS;
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_BLOCK_DURATION_SECONDS;
    /**
     * 8 s is 160 ticks.
     */
    public static final ForgeConfigSpec.DoubleValue EXCALIBUR_RIGHT_CLICK_COOLDOWN;

    /**
     * Runs once when the class initialises. Every final handle above must be assigned here exactly
     * once for the class to compile, and the order of the defines is the order in which entries
     * appear in the file.
     */
    static
    {
        // The single builder shared by all sections. Its current section path changes with every
        // push and pop, so where a define falls between them decides which table its key ends up
        // in.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        
        // ==================== 通用设置 ====================
        builder.comment("全局设置 (Global Settings)").push("general");
        
        // A define without bounds for the boolean, default false; the comment call just before it
        // attaches to this entry only.
        DISABLE_ALL_RECIPES = builder
                .comment("一键禁用所有模组内配方，用于玩家在已有整合包中自己配置配方 (Disable all recipes from this mod, for players who want to configure recipes manually in an existing pack)")
                .define("disableAllRecipes", false);

        // Forge checks the value read from the file against the 0.0–1000.0 bounds given here.
        ATTACK_SPEED_RATIO_CAP = builder
                .comment("**攻速比值上限**（全局，默认: 5.0）",
                         "利维坦之斧 / 灾厄之末 / 秩序方舟这些\"按攻速比值缩放\"的效果（动画快慢、飞斧加伤、",
                         "斩击伤害与冷却…）在算比值时，**实际攻速**会先被这个值截断：",
                         "实际攻速 > 该值时一律按\"该值 ÷ 配置攻速\"计算，避免攻速被药水 / 附魔 / 其它模组堆到极高时效果失控。",
                         "填 0 = 不设上限（按实际攻速原样计算）。")
                .defineInRange("attackSpeedRatioCap", 5.0, 0.0, 1000.0);
        // Ends general. Each section below opens with its own push and closes with a pop, so keys
        // such as damage, attackSpeed and entityReach can repeat in different tables without
        // clashing.
        builder.pop();

        // ==================== Mad Axe (疯狂飞斧) ====================
        builder.comment("Mad Axe (疯狂飞斧) configuration").push("madaxe");
        
        MADAXE_BASE_DAMAGE = builder
                .comment("近战攻击伤害：**面板写多少就是多少**（内部已扣掉玩家自身那 1 点基础伤害，不再叠加）(默认: 12.0)")
                .defineInRange("baseDamage", 12.0, 1.0, 100.0);
        
        MADAXE_ATTACK_SPEED = builder
                .comment("疯狂飞斧的总攻击速度 (默认: 2.0)")
                .defineInRange("attackSpeed", 2.0, 0.1, 10.0);
        
        MADAXE_THROWN_DAMAGE_RATIO = builder
                .comment("飞斧伤害比例：按玩家**面板攻击伤害**（含武器基础 + 力量/锋利等加成）乘这个比例 (0.8 = 80%)")
                .defineInRange("thrownDamageRatio", 0.8, 0.01, 1.0);
        
        MADAXE_FLIGHT_SPEED = builder
                .comment("飞行速度 (Flight speed in blocks per second)")
                .defineInRange("flightSpeed", 20.0, 1.0, 50.0);
        
        MADAXE_COOLDOWN_DIVISOR = builder
                .comment("冷却固定值 (Cooldown divisor, cooldown ticks = 20 * this / actual attack speed)")
                .defineInRange("cooldownDivisor", 1.0, 0.5, 10.0);
        
        MADAXE_SCAN_RANGE = builder
                .comment("初始索敌距离 (Initial scan range in blocks)")
                .defineInRange("scanRange", 20.0, 1.0, 100.0);
        
        MADAXE_TRACK_SCAN_RADIUS = builder
                .comment("飞行过程中额外追踪半径 (Extra scan radius during flight in blocks)")
                .defineInRange("trackScanRadius", 5.0, 1.0, 50.0);
        
        MADAXE_WHIRLWIND_DAMAGE_PER_TICK = builder
                .comment("回旋打击每 tick 伤害比例 (Whirlwind damage per tick ratio, e.g. 0.05 = 5% of thrown damage)")
                .defineInRange("whirlwindDamagePerTick", 0.05, 0.01, 1.0);
        
        MADAXE_WHIRLWIND_DURATION = builder
                .comment("回旋打击持续时间 (Whirlwind duration in seconds)")
                .defineInRange("whirlwindDuration", 3.0, 0.5, 10.0);
        
        MADAXE_WHIRLWIND_DAMAGE_INTERVAL = builder
                .comment("回旋打击造成伤害的间隔刻数 (Whirlwind damage interval in ticks, e.g. 2 = damage every 2 ticks)")
                .defineInRange("whirlwindDamageInterval", 1, 1, 20);
        
        builder.pop();

        // ==================== Sunblaze (正午) ====================
        builder.comment("正午 (Sunblaze) 配置").push("sunblaze");
        
        // An IntValue because defineInRange received int literals for the default and bounds; a
        // fractional default would mean changing this field to DoubleValue, as the weapons defined
        // with 22.5 or 13.0 already use.
        SUNBLAZE_DAMAGE = builder
                .comment("正午的总攻击伤害 (默认: 9)")
                .defineInRange("damage", 9, 1, 100);
        
        SUNBLAZE_ATTACK_SPEED = builder
                .comment("正午的总攻击速度 (默认: 2.5)")
                .defineInRange("attackSpeed", 2.5, 0.1, 10.0);
        
        SUNBLAZE_ENTITY_REACH = builder
                .comment("正午的实体攻击范围 (默认: 4.0, 原版默认 3.0)")
                .defineInRange("entityReach", 4.0, 0.5, 10.0);
        
        SUNBLAZE_DURABILITY = builder
                .comment("正午的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        SUNBLAZE_SUNBADGE_FLIGHT_SPEED = builder
                .comment("日轮的飞行速度，格/秒 (默认: 15)")
                .defineInRange("sunbadgeFlightSpeed", 15.0, 1.0, 100.0);
        
        SUNBLAZE_SUNBADGE_DAMAGE_RATIO = builder
                .comment("日轮的伤害比例，基于残缺耀阳攻击伤害的百分比 (默认: 1.0 = 100%)")
                .defineInRange("sunbadgeDamageRatio", 1.0, 0.01, 10.0);
        
        SUNBLAZE_SUNBADGE_MAX_DISTANCE = builder
                .comment("日轮的最大飞行距离，格 (默认: 50)")
                .defineInRange("sunbadgeMaxDistance", 50, 5, 500);
        
        builder.pop();

        // ==================== Broken Sunblaze (残缺耀阳) ====================
        builder.comment("残缺耀阳 (Broken Sunblaze) 配置").push("broken_sunblaze");
        
        BROKEN_SUNBLAZE_DAMAGE = builder
                .comment("残缺耀阳的总攻击伤害 (默认: 5)")
                .defineInRange("damage", 5, 1, 100);
        
        BROKEN_SUNBLAZE_ATTACK_SPEED = builder
                .comment("残缺耀阳的总攻击速度 (默认: 4.5)")
                .defineInRange("attackSpeed", 4.5, 0.01, 10.0);
        
        BROKEN_SUNBLAZE_ENTITY_REACH = builder
                .comment("残缺耀阳的实体攻击范围 (默认: 2.0, 原版默认 3.0)")
                .defineInRange("entityReach", 2.0, 0.5, 10.0);

        BROKEN_SUNBLAZE_DURABILITY = builder
                .comment("残缺耀阳的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        // 灵刃形态配置
        BROKEN_SUNBLAZE_SHINING_FLIGHT_SPEED = builder
                .comment("灵刃的飞行速度，格/秒 (默认: 15)")
                .defineInRange("shiningFlightSpeed", 15.0, 1.0, 100.0);
        
        BROKEN_SUNBLAZE_SHINING_DAMAGE_RATIO = builder
                .comment("灵刃的伤害比例，基于残缺耀阳攻击伤害的百分比 (默认: 1.0 = 100%)")
                .defineInRange("shiningDamageRatio", 1.0, 0.01, 10.0);
        
        BROKEN_SUNBLAZE_SHINING_MAX_DISTANCE = builder
                .comment("灵刃的最大飞行距离，格 (默认: 50)")
                .defineInRange("shiningMaxDistance", 50, 5, 500);
        
        BROKEN_SUNBLAZE_SHINING_TRACK_RANGE = builder
                .comment("灵刃的自动追踪范围，格 (默认: 3)")
                .defineInRange("shiningTrackRange", 3.0, 0.0, 20.0);
        
        builder.pop();

        // ==================== Sunblaze Longinus (朗基努斯) ====================
        builder.comment("朗基努斯 (Sunblaze Longinus) 配置").push("sunblaze_longinus");
        
        SUNBLAZE_LONGINUS_DAMAGE = builder
                .comment("朗基努斯的总攻击伤害 (默认: 12)")
                .defineInRange("damage", 12, 1, 100);
        
        SUNBLAZE_LONGINUS_ATTACK_SPEED = builder
                .comment("朗基努斯的总攻击速度 (默认: 1.8)")
                .defineInRange("attackSpeed", 1.8, 0.1, 10.0);
        
        SUNBLAZE_LONGINUS_ENTITY_REACH = builder
                .comment("朗基努斯的实体攻击范围 (默认: 4.0, 原版默认 3.0)")
                .defineInRange("entityReach", 4.0, 0.5, 10.0);
        
        SUNBLAZE_LONGINUS_DURABILITY = builder
                .comment("朗基努斯的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        // 冲刺形态配置
        SUNBLAZE_LONGINUS_DASH_SPEED = builder
                .comment("冲刺速度，格/秒 (默认: 40)")
                .defineInRange("dashSpeed", 40.0, 1.0, 100.0);
        
        SUNBLAZE_LONGINUS_DASH_DURATION = builder
                .comment("冲刺持续时间，秒 (默认: 0.25)")
                .defineInRange("dashDuration", 0.25, 0.05, 5.0);
        
        SUNBLAZE_LONGINUS_DASH_DAMAGE_REDUCTION = builder
                .comment("冲刺过程中受到的伤害减免比例 (默认: 0.5 = 减半)")
                .defineInRange("dashDamageReduction", 0.5, 0.0, 1.0);
        
        SUNBLAZE_LONGINUS_DASH_DAMAGE_RATIO = builder
                .comment("冲刺路径伤害倍率，基于武器伤害 (默认: 2.0 = 200%)")
                .defineInRange("dashDamageRatio", 2.0, 0.1, 10.0);
        
        SUNBLAZE_LONGINUS_DASH_COOLDOWN = builder
                .comment("冲刺冷却时间，秒 (默认: 7.0)")
                .defineInRange("dashCooldown", 7.0, 0.5, 30.0);
        
        builder.pop();

        // ==================== Sunblaze Balance (忒弥斯天平) ====================
        builder.comment("忒弥斯天平 (Sunblaze Balance) 配置").push("sunblaze_balance");
        
        SUNBLAZE_BALANCE_DAMAGE = builder
                .comment("忒弥斯天平的总攻击伤害 (默认: 10)")
                .defineInRange("damage", 10, 1, 100);

        SUNBLAZE_BALANCE_ATTACK_SPEED = builder
                .comment("忒弥斯天平的总攻击速度 (默认: 2.2)")
                .defineInRange("attackSpeed", 2.2, 0.1, 10.0);

        SUNBLAZE_BALANCE_ENTITY_REACH = builder
                .comment("忒弥斯天平的实体攻击范围 (默认: 4.0, 原版默认 3.0)")
                .defineInRange("entityReach", 4.0, 0.5, 10.0);

        SUNBLAZE_BALANCE_DURABILITY = builder
                .comment("忒弥斯天平的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        // 牵引技能配置
        SUNBLAZE_BALANCE_PULL_SPEED = builder
                .comment("牵引速度，格/秒 (默认: 10)")
                .defineInRange("pullSpeed", 10.0, 1.0, 50.0);
        
        SUNBLAZE_BALANCE_PULL_DURATION = builder
                .comment("牵引持续时间，秒 (默认: 0.5)")
                .defineInRange("pullDuration", 0.5, 0.1, 3.0);
        
        SUNBLAZE_BALANCE_PULL_RADIUS = builder
                .comment("牵引半径，格 (默认: 10)")
                .defineInRange("pullRadius", 10.0, 1.0, 50.0);
        
        SUNBLAZE_BALANCE_BURST_RADIUS = builder
                .comment("爆发伤害半径，格 (默认: 5)")
                .defineInRange("burstRadius", 5.0, 1.0, 50.0);
        
        SUNBLAZE_BALANCE_BURST_DAMAGE_RATIO = builder
                .comment("爆发伤害倍率，基于武器伤害 (默认: 1.5 = 150%)")
                .defineInRange("burstDamageRatio", 1.5, 0.1, 10.0);
        
        SUNBLAZE_BALANCE_DAMAGE_IMMUNITY = builder
                .comment("牵引过程中免疫伤害比例 (默认: 1.0 = 100%)")
                .defineInRange("damageImmunity", 1.0, 0.0, 1.0);
        
        SUNBLAZE_BALANCE_ATTACK_SPEED_BOOST = builder
                .comment("天平效果增加的攻速比例 (默认: 0.4 = 40%)")
                .defineInRange("attackSpeedBoost", 0.4, 0.01, 2.0);
        
        SUNBLAZE_BALANCE_EFFECT_DURATION = builder
                .comment("天平效果持续时间，秒 (默认: 5.0)")
                .defineInRange("effectDuration", 5.0, 1.0, 60.0);
        
        SUNBLAZE_BALANCE_COOLDOWN = builder
                .comment("牵引技能冷却时间，秒 (默认: 15.0)")
                .defineInRange("cooldown", 15.0, 1.0, 120.0);
        
        builder.pop();

        // ==================== Rainy Days (雨天) ====================
        builder.comment("雨天 (Rainy Days) 配置").push("rainy_days");
        
        // Rainy Days defines only durability and erosion at this level. Its skill numbers live in
        // four nested tables (shining, sunbadge, longinus, balance) whose entries are separate
        // from the standalone weapons' ones.
        RAINY_DAYS_DURABILITY = builder
                .comment("雨天的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        RAIN_EROSION_DURATION = builder
                .comment("雨蚀效果持续时间，秒 (默认: 1.0)")
                .defineInRange("erosionDuration", 1, 1, 60);
        
        RAIN_EROSION_ARMOR_PERCENT = builder
                .comment("雨蚀降低当前护甲值的百分比 (默认: 0.15)")
                .defineInRange("erosionArmorPercent", 0.15, 0.0, 1.0);
        
        // Opens shining inside rainy_days. Its keys flightSpeed, damageRatio, maxDistance and
        // trackRange are reused in sunbadge, which works only because each set sits in its own
        // nested table.
        builder.comment("雨天存储\"破碎耀阳\"形态时的追踪射弹").push("shining");
        
        RAINY_SHINING_FLIGHT_SPEED = builder
                .comment("射弹飞行速度，格/秒 (默认: 15.0)")
                .defineInRange("flightSpeed", 15.0, 1.0, 100.0);
        
        RAINY_SHINING_DAMAGE_RATIO = builder
                .comment("射弹伤害比例 (默认: 1.0)")
                .defineInRange("damageRatio", 1.0, 0.01, 10.0);
        
        RAINY_SHINING_MAX_DISTANCE = builder
                .comment("射弹最大飞行距离，格 (默认: 50)")
                .defineInRange("maxDistance", 50, 5, 500);
        
        RAINY_SHINING_TRACK_RANGE = builder
                .comment("射弹追踪范围，格 (默认: 3.0)")
                .defineInRange("trackRange", 3.0, 0.0, 20.0);
        
        // Returns to rainy_days before the next nested table opens.
        builder.pop();
        
        builder.comment("雨天存储\"正午\"形态时的射弹").push("sunbadge");
        
        RAINY_SUNBADGE_FLIGHT_SPEED = builder
                .comment("射弹飞行速度，格/秒 (默认: 15.0)")
                .defineInRange("flightSpeed", 15.0, 1.0, 100.0);
        
        RAINY_SUNBADGE_DAMAGE_RATIO = builder
                .comment("射弹伤害比例 (默认: 1.0)")
                .defineInRange("damageRatio", 1.0, 0.01, 10.0);
        
        RAINY_SUNBADGE_MAX_DISTANCE = builder
                .comment("射弹最大飞行距离，格 (默认: 50)")
                .defineInRange("maxDistance", 50, 5, 500);
        
        RAINY_SUNBADGE_TRACK_RANGE = builder
                .comment("射弹追踪范围，格 (默认: 3.0)")
                .defineInRange("trackRange", 3.0, 0.0, 20.0);
        
        builder.pop();
        
        builder.comment("雨天存储\"朗基努斯\"形态时的冲刺技能").push("longinus");
        
        RAINY_LONGINUS_DASH_SPEED = builder
                .comment("冲刺速度格/秒 (默认: 40.0)")
                .defineInRange("dashSpeed", 40.0, 1.0, 100.0);
        
        RAINY_LONGINUS_DASH_DURATION = builder
                .comment("冲刺持续时间，秒 (默认: 0.25)")
                .defineInRange("dashDuration", 0.25, 0.05, 5.0);
        
        RAINY_LONGINUS_DASH_DAMAGE_REDUCTION = builder
                .comment("冲刺期间受伤减免 (默认: 0.5)")
                .defineInRange("dashDamageReduction", 0.5, 0.0, 1.0);
        
        RAINY_LONGINUS_DASH_DAMAGE_RATIO = builder
                .comment("冲刺伤害比例 (默认: 2.0)")
                .defineInRange("dashDamageRatio", 2.0, 0.1, 10.0);
        
        RAINY_LONGINUS_COOLDOWN = builder
                .comment("冲刺技能冷却，秒 (默认: 7.0)")
                .defineInRange("cooldown", 7.0, 0.5, 30.0);
        
        builder.pop();
        
        builder.comment("雨天存储\"忒弥斯天平\"形态时的牵引技能").push("balance");
        
        RAINY_BALANCE_PULL_SPEED = builder
                .comment("牵引速度格/秒 (默认: 10.0)")
                .defineInRange("pullSpeed", 10.0, 1.0, 50.0);
        
        RAINY_BALANCE_PULL_DURATION = builder
                .comment("牵引持续时间，秒 (默认: 0.5)")
                .defineInRange("pullDuration", 0.5, 0.1, 3.0);
        
        RAINY_BALANCE_PULL_RADIUS = builder
                .comment("牵引范围，格 (默认: 10.0)")
                .defineInRange("pullRadius", 10.0, 1.0, 50.0);
        
        RAINY_BALANCE_BURST_RADIUS = builder
                .comment("爆发范围，格 (默认: 5.0)")
                .defineInRange("burstRadius", 5.0, 1.0, 50.0);
        
        RAINY_BALANCE_BURST_DAMAGE_RATIO = builder
                .comment("爆发伤害比例 (默认: 1.5)")
                .defineInRange("burstDamageRatio", 1.5, 0.1, 10.0);
        
        RAINY_BALANCE_DAMAGE_IMMUNITY = builder
                .comment("牵引/蹲低免伤比例 (默认: 1.0)")
                .defineInRange("damageImmunity", 1.0, 0.0, 1.0);
        
        RAINY_BALANCE_EFFECT_DURATION = builder
                .comment("牵引结束获得的药水效果时长，秒 (默认: 5.0)")
                .defineInRange("effectDuration", 5.0, 1.0, 60.0);
        
        RAINY_BALANCE_COOLDOWN = builder
                .comment("牵引技能冷却，秒 (默认: 15.0)")
                .defineInRange("cooldown", 15.0, 1.0, 120.0);
        
        // Two pops in a row: the first closes balance and the second closes rainy_days. Dropping
        // either would nest shadow_cleaver inside the table left open.
        builder.pop();
        builder.pop();

        // ==================== Shadow Cleaver (影切) ====================
        builder.comment("影切 (Shadow Cleaver) 配置").push("shadow_cleaver");
        
        SHADOW_CLEAVER_DAMAGE = builder
                .comment("影切的总攻击伤害 (默认: 8)")
                .defineInRange("damage", 8, 1, 100);
        
        SHADOW_CLEAVER_ATTACK_SPEED = builder
                .comment("影切的总攻击速度 (默认: 3.0)")
                .defineInRange("attackSpeed", 3.0, 0.1, 10.0);
        
        SHADOW_CLEAVER_ENTITY_REACH = builder
                .comment("影切的实体攻击范围 (默认: 2.0, 原版默认 3.0)")
                .defineInRange("entityReach", 2.0, 0.5, 10.0);
        
        SHADOW_CLEAVER_DURABILITY = builder
                .comment("影切的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        SHADOW_CLEAVER_HIT_CHARGES = builder
                .comment("每次近战命中获得的充能数 (默认: 2)")
                .defineInRange("hitCharges", 2, 1, 20);
        
        SHADOW_CLEAVER_MAX_CHARGES = builder
                .comment("可储存的最大充能数 (默认: 10)")
                .defineInRange("maxCharges", 10, 1, 100);
        
        SHADOW_CLEAVER_PROJECTILE_SPEED = builder
                .comment("射弹的飞行速度，格/秒 (默认: 30)")
                .defineInRange("projectileSpeed", 30.0, 1.0, 100.0);
        
        SHADOW_CLEAVER_PROJECTILE_GRAVITY = builder
                .comment("射弹每 tick 获得的重力加速度 (默认: 0.03, 设为 0 即无视重力)")
                .defineInRange("projectileGravity", 0.03, 0.0, 1.0);
        
        SHADOW_CLEAVER_PROJECTILE_MAX_DISTANCE = builder
                .comment("射弹的最大飞行距离，格 (默认: 60)")
                .defineInRange("projectileMaxDistance", 60, 5, 500);
        
        SHADOW_CLEAVER_PROJECTILE_DAMAGE_RATIO = builder
                .comment("射弹的伤害比例，基于武器当前伤害的百分比 (默认: 1.2 = 120%)")
                .defineInRange("projectileDamageRatio", 1.2, 0.01, 10.0);
        
        SHADOW_CLEAVER_PROJECTILE_COOLDOWN = builder
                .comment("射弹的冷却时间，秒 (默认: 0.1)")
                .defineInRange("projectileCooldown", 0.1, 0.01, 5.0);
        
        SHADOW_ROTTING_DURATION = builder
                .comment("阴影侵蚀效果的持续时间，秒 (默认: 0.5)")
                .defineInRange("shadowRottingDuration", 0.5, 0.05, 10.0);

        SHADOW_ROTTING_DAMAGE = builder
                .comment("阴影侵蚀效果每级每次造成的伤害 (默认: 1.0)")
                .defineInRange("shadowRottingDamage", 1.0, 0.1, 100.0);

        SHADOW_ROTTING_INTERVAL = builder
                .comment("阴影侵蚀效果每次造成伤害的间隔，刻 (默认: 2)")
                .defineInRange("shadowRottingInterval", 2, 1, 20);
        
        SHADOW_SWALLOW_DAMAGE_PER_STACK = builder
                .comment("影噬效果每层提升的伤害 (默认: 5.0)")
                .defineInRange("shadowSwallowDamagePerStack", 5.0, 0.1, 100.0);

        SHADOW_SWALLOW_MAX_STACKS = builder
                .comment("影噬效果的最高层数 (默认: 10)")
                .defineInRange("shadowSwallowMaxStacks", 10, 1, 100);
        
        builder.pop();

        // ==================== Anima Greatsword (斩魄巨刃) ====================
        builder.comment("斩魄巨刃 (Anima Greatsword) 配置").push("anima_greatsword");
        
        // A DoubleValue because its default of 22.5 is fractional. Its key is weaponDamage, while
        // the bare key damage in this same section belongs to the animapolluting entry below; two
        // defines with one key in one section would clash.
        ANIMA_GREATSWORD_DAMAGE = builder
                .comment("斩魄巨刃的总攻击伤害 (默认: 22.5)")
                .defineInRange("weaponDamage", 22.5, 1.0, 100.0);

        ANIMA_GREATSWORD_ATTACK_SPEED = builder
                .comment("斩魄巨刃的总攻击速度 (默认: 1.0)")
                .defineInRange("attackSpeed", 1.0, 0.1, 10.0);

        ANIMA_GREATSWORD_ENTITY_REACH = builder
                .comment("斩魄巨刃的实体攻击范围 (默认: 4.5, 原版默认 3.0)")
                .defineInRange("entityReach", 4.5, 0.5, 10.0);

        ANIMA_GREATSWORD_DURABILITY = builder
                .comment("斩魄巨刃的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        ANIMA_POLLUTING_SPEED = builder
                .comment("水平射弹的飞行速度，格/秒 (默认: 10)")
                .defineInRange("pollutingSpeed", 10.0, 1.0, 100.0);
        
        ANIMA_POLLUTING_DAMAGE_RATIO = builder
                .comment("水平射弹的伤害比例，基于武器当前伤害的百分比 (默认: 0.8 = 80%)")
                .defineInRange("pollutingDamageRatio", 0.8, 0.01, 10.0);
        
        ANIMA_POLLUTING_MAX_DISTANCE = builder
                .comment("水平射弹的最大飞行距离，格 (默认: 50)")
                .defineInRange("pollutingMaxDistance", 50, 5, 500);
        
        ANIMA_POLLUTION_SPEED = builder
                .comment("天降射弹的下落速度，格/秒 (默认: 30)")
                .defineInRange("pollutionSpeed", 30.0, 1.0, 100.0);
        
        ANIMA_POLLUTION_DAMAGE_RATIO = builder
                .comment("天降射弹的伤害比例，基于武器当前伤害的百分比 (默认: 0.6 = 60%)")
                .defineInRange("pollutionDamageRatio", 0.6, 0.01, 10.0);
        
        ANIMA_GREATSWORD_SPIRIT_SLAYER_DAMAGE_RATIO = builder
                .comment("斩灵附魔射弹的伤害比例，基于武器当前伤害的百分比 (默认: 0.6 = 60%)")
                .defineInRange("spiritSlayerDamageRatio", 0.6, 0.01, 50.0);
        
        ANIMAPOLLUTING_DURATION = builder
                .comment("灵魂污染 (animapolluting) 效果持续时间，秒 (默认: 1.0)")
                .defineInRange("duration", 1.0, 0.05, 10.0);

        ANIMAPOLLUTING_DAMAGE_INTERVAL = builder
                .comment("灵魂污染效果每次造成伤害的间隔，刻 (默认: 2)")
                .defineInRange("damageInterval", 2, 1, 20);

        ANIMAPOLLUTING_DAMAGE = builder
                .comment("灵魂污染效果每级每次造成的伤害 (默认: 1.0)")
                .defineInRange("damage", 1.0, 0.1, 100.0);

        ANIMAPOLLUTING_MAX_LEVEL = builder
                .comment("灵魂污染效果的最高叠加等级 (默认: 10)")
                .defineInRange("maxLevel", 10, 1, 100);
        
        builder.pop();
        
        // ==================== Starry Night (群星之夜) ====================
        builder.comment("群星之夜 (Starry Night) 配置").push("starry_night");
        
        STARRY_NIGHT_DAMAGE = builder
                .comment("群星之夜的总攻击伤害 (默认: 18)")
                .defineInRange("weaponDamage", 18.0, 1.0, 100.0);
        
        STARRY_NIGHT_ATTACK_SPEED = builder
                .comment("群星之夜的总攻击速度 (默认: 1.3)")
                .defineInRange("attackSpeed", 1.3, 0.1, 10.0);
        
        STARRY_NIGHT_ENTITY_REACH = builder
                .comment("群星之夜的实体攻击范围 (默认: 4.0, 原版默认 3.0)")
                .defineInRange("entityReach", 4.0, 0.5, 10.0);

        STARRY_NIGHT_DURABILITY = builder
                .comment("群星之夜的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        STARRY_PROJECTILE_FLIGHT_SPEED = builder
                .comment("射弹的飞行速度，格/秒 (默认: 10)")
                .defineInRange("flightSpeed", 10.0, 1.0, 100.0);
        
        STARRY_PROJECTILE_DAMAGE_RATIO = builder
                .comment("射弹的伤害比例，基于武器当前伤害的百分比 (默认: 0.8 = 80%)")
                .defineInRange("damageRatio", 0.8, 0.01, 10.0);
        
        STARRY_PROJECTILE_MAX_HITS = builder
                .comment("射弹的最大攻击次数 (默认: 5)")
                .defineInRange("maxHits", 5, 1, 50);
        
        STARRY_PROJECTILE_MAX_DISTANCE = builder
                .comment("射弹的最大飞行距离，格 (默认: 30)")
                .defineInRange("maxDistance", 30, 5, 500);
        
        STARRY_PROJECTILE_HOVER_DURATION = builder
                .comment("射弹在飞行结束后的滞留时间，秒 (默认: 2.0)")
                .defineInRange("hoverDuration", 2.0, 0.0, 10.0);
        
        STARRY_SUB_PROJECTILE_FLIGHT_SPEED = builder
                .comment("子射弹的飞行速度，格/秒 (默认: 10)")
                .defineInRange("subFlightSpeed", 10.0, 1.0, 100.0);
        
        STARRY_SUB_PROJECTILE_DAMAGE_RATIO = builder
                .comment("子射弹的伤害比例，基于武器当前伤害的百分比 (默认: 0.4 = 40%)")
                .defineInRange("subDamageRatio", 0.4, 0.01, 10.0);
        
        STARRY_SUB_PROJECTILE_MAX_PENETRATIONS = builder
                .comment("子射弹的最大穿透数量 (默认: 2)")
                .defineInRange("subMaxPenetrations", 2, 1, 20);
        
        STARRY_EFFECT_DURATION = builder
                .comment("星芒/黯星效果的持续时间，秒 (默认: 1.0)")
                .defineInRange("effectDuration", 1.0, 0.05, 10.0);

        STARRY_EFFECT_DAMAGE_INTERVAL = builder
                .comment("星芒/黯星效果每次造成伤害的间隔，刻 (默认: 4)")
                .defineInRange("effectDamageInterval", 4, 1, 20);

        STARRY_EFFECT_DAMAGE = builder
                .comment("星芒/黯星效果每级每次造成的伤害 (默认: 1.0)")
                .defineInRange("effectDamage", 1.0, 0.1, 100.0);

        STARRY_EFFECT_MAX_LEVEL = builder
                .comment("星芒/黯星效果的最高叠加等级 (默认: 15)")
                .defineInRange("effectMaxLevel", 15, 1, 100);
        
        STARRY_POLARIS_SUB_DAMAGE_RATIO = builder
                .comment("北极星附魔的子射弹伤害比例，基于武器当前伤害的百分比 (默认: 0.4 = 40%)")
                .defineInRange("polarisSubDamageRatio", 0.4, 0.01, 50.0);
        
        STARRY_POLARIS_TRACKING_RANGE = builder
                .comment("北极星附魔的灵刃追踪范围，格 (默认: 8)")
                .defineInRange("polarisTrackingRange", 8.0, 1.0, 100.0);
        
        STARRY_POLARIS_SUB_COUNT = builder
                .comment("北极星附魔召唤的子射弹数量 (默认: 4)")
                .defineInRange("polarisSubCount", 4, 1, 20);
        
        builder.pop();

        // ==================== Bleeding Hellfire (狱血) ====================
        builder.comment("狱血 (Bleeding Hellfire) 配置").push("bleeding_hellfire");

        BLEEDING_HELLFIRE_DAMAGE = builder
                .comment("狱血的总攻击伤害 (默认: 13)")
                .defineInRange("weaponDamage", 13.0, 1.0, 100.0);

        BLEEDING_HELLFIRE_ATTACK_SPEED = builder
                .comment("狱血的总攻击速度 (默认: 1.7)")
                .defineInRange("attackSpeed", 1.7, 0.1, 10.0);

        BLEEDING_HELLFIRE_ENTITY_REACH = builder
                .comment("狱血的实体攻击范围 (默认: 3.5, 原版默认 3.0)")
                .defineInRange("entityReach", 3.5, 0.5, 10.0);

        BLEEDING_HELLFIRE_DURABILITY = builder
                .comment("狱血的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);

        HELLFIRE_CUTTER_SPEED = builder
                .comment("灵刃的飞行速度，格/秒 (默认: 15)")
                .defineInRange("cutterSpeed", 15.0, 1.0, 100.0);

        HELLFIRE_CUTTER_DAMAGE_RATIO = builder
                .comment("灵刃的伤害比例，基于武器当前伤害的百分比 (默认: 0.6 = 60%)")
                .defineInRange("cutterDamageRatio", 0.6, 0.01, 10.0);

        HELLFIRE_CUTTER_MAX_DISTANCE = builder
                .comment("灵刃的最大飞行距离，格 (默认: 50)")
                .defineInRange("cutterMaxDistance", 50, 5, 500);

        HELLFIRE_CUTTING_SPEED = builder
                .comment("苦无的飞行速度，格/秒 (默认: 20)")
                .defineInRange("cuttingSpeed", 20.0, 1.0, 100.0);

        HELLFIRE_CUTTING_DAMAGE_RATIO = builder
                .comment("苦无的伤害比例，基于武器当前伤害的百分比 (默认: 0.3 = 30%)")
                .defineInRange("cuttingDamageRatio", 0.3, 0.01, 10.0);

        DANTE_SYMPHONY_CUTTING_DAMAGE_MULTIPLIER = builder
                .comment("但丁交响曲附魔下苦无的伤害倍率 (默认: 2.0 = 双倍伤害)")
                .defineInRange("danteSymphonyCuttingDamageMultiplier", 2.0, 0.1, 100.0);

        HELLFIREBURNING_DURATION = builder
                .comment("狱火灼烧 (hellfireburning) 效果持续时间，秒 (默认: 1.0)")
                .defineInRange("duration", 1.0, 0.05, 10.0);

        HELLFIREBURNING_DAMAGE_INTERVAL = builder
                .comment("狱火灼烧效果每次造成伤害的间隔，刻 (默认: 2)")
                .defineInRange("damageInterval", 2, 1, 20);

        HELLFIREBURNING_DAMAGE = builder
                .comment("狱火灼烧效果每级每次造成的伤害 (默认: 1.0)")
                .defineInRange("damage", 1.0, 0.1, 100.0);

        HELLFIREBURNING_MAX_LEVEL = builder
                .comment("狱火灼烧效果的最高叠加等级 (默认: 15)")
                .defineInRange("maxLevel", 15, 1, 100);

        builder.pop();

        // ==================== Cosmos Ark (秩序方舟) ====================
        builder.comment("秩序方舟 (Cosmos Ark) 配置").push("cosmos_ark");
        
        // Bounds reach 1000.0 here, unlike the 100.0 cap on most weapons.
        COSMOS_ARK_DAMAGE = builder
                .comment("秩序方舟的基础攻击伤害 (默认: 30)")
                .defineInRange("weaponDamage", 30.0, 1.0, 1000.0);
        
        COSMOS_ARK_ATTACK_SPEED = builder
                .comment("秩序方舟的攻击速度属性 (默认: 1.0)。作用：① 决定挥砍动画的播放快慢（不改变连击节奏）；",
                         "② 作为**第五斩投出剑刃/切割伤害**的基准——该伤害额外乘 (实际攻速 ÷ 该值)，与利维坦之斧同一口径")
                .defineInRange("attackSpeed", 1.0, 0.1, 10.0);
        
        COSMOS_ARK_ENTITY_REACH = builder
                .comment("秩序方舟挥砍的命中距离，格 (默认: 4.0)")
                .defineInRange("entityReach", 4.0, 0.5, 10.0);

        COSMOS_ARK_ANIM_SPEED = builder
                .comment("动画整体时长倍数 (默认: 1.0)。每段实际时长 = 基础时长 × 该值 ÷ 攻速")
                .defineInRange("animationSpeed", 1.0, 0.1, 5.0);
        
        COSMOS_ARK_HIT_DAMAGE_RATIO = builder
                .comment("每段挥砍的伤害比例，基于武器当前伤害 (默认: 1.0 = 100%)")
                .defineInRange("hitDamageRatio", 1.0, 0.01, 10.0);
        
        COSMOS_ARK_SLASH_RADIUS = builder
                .comment("挥砍的斩击半径，格 (默认: 7.0)。同时决定命中判定范围与虚影大小 —— 改成 14.0 则虚影翻倍")
                .defineInRange("slashRadius", 7.0, 1.0, 50.0);
        
        COSMOS_ARK_NEEDLE_DAMAGE_RATIO = builder
                .comment("星光针的伤害比例 (默认: 0.7 = 70%)")
                .defineInRange("needleDamageRatio", 0.7, 0.01, 10.0);
        
        COSMOS_ARK_NEEDLE_SPEED = builder
                .comment("星光针的飞行速度，格/秒 (默认: 30)")
                .defineInRange("needleSpeed", 30.0, 1.0, 200.0);
        
        COSMOS_ARK_NEEDLE_MAX_DISTANCE = builder
                .comment("星光针的最大射程，格 (默认: 60)")
                .defineInRange("needleMaxDistance", 60, 1, 400);
        
        COSMOS_ARK_THUNDER_DAMAGE_RATIO = builder
                .comment("星雷的伤害比例 (默认: 0.2 = 20%)")
                .defineInRange("thunderDamageRatio", 0.2, 0.01, 10.0);
        
        COSMOS_ARK_THUNDER_SPEED = builder
                .comment("星雷的飞行速度，格/秒 (默认: 20)")
                .defineInRange("thunderSpeed", 20.0, 1.0, 200.0);
        
        COSMOS_ARK_THUNDER_TRACK_RANGE = builder
                .comment("星雷的索敌半径，格 (默认: 6.0)。飞向准星所指的物块时，顺路锁定该半径内最近的、能打到的敌人")
                .defineInRange("thunderTrackRange", 6.0, 1.0, 64.0);
        
        COSMOS_ARK_THUNDER_COUNT = builder
                .comment("第二、四段每次从剑身射出的星雷数量 (默认: 6)")
                .defineInRange("thunderCount", 6, 1, 32);

        COSMOS_ARK_THROW_HOLD_SECONDS = builder
                .comment("第五段投出后，长按左键多久进入'旋转前飞'形态，秒 (默认: 0.7)")
                .defineInRange("throwHoldSeconds", 0.7, 0.1, 5.0);

        COSMOS_ARK_THROW_SPEED = builder
                .comment("投出剑的飞行速度，格/秒 (默认: 40)")
                .defineInRange("throwSpeed", 40.0, 1.0, 400.0);

        COSMOS_ARK_THROW_MAX_DISTANCE = builder
                .comment("长按版投出剑的最大飞行距离，格 (默认: 40)")
                .defineInRange("throwMaxDistance", 40, 1, 400);

        COSMOS_ARK_ORBIT_SECONDS = builder
                .comment("第五段长按版（不松开左键）在准星处持续切割的时长上限，秒 (默认: 3.0)。时间内松开左键、或时间到，都会进入收回动画")
                .defineInRange("orbitSeconds", 3.0, 0.1, 30.0);

        COSMOS_ARK_ORBIT_DAMAGE_RATIO = builder
                .comment("切割的单次伤害比例，基于武器当前伤害 (默认: 1.5 = 150%)")
                .defineInRange("orbitDamageRatio", 1.0, 0.01, 10.0);

        COSMOS_ARK_ORBIT_TICK_INTERVAL = builder
                .comment("切割的伤害间隔，刻 (默认: 5)")
                .defineInRange("orbitTickInterval", 6, 1, 100);

        COSMOS_ARK_RELEASE_MAX_DISTANCE = builder
                .comment("松开版投出剑的最大飞行距离，格 (默认: 40)")
                .defineInRange("releaseMaxDistance", 40.0, 1.0, 1000.0);

        COSMOS_ARK_RELEASE_DAMAGE_RATIO = builder
                .comment("松开版命中后变形为秩序方舟时的范围伤害比例 (默认: 2.6 = 260%)")
                .defineInRange("releaseDamageRatio", 2.6, 0.01, 20.0);

        COSMOS_ARK_RELEASE_RADIUS = builder
                .comment("松开版变形伤害的半边长，格（6×6×6 范围 = 半边长 3，默认: 3.0）")
                .defineInRange("releaseRadius", 3.0, 0.5, 64.0);

        COSMOS_ARK_GALAXY_DAMAGE_RATIO = builder
                .comment("第五段飞行路径上星系每次伤害的比例 (默认: 0.1 = 10%，相同生物只结算一次)")
                .defineInRange("galaxyDamageRatio", 0.1, 0.01, 10.0);

        COSMOS_ARK_SCISSOR_GUARD_SECONDS = builder
                .comment("右键剪刀的格挡窗口时长，秒 (默认: 0.5)。这段时间内下一次受到的伤害被完全格挡")
                .defineInRange("scissorGuardSeconds", 0.5, 0.05, 5.0);

        COSMOS_ARK_SCISSOR_ANIM_SECONDS = builder
                .comment("右键剪刀的动画时长，秒 (默认: 0.3)：前 35% 张开，其余快速收拢")
                .defineInRange("scissorAnimSeconds", 0.3, 0.05, 5.0);

        COSMOS_ARK_SCISSOR_COOLDOWN_SECONDS = builder
                .comment("右键剪刀（格挡）的冷却，秒 (默认: 6.0)")
                .defineInRange("scissorCooldownSeconds", 6.0, 0.0, 120.0);

        COSMOS_ARK_CHARGE_MAX = builder
                .comment("充能层数上限：格挡成功 / 剪刀命中都会把层数直接充满到该上限 (默认: 16)")
                .defineInRange("chargeMax", 16, 1, 100);

        COSMOS_ARK_CHARGE_DAMAGE_MULTIPLIER = builder
                .comment("带充能的斩击：星光针 / 星雷的伤害倍率 (默认: 1.35 = 135%)")
                .defineInRange("chargeDamageMultiplier", 1.35, 0.1, 20.0);

        COSMOS_ARK_PARRY_INVULNERABILITY_TICKS = builder
                .comment("格挡成功 / 剪刀命中后给予的无敌刻数 (默认: 10)")
                .defineInRange("parryInvulnerabilityTicks", 10, 0, 200);

        COSMOS_ARK_CHARGE_SLASH_RADIUS_MULTIPLIER = builder
                .comment("带充能的斩击：挥砍范围（斩击半径）的倍率 (默认: 1.3 = 原本的 1.3 倍)")
                .defineInRange("chargeSlashRadiusMultiplier", 1.3, 0.1, 10.0);

        COSMOS_ARK_CHARGE_SLASH_DAMAGE_MULTIPLIER = builder
                .comment("带充能的斩击：范围伤害的倍率 (默认: 1.35 = 135%)")
                .defineInRange("chargeSlashDamageMultiplier", 1.35, 0.1, 20.0);

        COSMOS_ARK_SCISSOR_GUARD_DAMAGE_RATIO = builder
                .comment("右键剪刀伸出时，对身前半球内生物造成的伤害比例 (默认: 1.35 = 135%)")
                .defineInRange("scissorGuardDamageRatio", 1.35, 0.0, 20.0);

        COSMOS_ARK_SCISSOR_GUARD_RADIUS = builder
                .comment("右键剪刀的作用半径，格 (默认: 7.0)。剪刀模型大小与该值等比：7 = 基准尺寸，14 → 模型 2 倍，3 → 模型 3/7 倍")
                .defineInRange("scissorGuardRadius", 7.0, 0.5, 32.0);

        // ==================== 音效音量倍率 ====================
        builder.comment("音效音量倍率：0 = 静音，1.0 = 原始音量（可填 >1 放大；与原版设置里的\"玩家音效\"滑条相乘）")
               .push("sound_volume");

        // First entry of the nested sound_volume table, which is why the same key swordSoundVolume
        // can appear again under calamitous_collapse.
        COSMOS_ARK_SWORD_SOUND_VOLUME = builder
                .comment("挥剑音 (sword) 音量倍率：五连斩每段 / 右键格挡起手 / 撕裂起手 (默认: 1.0)")
                .defineInRange("swordSoundVolume", 1.0, 0.0, 10.0);

        COSMOS_ARK_MEATY_SLASH_SOUND_VOLUME = builder
                .comment("沉重斩击 (meaty_slash) 音量倍率：撕裂起手 (默认: 1.0)")
                .defineInRange("meatySlashSoundVolume", 1.0, 0.0, 10.0);

        COSMOS_ARK_DEFENDED_SOUND_VOLUME = builder
                .comment("成功防御 (defended) 音量倍率：招架成功 (默认: 1.0)")
                .defineInRange("defendedSoundVolume", 1.0, 0.0, 10.0);

        COSMOS_ARK_SCISSOR_SNAP_SOUND_VOLUME = builder
                .comment("剪刀咬合 (scissor_snap) 音量倍率：招架成功 / 收刀回拉命中 (默认: 1.0)")
                .defineInRange("scissorSnapSoundVolume", 1.0, 0.0, 10.0);

        COSMOS_ARK_SWIFT_SLICE_SOUND_VOLUME = builder
                .comment("疾风斩 (swift_slice) 音量倍率：宇宙撕裂闭合 (默认: 1.0)")
                .defineInRange("swiftSliceSoundVolume", 1.0, 0.0, 10.0);

        COSMOS_ARK_PHANTOM_PHOENIX_SOUND_VOLUME = builder
                .comment("幻影凤凰 (phantom_phoenix) 音量倍率：第五段投出剑体 (默认: 1.0)")
                .defineInRange("phantomPhoenixSoundVolume", 1.0, 0.0, 10.0);

        // Closes sound_volume; the pop right after it closes cosmos_ark itself.
        builder.pop();

        builder.pop();

        // ==================== Calamitous Collapse (灾厄之末) ====================
        builder.comment("灾厄之末 (Calamitous Collapse) 配置").push("calamitous_collapse");
        
        // A double bounded 1.0 to 100.0; per its neighbouring reach entry, this weapon's reach
        // default of 5.0 is the vanilla 3.0 plus 2.
        CALAMITOUS_COLLAPSE_DAMAGE = builder
                .comment("灾厄之末的总攻击伤害 (默认: 33)")
                .defineInRange("weaponDamage", 33.0, 1.0, 100.0);
        
        CALAMITOUS_COLLAPSE_ATTACK_SPEED = builder
                .comment("灾厄之末的总攻击速度 (默认: 0.75)")
                .defineInRange("attackSpeed", 0.75, 0.1, 10.0);
        
        CALAMITOUS_COLLAPSE_ENTITY_REACH = builder
                .comment("灾厄之末的实体攻击范围 (默认: 5.0, 即原版3.0基础上+2)")
                .defineInRange("entityReach", 5.0, 0.5, 10.0);
        
        CALAMITOUS_PROJECTILE_SPEED = builder
                .comment("射弹的飞行速度，格/秒 (默认: 15)")
                .defineInRange("projectileSpeed", 15.0, 1.0, 100.0);
        
        CALAMITOUS_PROJECTILE_DAMAGE_RATIO = builder
                .comment("射弹的伤害比例，基于武器当前伤害的百分比 (默认: 0.8 = 80%)")
                .defineInRange("projectileDamageRatio", 0.8, 0.01, 10.0);
        
        CALAMITOUS_PROJECTILE_MAX_DISTANCE = builder
                .comment("射弹的最大飞行距离，格 (默认: 90)")
                .defineInRange("projectileMaxDistance", 90, 5, 500);
        
        CALAMITOUS_MAX_STUCK = builder
                .comment("单个生物身上最多滞留的射弹数量，超出后最早滞留的射弹沿 玩家→目标 射线飞出 (默认: 3)")
                .defineInRange("maxStuck", 3, 1, 5);
        
        CALAMITOUS_SLASH_DAMAGE_RATIO = builder
                .comment("右键斩击的伤害比例，基于武器当前伤害 (默认: 3.0 = 300%)")
                .defineInRange("slashDamageRatio", 3.0, 0.01, 10.0);
        
        CALAMITOUS_SLASH_COOLDOWN_SECONDS = builder
                .comment("右键斩击的冷却时间，秒 (默认: 8.0)")
                .defineInRange("slashCooldownSeconds", 8.0, 0.5, 60.0);
        
        CALAMITOUS_SLASH_RADIUS = builder
                .comment("右键斩击的半球形检测半径，格 (默认: 20.0)")
                .defineInRange("slashRadius", 20.0, 1.0, 50.0);
        
        CALAMITOUS_MIN_SLASH_COUNT = builder
                .comment("每次右键召唤的虚影\"最少能斩出的次数\" (默认: 1)。",
                         "每斩一刀消耗 1 次；某刀触发了\"弹开滞留刀刃\"时，剩余次数 +1（于是可以连着斩下去）。",
                         "剩余次数 > 0 时，即使这一刀没触发弹开，虚影也不会消失、也不进入冷却。")
                .defineInRange("minSlashCount", 1, 1, 20);
        
        CALAMITOUS_SLASH_FLIGHT_RECOVER_RATIO = builder
                .comment("斩击每命中一个生物恢复的飞行时长比例 (默认: 0.05 = 5%)")
                .defineInRange("slashFlightRecoverRatio", 0.05, 0.0, 1.0);
        
        CALAMITOUS_SLASH_HEALTH_RECOVER_RATIO = builder
                .comment("斩击每命中一个生物恢复的最大生命值比例 (默认: 0.01 = 1%)")
                .defineInRange("slashHealthRecoverRatio", 0.01, 0.0, 1.0);
        
        CALAMITOUS_SLASH_HIT_ALL_PARTS = builder
                .comment("是否让斩击命中多体节生物在范围内的所有体节（对每个体节各造成一次斩击伤害） (默认: true)")
                .define("slashHitAllParts", true);
        
        CALAMITOUS_STUCK_BONUS_DAMAGE_RATIO = builder
                .comment("斩击清除滞留射弹时的额外伤害比例，乘以滞留射弹数量 (默认: 1.2 = 每枚120%)")
                .defineInRange("stuckBonusDamageRatio", 1.2, 0.01, 10.0);
        
        CALAMITOUS_STUCK_MAX_LIFETIME_SECONDS = builder
                .comment("滞留射弹的最长存在时长，秒，达到后自动消失 (默认: 60 = 1分钟)")
                .defineInRange("stuckMaxLifetimeSeconds", 60, 5, 3600);
        
        CALAMITOUS_MARK_LIFETIME_SECONDS = builder
                .comment("斩击命中留下的标记在多少秒后自动引爆 (默认: 3)")
                .defineInRange("markLifetimeSeconds", 3, 1, 60);
        
        CALAMITOUS_MARK_LIGHTNING_DAMAGE_RATIO = builder
                .comment("标记引爆对范围造成的伤害比例，基于武器当前伤害 (默认: 2.0 = 200%)")
                .defineInRange("markLightningDamageRatio", 2.0, 0.01, 20.0);
        
        CALAMITOUS_MARK_LIGHTNING_RADIUS = builder
                .comment("标记引爆的**伤害半径**，格 (默认: 4.0)",
                         "同时是引爆光球涨满时的半径（视觉与伤害用同一个数）。")
                .defineInRange("markLightningRadius", 4.0, 0.5, 20.0);
        
        CALAMITOUS_FLYOFF_SPEED = builder
                .comment("滞留射弹被顶掉后沿射线飞出的速度，格/秒 (默认: 10)")
                .defineInRange("flyoffSpeed", 10.0, 1.0, 100.0);
        
        CALAMITOUS_FLYOFF_MAX_DISTANCE = builder
                .comment("滞留射弹被顶掉后飞出的最大飞行距离，格 (默认: 50)")
                .defineInRange("flyoffMaxDistance", 50, 5, 500);
        
        CALAMITOUS_FLYOFF_DAMAGE_RATIO = builder
                .comment("滞留射弹被顶掉后飞出造成伤害的比例，基于武器当前伤害 (默认: 1.0 = 100%)")
                .defineInRange("flyoffDamageRatio", 1.0, 0.01, 10.0);
        
        // ==================== 灾厄之末音效音量倍率 ====================
        builder.comment("音效音量倍率：0 = 静音，1.0 = 原始音量（可填 >1 放大；与原版设置里的\"玩家音效\"滑条相乘）")
               .push("sound_volume");

        // Start of the calamitous volume multipliers, defined inside their own sound_volume table
        // under calamitous_collapse.
        CALAMITOUS_SWORD_SOUND_VOLUME = builder
                .comment("召唤剑影 (sword) 音量倍率，右键召唤虚影时 (默认: 1.0)")
                .defineInRange("swordSoundVolume", 1.0, 0.0, 10.0);

        CALAMITOUS_SWORD_HIT_SOUND_VOLUME = builder
                .comment("剑影斩击连击 (swordhit1~10) 音量倍率 (默认: 1.0)。它叠在\"随连击递增的原始音量\"之上",
                         "（原作第1次 3.0，之后每级 +0.15，第10次 4.35 —— 觉得吵就把它调小）")
                .defineInRange("swordHitSoundVolume", 1.0, 0.0, 10.0);

        CALAMITOUS_FLYING_SWORD_HIT_SOUND_VOLUME = builder
                .comment("飞剑命中 (flyingswordhit) 音量倍率，投掷刀刃命中 / 顶掉滞留刀刃时 (默认: 1.0)")
                .defineInRange("flyingSwordHitSoundVolume", 1.0, 0.0, 10.0);

        // Closes only the calamitous sound_volume table, so the combo-reset define that follows
        // lands directly in calamitous_collapse.
        builder.pop();

        // Per its text, 15 s is longer than the 8 s slash cooldown, so consecutive single slashes
        // keep climbing the combo; 0.0 disables the reset.
        CALAMITOUS_SWORD_HIT_COMBO_RESET_SECONDS = builder
                .comment("斩击连击音效 (swordhit1~10) 的**重头开始窗口**，秒 (默认: 15.0；0 = 永不重置)",
                         "斩击每次命中 +1 档（音量与音效一起升，封顶 swordhit10）。",
                         "距上一次命中间隔超过这个时间 → 认为这一轮连击已经断了，下一刀从 swordhit1 重新开始。",
                         "默认 15 秒比右键斩击冷却（8 秒）长，所以\"一刀一刀接着砍\"能稳定往上爬档；",
                         "注意：召唤新虚影**不会**再清零档位（一次召唤往往只斩一刀，清零就永远停在 swordhit1）。",
                         "换下武器 / 退出世界时档位归零。")
                .defineInRange("swordHitComboResetSeconds", 15.0, 0.0, 300.0);

        // Closes calamitous_collapse.
        builder.pop();

        // ==================== Leviathan Axe (利维坦之斧) ====================
        builder.comment("利维坦之斧 (Leviathan Axe) 配置：长按左键自动四段横劈 + 末段月牙斧气")
               .push("leviathan_axe");

        // Base weapon damage for the Leviathan Axe, bounded up to 1000.0; every ratio in this
        // section multiplies the current damage that starts from this value.
        LEVIATHAN_AXE_DAMAGE = builder
                .comment("利维坦之斧的基础攻击伤害 (默认: 30)")
                .defineInRange("weaponDamage", 30.0, 1.0, 1000.0);

        LEVIATHAN_AXE_DAMAGE_MULTIPLIER = builder
                .comment("**整体伤害调整** (默认: 1.0)",
                         "默认配置尽可能保证了没有废招的出现 —— 如果想要调整整体伤害比例，使用此项。",
                         "利维坦之斧造成的**所有伤害**都乘以此值：挥砍四段 / 右键三刀 / 冲刺劈 / 竖劈与派生竖劈 /",
                         "双击整圈横劈 / 冰寒飞升 / 强化横劈 / 召回斩 / 空手三段 / 蹲下四段与蹲下右键三段、",
                         "月牙斧气、投掷斧（普通 / 落斧 / 蓄力投掷 / 蹲下投斧 / 轨道斧 / 锁定飞斧）、",
                         "冰刺（竖劈 / 跃击）、凛冬旋斩每圈、跃击拔斧 AoE、霜息光束与冰球 —— 一个不落。")
                .defineInRange("damageMultiplier", 1.0, 0.0, 100.0);

        LEVIATHAN_AXE_ATTACK_SPEED = builder
                .comment("利维坦之斧的攻击速度属性 (默认: 1.0)，也是**攻速倍率**的基准：倍率 = 实际攻速 ÷ 该值。",
                         "① **加快动画**：所有有动画过程的招式（挥砍四段 / 右键三刀 / 冲刺劈 / 竖劈 / 蹲下连段 / 冰寒飞升 /",
                         "   蓄力投掷前摇 / 凛冬旋斩七圈 / 跃击前摇与收势）实际时长 = 默认时长 ÷ 倍率，后摇同样缩短；",
                         "② **直接加伤**：没有动画过程、吃不到「动作变快」的那类伤害直接把伤害 × 倍率 ——",
                         "   飞斧（普通投斧 / 落斧 / 蓄力投掷 / 蹲下投斧 / 轨道斧 / 锁定飞斧）、霜息光束与冰球、",
                         "   冰刺（竖劈冰刺 / 跃击冰刺）、月牙斧气；",
                         "③ 挥砍**本体**（刃扫到的那一下）的伤害不乘倍率：那部分已经由动画 + 后摇变快提速，",
                         "   再乘一次就成了「出手频率 × 单次伤害」的二次方 DPS 缩放。")
                .defineInRange("attackSpeed", 1.0, 0.1, 10.0);

        LEVIATHAN_AXE_ENTITY_REACH = builder
                .comment("实体攻击范围，格 (默认: 4.0 = 原版 3.0 基础上 +1)。同时决定普通段的命中距离",
                         "（左键 1~3 段与冲刺劈 = 该值；左键第 4 段与右键三刀再硬编码 +1 格）")
                .defineInRange("entityReach", 4.0, 0.5, 10.0);

        LEVIATHAN_AXE_SLASH1_DAMAGE_RATIO = builder
                .comment("左键第 1 段（从右往左横劈）的**伤害比例** (默认: 1.0)",
                         "该段伤害 = 当前伤害 × 该比例（挥砍本体不吃攻速：攻速只让动画与后摇变快）")
                .defineInRange("slash1DamageRatio", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_SLASH2_DAMAGE_RATIO = builder
                .comment("左键第 2 段（从左往右横劈）的**伤害比例** (默认: 1.0)")
                .defineInRange("slash2DamageRatio", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_SLASH3_DAMAGE_RATIO = builder
                .comment("左键第 3 段（斜劈）的**伤害比例** (默认: 1.0)")
                .defineInRange("slash3DamageRatio", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_SLASH4_DAMAGE_RATIO = builder
                .comment("左键第 4 段（横劈 + 月牙斧气）的**伤害比例** (默认: 1.5)",
                         "这一劈挥出的月牙斧气也按该比例结算伤害。")
                .defineInRange("slash4DamageRatio", 1.5, 0.0, 50.0);

        LEVIATHAN_AXE_RIGHT1_DAMAGE_RATIO = builder
                .comment("右键第 1 刀（右下 → 左上斜劈）的**伤害比例** (默认: 0.9)",
                         "三刀循环的**预期收益 ≈ 1.5 × 当前伤害/秒**（可长按无限循环、还附送 4.4 冰封值/秒），",
                         "是「按住不放」的持续输出基准 —— 三刀合计比例 0.9 + 0.9 + 1.3 = 3.1 除以 2.06 秒。")
                .defineInRange("right1DamageRatio", 0.9, 0.0, 50.0);

        LEVIATHAN_AXE_RIGHT2_DAMAGE_RATIO = builder
                .comment("右键第 2 刀（左上 → 右下斜劈）的**伤害比例** (默认: 0.9)",
                         "逐刀加速：第 2 刀动画 ×0.85、第 3 刀再乘一次，所以第 3 刀虽然比例最高但用时最短。")
                .defineInRange("right2DamageRatio", 0.9, 0.0, 50.0);

        LEVIATHAN_AXE_RIGHT3_DAMAGE_RATIO = builder
                .comment("右键第 3 刀（左下 → 右上斜劈）的**伤害比例** (默认: 1.3)")
                .defineInRange("right3DamageRatio", 1.3, 0.0, 50.0);

        LEVIATHAN_AXE_DASH_DAMAGE_RATIO = builder
                .comment("冲刺劈（疾跑 + 前进 + 左键时冲出去的那一劈）的**伤害比例** (默认: 1.4)")
                .defineInRange("dashDamageRatio", 1.4, 0.0, 50.0);

        LEVIATHAN_AXE_CHOP_DAMAGE_RATIO = builder
                .comment("冲刺竖劈（疾跑 + 前进 + 右键：先向前冲 0.2 秒，再从上往下竖劈）的**伤害比例** (默认: 1.6)",
                         "竖劈伤害 = 当前伤害 × 该比例（本体不吃攻速）；掀起的冰刺是另一项、按攻速倍率加伤（见下）。")
                .defineInRange("chopDamageRatio", 1.6, 0.0, 50.0);

        LEVIATHAN_AXE_ICE_DERIVE_DAMAGE_RATIO = builder
                .comment("单次强化（站立手势消耗 10 点冰封值）的**强化攻击 = 左键整圈横劈**的**伤害比例** (默认: 1.5 = 150%)",
                         "覆盖双击横劈的 spinDamageRatio —— 强化攻击单独一档。")
                .defineInRange("iceDeriveDamageRatio", 1.5, 0.0, 50.0);

        LEVIATHAN_AXE_ICE_STRIKE_DAMAGE_RATIO = builder
                .comment("冰寒飞升砸地（站立手势消耗 10 点冰封值后按右键使出的那一记）的**伤害比例** (默认: 2.4 = 240%)",
                         "触发：站立手势的 5 秒待发窗口内按右键 —— 从头顶把斧砸进地面，砸击点喷起冰蓝喷泉柱；",
                         "命中目标造成 240% 伤害并冻结（时长见 iceDeriveFreezeTicks）。左键强化横劈（150%）共用这个窗口。",
                         "**10 点强化应当带来约 +0.5 的预期收益**：本项 2.4 ÷ 1.2 秒 ≈ 2.0 当前伤害/秒，",
                         "而普通连招的基准是 1.5（右键三刀）。")
                .defineInRange("iceStrikeDamageRatio", 2.4, 0.0, 50.0);

        LEVIATHAN_AXE_DOUBLE_THROW_DAMAGE_RATIO = builder
                .comment("双击右键投出的**落斧**（不回旋、钉地/卡墙/附着连击 6 次）的**单次伤害比例** (默认: 0.3 = 30%)",
                         "每次命中累计 1 点冰封值。")
                .defineInRange("doubleThrowDamageRatio", 0.3, 0.0, 50.0);

        LEVIATHAN_AXE_EMPOWERED_DOUBLE_THROW_DAMAGE_RATIO = builder
                .comment("**单次强化下**的双击右键落斧：附着连击仍是 6 次，但每次打击变为",
                         "**45% 伤害的半径 1 格球状范围伤害** (本项默认: 0.45 = 45%)")
                .defineInRange("empoweredDoubleThrowDamageRatio", 0.45, 0.0, 50.0);

        LEVIATHAN_AXE_CHARGED_THROW_DAMAGE_RATIO = builder
                .comment("蹲下双击右键的**蓄力投掷**（0.5 秒前摇，命中生物造成单次大伤害后落地）的**伤害比例** (默认: 2.0 = 200%)",
                         "每次命中累计 4 点冰封值。")
                .defineInRange("chargedThrowDamageRatio", 2.0, 0.0, 50.0);

        LEVIATHAN_AXE_EMPOWERED_CHARGED_THROW_DAMAGE_RATIO = builder
                .comment("**单次强化下**的蹲下双击右键蓄力投掷：**1.5 倍飞行速度（直飞）**，",
                         "命中生物造成**单次 300% 大伤害**后落地 (本项默认: 3.0 = 300%)")
                .defineInRange("empoweredChargedThrowDamageRatio", 3.0, 0.0, 50.0);

        LEVIATHAN_AXE_EMPTY1_DAMAGE_RATIO = builder
                .comment("空手三段（斧头投出未回时长按左键）的**第 1 段**（右上→左下斜劈）的**伤害比例** (默认: 1.0 = 100%)")
                .defineInRange("emptySlash1DamageRatio", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_EMPTY2_DAMAGE_RATIO = builder
                .comment("空手三段的**第 2 段**（左上→右下斜劈）的**伤害比例** (默认: 1.0 = 100%)")
                .defineInRange("emptySlash2DamageRatio", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_EMPTY3_DAMAGE_RATIO = builder
                .comment("空手三段的**第 3 段**（横斩）的**伤害比例** (默认: 1.1 = 110%)",
                         "冰封值：斜劈各 +2、横斩 +3。长按左键循环。")
                .defineInRange("emptySlash3DamageRatio", 1.1, 0.0, 50.0);

        LEVIATHAN_AXE_AIR_RECALL_DAMAGE_RATIO = builder
                .comment("**召回斩**（斧头**钉在地上或方块上**时按左键：斧头以 3 倍飞行速度召回，",
                         "回手后自动接一记竖劈、掀出与疾跑竖劈相同的冰刺）的**伤害比例** (默认: 1.2 = 120%)；",
                         "命中累计 4 点冰封值。飞行中/附着的斧头按左键则是召回 + 空手三段。")
                .defineInRange("airRecallChopDamageRatio", 1.2, 0.0, 50.0);

        LEVIATHAN_AXE_ICE_DERIVE_FREEZE_TICKS = builder
                .comment("单次强化的强化攻击（左键整圈横劈）命中目标后的**冻结时长** (刻, 默认: 20 = 1 秒; 0 = 不冻结)",
                         "被冻结的生物 AI 被禁用（原地发呆、不移动不攻击不转身），身上飘雪花，到时自动解冻；",
                         "玩家不受影响（只有生物会被冻结）。")
                .defineInRange("iceDeriveFreezeTicks", 20, 0, 600);

        LEVIATHAN_AXE_BEAM_LENGTH = builder
                .comment("**冰封强化（蹲下手势 10 秒）· 站立长按左键 = 霜息光束**：0.5 秒蓄力后向准星方向",
                         "射出冰蓝激光，本项 = 光束**最大长度**（格，默认: 40；被方块截断）。")
                .defineInRange("beamLength", 40.0, 1.0, 1024.0);

        LEVIATHAN_AXE_BEAM_DAMAGE_RATIO = builder
                .comment("霜息光束对触碰到的敌人**每 2 刻**结算一次的伤害比例 (默认: 0.4 = 40% 当前伤害)。")
                .defineInRange("beamDamageRatio", 0.4, 0.0, 50.0);

        LEVIATHAN_AXE_BEAM_DURATION_TICKS = builder
                .comment("霜息光束的**持续射击时长** (刻, 默认: 100 = 5 秒)；射满后自动射出冰球并结束。",
                         "提前松开左键则光束立即中断（不射冰球）。")
                .defineInRange("beamDurationTicks", 100, 20, 1200);

        LEVIATHAN_AXE_BEAM_ORB_DAMAGE_RATIO = builder
                .comment("霜息光束射满后射出的**冰球**的**伤害比例** (默认: 1.2 = 120% 当前伤害)。")
                .defineInRange("beamIceOrbDamageRatio", 1.2, 0.0, 50.0);

        LEVIATHAN_AXE_SPIN7_DAMAGE_RATIO = builder
                .comment("**冰封强化（蹲下手势 10 秒）· 站立长按右键 = 凛冬旋斩**：默认 1.4 秒内转 7 圈（每圈时长按攻速加快），",
                         "每圈对周围敌人结算一次的伤害比例 (默认: 0.7 = 70% 当前伤害；本体不吃攻速倍率)。")
                .defineInRange("spin7DamageRatio", 0.7, 0.0, 50.0);

        LEVIATHAN_AXE_LOCK_RANGE = builder
                .comment("**冰封强化（蹲下手势 10 秒）· 蹲下长按左键 = 锁定飞斧**：每 0.5 秒锁定准星目标一次",
                         "（最多 8 次，可多目标），松开左键或锁满后飞斧以 4 倍速飞出、按锁定次数打击所有锁定的敌人，",
                         "每击 80% 伤害、同目标每 2 刻一击。本项 = 锁定的**最大瞄准距离**（格，默认: 40，被方块截断）。")
                .defineInRange("lockRange", 40.0, 2.0, 128.0);

        LEVIATHAN_AXE_LOCK_DAMAGE_RATIO = builder
                .comment("锁定飞斧**每一击**的伤害比例 (默认: 1.0 = 100% 当前伤害)。",
                         "最多 8 次锁定 ⇒ 一轮强化封顶 8 × 该值（0.5 秒锁一次，锁满自动脱手）。")
                .defineInRange("lockDamageRatio", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_LEAP_AOE_DAMAGE_RATIO = builder
                .comment("**冰封强化（蹲下手势 10 秒）· 蹲下长按右键 = 跃击猛砸**：0.5 秒前摇后以 1.5 倍跳跃高度跃起，",
                         "砸地掀起 8 格半径整圈冰刺（每击 = 奔跑竖劈冰刺 × 1.5），随后拔斧横扫、对 8 格内敌人",
                         "造成一次性 AoE 伤害 —— 本项 = 该 AoE 的**伤害比例** (默认: 1.2 = 120% 当前伤害)。")
                .defineInRange("leapAoeDamageRatio", 1.2, 0.0, 50.0);

        LEVIATHAN_AXE_SPIN_DAMAGE_RATIO = builder
                .comment("双击派生的**整圈 360° 横劈**的**伤害比例** (默认: 1.3 = 130%)",
                         "触发：非疾跑状态、0.2 秒内连按两次左键 —— 中断正在播的第 1 段动画后立刻放这一记；",
                         "动画 0.5 秒，刃从玩家身后抡起、转满一整圈回到身后，沿途目标各吃一次。")
                .defineInRange("spinDamageRatio", 1.3, 0.0, 50.0);

        LEVIATHAN_AXE_SNEAK1_DAMAGE_RATIO = builder
                .comment("蹲下三段的**第 1 段**（从右往左横劈，动画 0.4 秒）的**伤害比例** (默认: 1.3 = 130%)",
                         "触发：蹲下时长按左键 —— 第 1 段 → 第 2 段 → 往身体右侧丢出轨道飞斧。",
                         "蹲下左键四段整体的**预期收益 ≈ 1.3 × 当前伤害/秒**（贴身 1.0、轨道斧每圈命中 ≈ 1.9）。")
                .defineInRange("sneak1DamageRatio", 1.3, 0.0, 50.0);

        LEVIATHAN_AXE_SNEAK2_DAMAGE_RATIO = builder
                .comment("蹲下三段的**第 2 段**（从左往右横劈，动画 0.4 秒）的**伤害比例** (默认: 1.3 = 130%)")
                .defineInRange("sneak2DamageRatio", 1.3, 0.0, 50.0);

        LEVIATHAN_AXE_ORBIT_DAMAGE_RATIO = builder
                .comment("蹲下三段的**第 3 段**（轨道飞斧）的**伤害比例** (默认: 1.2 = 120%)",
                         "斧头绕着玩家以 3 格为半径转一圈（1 秒），途中 1 格内的目标被碰撞攻击、每个目标每圈只吃一次；",
                         "每命中一个敌人累计 2 点冰封值。第 4 段转两圈（同一目标最多挨两次）。")
                .defineInRange("orbitDamageRatio", 1.2, 0.0, 50.0);

        LEVIATHAN_AXE_CROUCH_R1_DAMAGE_RATIO = builder
                .comment("蹲下右键三段的**第 1 段**（从右往左横劈，动画 0.4 秒）的**伤害比例** (默认: 1.2 = 120%)",
                         "触发：蹲下时长按右键 —— 横劈 → 从下半身掷出飞斧 → 从上半身掷出飞斧，接住后循环。",
                         "冰封值：横劈 +3，飞斧每命中一个敌人 +2。")
                .defineInRange("crouchR1DamageRatio", 1.2, 0.0, 50.0);

        LEVIATHAN_AXE_CROUCH_THROW_DAMAGE_RATIO = builder
                .comment("蹲下右键三段的**飞斧**（下半身 / 上半身各掷一次，同疾跑后退的投斧）的**伤害比例** (默认: 1.7 = 170%)",
                         "整链（横劈 1.2 + 低斧 + 高斧）的**预期收益 ≈ 1.35 × 当前伤害/秒**：",
                         "= 站立右键三刀的 1.5 × 0.9 —— 打九折是因为这两把斧头**伤害看距离**（贴着打更高、远了更低，",
                         "飞行时长按 throwFlightSpeed / throwMaxDistance 计）。")
                .defineInRange("crouchThrowDamageRatio", 1.7, 0.0, 50.0);

        LEVIATHAN_AXE_CROUCH_THROW_MIN_FLIGHT = builder
                .comment("蹲下右键投斧的**最短飞出时长**，秒 (默认: 1.5；0 = 不限制)",
                         "飞不满这么久就该折返时（撞到方块 / 飞满射程），斧头**先钉在折返点上等着**、不立刻飞回。",
                         "这是为了堵住\"贴脸丢出去、几乎一瞬间就收回来\"的捷径：没有它时，低头对着脚边的敌人投斧，",
                         "斧头第一刻就撞地折返、再两三刻就被接住（飞出 + 飞回各结算一次 170%），",
                         "近身整链的收益会飙到设计值的好几倍、远高于站立长按右键；钉满这一拍之后",
                         "每次投斧的代价与\"飞满射程\"的那一投一致 ⇒ 近身收益回落到 ≈ 1.5 倍当前伤害/秒，与站立长按右键差不多。",
                         "远距离本来就要飞这么久，所以不受影响；撞到敌人的伤害结算也不受影响。",
                         "与其它时长同一口径：实际时长 = 该值 ÷ 攻速倍率（攻速越高收招越快）。")
                .defineInRange("crouchThrowMinFlight", 1.5, 0.0, 10.0);

        LEVIATHAN_AXE_CROUCH_THROW_MIN_NEXT = builder
                .comment("蹲下右键投斧的**最短出手间隔**，秒 (默认: 0.3；0 = 不限制)",
                         "一次投斧从\"丢出去\"到\"下一次起手\"（第 3 段上半身投斧 / 回到第 1 段横劈）至少隔这么久。",
                         "这是**真实时间**下限、**不随攻速缩短**：贴地面/贴墙投斧时斧头会立刻折返被收回，",
                         "这一拍按真实 0.3 秒兜住。与 crouchThrowMinFlight（斧头钉在碰撞面上的最短飞出时长）叠加生效：",
                         "前者管\"斧头什么时候能回来\"（按攻速缩放），后者管\"下一次出手最早什么时候\"（按真实时间）。")
                .defineInRange("crouchThrowMinInterval", 0.3, 0.0, 10.0);

        LEVIATHAN_AXE_DERIVED_CHOP_1_DAMAGE_SCALE = builder
                .comment("派生竖劈**第 1 记**的直接伤害倍率，相对冲刺竖劈那一下 (默认: 0.9 = 90%)",
                         "第 1 记的冰刺长度也比冲刺竖劈短 1 格（5 格）。",
                         "只影响竖劈本体；冰刺伤害按 iceSpikeDamageRatio 另算。")
                .defineInRange("derivedChop1DamageScale", 0.9, 0.0, 50.0);

        LEVIATHAN_AXE_DERIVED_CHOP_2_DAMAGE_SCALE = builder
                .comment("派生竖劈**第 2 记**的直接伤害倍率，相对冲刺竖劈那一下 (默认: 1.0 = 100%)",
                         "第 2 记的冰刺长度与冲刺竖劈完全相同（6 格）。")
                .defineInRange("derivedChop2DamageScale", 1.0, 0.0, 50.0);

        LEVIATHAN_AXE_DERIVED_CHOP_3_DAMAGE_SCALE = builder
                .comment("派生竖劈**第 3 记**的直接伤害倍率，相对冲刺竖劈那一下 (默认: 1.1 = 110%)",
                         "第 3 记的冰刺长度比冲刺竖劈长 1 格（7 格）。",
                         "派生链最多三记，打完右键恢复成普通右键连段。")
                .defineInRange("derivedChop3DamageScale", 1.1, 0.0, 50.0);

        LEVIATHAN_AXE_ICE_SPIKE_DAMAGE_RATIO = builder
                .comment("竖劈**砸中方块**后，脚下扇形里那片冰刺的**单次**伤害比例 (默认: 0.2 = 20%)",
                         "冰刺每 4 刻（0.2 秒）扫一次锥形范围，里面的每个生物各吃一次：",
                         "单次伤害 = (实际攻速 ÷ 配置攻速) × 当前伤害 × 该比例。",
                         "整片冰刺存在约 2 秒，所以一个目标最多会连吃十次左右（想更疼就调大该值）。")
                .defineInRange("iceSpikeDamageRatio", 0.2, 0.0, 50.0);

        LEVIATHAN_AXE_THROW_DAMAGE_RATIO = builder
                .comment("投掷斧（疾跑 + 后退 + 左键丢出的那把斧头）的**伤害比例** (默认: 1.2 = 120%)",
                         "伤害 = (实际攻速 ÷ 配置攻速) × 当前伤害 × 该比例；",
                         "同一把斧头对同一个目标只结算一次（飞出、飞回两段合计）。")
                .defineInRange("throwDamageRatio", 1.2, 0.0, 50.0);

        LEVIATHAN_AXE_THROW_MAX_DISTANCE = builder
                .comment("投掷斧**直线飞出的距离**，格 (默认: 30)",
                         "飞满这么多格就转入飞回；中途撞到方块会提前飞回。")
                .defineInRange("throwMaxDistance", 30.0, 1.0, 200.0);

        LEVIATHAN_AXE_THROW_FLIGHT_SPEED = builder
                .comment("投掷斧的**飞行速度**，格/秒 (默认: 20)；飞出与飞回同速。")
                .defineInRange("throwFlightSpeed", 20.0, 1.0, 200.0);

        LEVIATHAN_AXE_THROW_TURN_RATE = builder
                .comment("投掷斧**飞回时的转向速度上限**，度/刻 (默认: 30)",
                         "= 每刻最多把航向掰回主人/目标这么多度，所以它是拐个弯兜回来（越小弯越大）。")
                .defineInRange("throwTurnRate", 30.0, 1.0, 180.0);

        LEVIATHAN_AXE_CAUGHT_RECOVERY = builder
                .comment("**掷出斧头并接回后的收招后摇**，秒 (默认: 0.5；0 = 没有后摇)",
                         "从斧头回到手里那一刻算起，这段时间内点左键 / 长按都不会出招（招式会排队等后摇结束）。",
                         "与其它后摇保持一致：实际时长 = 该值 ÷ 攻速倍率 —— 攻速越高收招越快。",
                         "锁斧、落斧被拾回同样计入；蹲下连段的轨道斧属于连段本身，不另加后摇。")
                .defineInRange("caughtRecovery", 0.5, 0.0, 10.0);

        LEVIATHAN_AXE_QI_SPEED = builder
                .comment("月牙斧气的飞行速度，格/秒 (默认: 30)")
                .defineInRange("qiSpeed", 30.0, 1.0, 200.0);

        LEVIATHAN_AXE_QI_MAX_DISTANCE = builder
                .comment("月牙斧气的最大射程，格 (默认: 24)")
                .defineInRange("qiMaxDistance", 24.0, 1.0, 200.0);

        LEVIATHAN_AXE_QI_RADIUS = builder
                .comment("月牙斧气的半径，格 (默认: 5.0)。贴图面始终平行于水平面，这个值就是月牙的外缘半径")
                .defineInRange("qiRadius", 5.0, 0.5, 32.0);

        LEVIATHAN_AXE_QI_THICKNESS = builder
                .comment("月牙斧气的\"最厚处\"厚度，格 (默认: 0.7)。",
                         "用来计算斧气的碰撞框厚度。")
                .defineInRange("qiThickness", 0.7, 0.0, 8.0);

        builder.pop();

        // ==================== 灾厄将临 (Calamity Impending) ====================
        builder.comment("灾厄将临 (Calamity Impending) 附魔配置，仅在手时生效").push("calamity_impending");

        CALAMITY_IMPENDING_DAMAGE_PER_LEVEL = builder
                .comment("灾厄将临每级增加的攻击伤害 (默认: 2.0)")
                .defineInRange("damagePerLevel", 2.0, 0.0, 100.0);

        CALAMITY_IMPENDING_MAX_LEVEL = builder
                .comment("灾厄将临的最大等级 (默认: 5)")
                .defineInRange("maxLevel", 5, 1, 255);

        CALAMITY_IMPENDING_DURABILITY_PER_SECOND = builder
                .comment("灾厄将临每级每秒扣除的耐久 (默认: 10)")
                .defineInRange("durabilityPerSecond", 10, 1, 100000);

        builder.pop();

        // ==================== Heavens Vault (天堂之顶) ====================
        builder.comment("天堂之顶 (Heavens Vault) 配置").push("heavens_vault");
        
        HEAVENS_VAULT_DAMAGE = builder
                .comment("天堂之顶的总攻击伤害 (默认: 11)")
                .defineInRange("weaponDamage", 11.0, 1.0, 100.0);
        
        HEAVENS_VAULT_ATTACK_SPEED = builder
                .comment("天堂之顶的总攻击速度 (默认: 2.0)")
                .defineInRange("attackSpeed", 2.0, 0.1, 10.0);
        
        HEAVENS_VAULT_ENTITY_REACH = builder
                .comment("天堂之顶的实体攻击范围 (默认: 2.5, 原版默认 3.0)")
                .defineInRange("entityReach", 2.5, 0.5, 10.0);
        
        HEAVENS_VAULT_DURABILITY = builder
                .comment("天堂之顶的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        HEAVENS_KNIFE_CONE_ANGLE = builder
                .comment("射弹散布锥形顶角角度 (度)，值越小收束越紧 (默认: 6°)")
                .defineInRange("coneAngle", 6.0, 1.0, 45.0);
        
        HEAVENS_KNIFE_FLIGHT_SPEED = builder
                .comment("所有飞刀的飞行速度，格/秒 (默认: 25)")
                .defineInRange("flightSpeed", 25.0, 1.0, 100.0);
        
        HEAVENS_KNIFE_DAMAGE_RATIO = builder
                .comment("六种普通飞刀的伤害比例，基于武器当前伤害 (默认: 0.15 = 15%)")
                .defineInRange("damageRatio", 0.15, 0.01, 10.0);
        
        HEAVENS_KNIFE_HUMILITY_DAMAGE_RATIO = builder
                .comment("谦卑飞刀的伤害比例，基于武器当前伤害 (默认: 0.3 = 30%)")
                .defineInRange("humilityDamageRatio", 0.3, 0.01, 10.0);
        
        HEAVENS_KNIFE_MAX_DISTANCE = builder
                .comment("飞刀最大飞行距离，格 (默认: 100)")
                .defineInRange("maxDistance", 100, 10, 500);
        
        HEAVENS_KNIFE_BOUNCE_COUNT = builder
                .comment("飞刀可反弹物块的最大次数，超过则消失 (默认: 2)")
                .defineInRange("maxBounces", 2, 0, 10);
        
        HEAVENS_KNIFE_ABLUTION_DURATION = builder
                .comment("洗礼 (heavens_ablution) 效果持续时间，秒 (默认: 1.0)")
                .defineInRange("ablutionDuration", 1.0, 0.05, 10.0);

        HEAVENS_KNIFE_ABLUTION_DAMAGE_INTERVAL = builder
                .comment("洗礼效果每次造成伤害的间隔，刻 (默认: 4)")
                .defineInRange("ablutionDamageInterval", 4, 1, 20);

        HEAVENS_KNIFE_ABLUTION_DAMAGE = builder
                .comment("洗礼效果每级每次造成的伤害 (默认: 1.0)")
                .defineInRange("ablutionDamage", 1.0, 0.1, 100.0);

        HEAVENS_KNIFE_ABLUTION_MAX_LEVEL = builder
                .comment("洗礼效果的最高叠加等级 (默认: 15)")
                .defineInRange("ablutionMaxLevel", 15, 1, 100);
        
        HEAVENS_KNIFE_MODEST_DURATION = builder
                .comment("谦卑 (modest) 效果持续时间，秒 (默认: 2.0)")
                .defineInRange("modestDuration", 2.0, 0.05, 10.0);

        HEAVENS_KNIFE_MODEST_DAMAGE_INTERVAL = builder
                .comment("谦卑效果每次造成伤害的间隔，刻 (默认: 4)")
                .defineInRange("modestDamageInterval", 4, 1, 20);

        HEAVENS_KNIFE_MODEST_DAMAGE = builder
                .comment("谦卑效果每级每次造成的伤害 (默认: 1.0)")
                .defineInRange("modestDamage", 1.0, 0.1, 100.0);

        HEAVENS_KNIFE_MODEST_MAX_LEVEL = builder
                .comment("谦卑效果的最高叠加等级 (默认: 15)")
                .defineInRange("modestMaxLevel", 15, 1, 100);
        
        // 咏叹调附魔配置
        HEAVENS_VAULT_ARIA_HEAL_RATIO = builder
                .comment("咏叹调附魔每级提供的吸血比例 (默认: 0.05 = 5%)")
                .defineInRange("ariaHealRatio", 0.05, 0.0, 1.0);
        
        HEAVENS_VAULT_ARIA_MAX_LEVEL = builder
                .comment("咏叹调附魔的最高等级 (默认: 3)")
                .defineInRange("ariaMaxLevel", 3, 1, 10);
        
        HEAVENS_VAULT_ARIA_TRACKING_RANGE = builder
                .comment("咏叹调附魔追踪敌人的范围，格 (默认: 5.0)")
                .defineInRange("ariaTrackingRange", 5.0, 1.0, 20.0);
        
        builder.pop();

        // ==================== Adam Smasher (亚当重锤) ====================
        builder.comment("亚当重锤 (Adam Smasher) 配置").push("adam_smasher");
        
        ADAM_SMASHER_DAMAGE = builder
                .comment("亚当重锤的总攻击伤害 (默认: 32)")
                .defineInRange("weaponDamage", 32.0, 1.0, 1000.0);
        
        ADAM_SMASHER_ATTACK_SPEED = builder
                .comment("亚当重锤的总攻击速度 (默认: 0.75)")
                .defineInRange("attackSpeed", 0.75, 0.1, 10.0);
        
        ADAM_SMASHER_ENTITY_REACH = builder
                .comment("亚当重锤的实体攻击范围 (默认: 5.0, 比原版3.0多2格)")
                .defineInRange("entityReach", 5.0, 0.5, 20.0);
        
        ADAM_SMASHER_DURABILITY = builder
                .comment("亚当重锤的耐久度 (默认: 4096)")
                .defineInRange("durability", 4096, 1, 1000000);
        
        ADAM_SMASHER_NORMAL_PROJECTILE_SPEED = builder
                .comment("普通重锤射弹的飞行速度，格/秒 (默认: 20)")
                .defineInRange("normalFlightSpeed", 20.0, 1.0, 100.0);

        ADAM_SMASHER_RAGE_PROJECTILE_SPEED = builder
                .comment("强化射弹（亚当之怒）的飞行速度，格/秒 (默认: 30)")
                .defineInRange("rageProjectileSpeed", 30.0, 1.0, 100.0);

        ADAM_SMASHER_BOMB_FLIGHT_SPEED = builder
                .comment("坠落爆弹的飞行速度，格/秒 (默认: 10)")
                .defineInRange("bombFlightSpeed", 10.0, 1.0, 100.0);

        ADAM_SMASHER_NORMAL_DAMAGE_RATIO = builder
                .comment("普通重锤射弹的伤害比例，基于武器当前伤害 (默认: 1.0 = 100%)")
                .defineInRange("normalDamageRatio", 1.0, 0.01, 20.0);

        ADAM_SMASHER_RAGE_DAMAGE_RATIO = builder
                .comment("亚当之怒射弹的伤害比例，基于武器当前伤害 (默认: 3.0 = 300%)")
                .defineInRange("rageDamageRatio", 3.0, 0.01, 50.0);

        ADAM_SMASHER_BOMB_DAMAGE_RATIO = builder
                .comment("爆炸射弹的伤害比例，基于武器当前伤害 (默认: 1.5 = 150%)")
                .defineInRange("bombDamageRatio", 1.5, 0.01, 50.0);

        ADAM_SMASHER_NORMAL_MAX_DISTANCE = builder
                .comment("普通重锤射弹的最大飞行距离，格 (默认: 100)")
                .defineInRange("normalMaxDistance", 100, 5, 500);

        ADAM_SMASHER_RAGE_MAX_DISTANCE = builder
                .comment("亚当之怒射弹的最大飞行距离，格 (默认: 150)")
                .defineInRange("rageMaxDistance", 150, 5, 800);

        ADAM_SMASHER_RAGE_REQUIRED_HITS = builder
                .comment("投出强化射弹所需的命中计数 (默认: 6)")
                .defineInRange("rageRequiredHits", 6, 1, 100);
        
        ADAM_SMASHER_BOMB_EXPLOSION_RADIUS = builder
                .comment("爆炸射弹的爆炸半径，格 (默认: 1.5, 约3x3x3范围)")
                .defineInRange("bombExplosionRadius", 1.5, 0.5, 20.0);
        
        ADAM_SMASHER_GUTS_DAMAGE_RATIO = builder
                .comment("铁胆附魔的爆炸伤害比例，基于武器当前伤害 (默认: 0.6 = 60%)")
                .defineInRange("gutsDamageRatio", 0.6, 0.01, 50.0);
        
        ADAM_SMASHER_GUTS_RAGE_DAMAGE_RATIO = builder
                .comment("铁胆附魔的强化重击爆炸伤害比例，基于武器当前伤害 (默认: 3.0 = 300%)")
                .defineInRange("gutsRageDamageRatio", 3.0, 0.01, 50.0);
        
        ADAM_SMASHER_GUTS_EXPLOSION_RADIUS = builder
                .comment("铁胆附魔的爆炸半径，格 (默认: 1.5, 约3x3x3范围)")
                .defineInRange("gutsExplosionRadius", 1.5, 0.5, 20.0);
        
        builder.pop();
        
        // ==================== Angel's Wings (天使之翼) ====================
        builder.comment("天使之翼 (Angel's Wings) 配置（胸甲栏物品）").push("angels_wings");
        
        // 7 s is 140 ticks of flight before the recovery entry below starts refilling it.
        ANGELS_WINGS_MAX_FLIGHT_TIME = builder
                .comment("最大飞行时间，秒 (默认: 7.0)")
                .defineInRange("maxFlightTime", 7.0, 1.0, 60.0);
        
        ANGELS_WINGS_MAX_FLIGHT_SPEED = builder
                .comment("竖直方向最大飞行速度（垂直上升的速度上限），格/秒。",
                         "此值已包含 ×2.5 的增强系数，实际最大速度 = 此值 × 原版玩家飞行速度属性。",
                         "注意：原版玩家飞行速度属性默认值为 0.4，因此实际上限 = #maxFlightSpeed × 0.4。 (默认: 22.5)")
                .defineInRange("maxFlightSpeed", 22.5, 1.0, 100.0);
        
        ANGELS_WINGS_FLIGHT_ACCELERATION = builder
                .comment("起飞/飞行加速度（竖直速度每刻的增加量，即 格/秒²），格/秒²。",
                         "此值已包含 ×2.5 的增强系数，实际加速度 = 此值 × 原版玩家飞行速度属性。",
                         "注意：原版玩家飞行速度属性默认值为 0.4，因此实际加速度 = #flightAcceleration × 0.4。 (默认: 37.5)")
                .defineInRange("flightAcceleration", 37.5, 0.0, 100.0);
        
        ANGELS_WINGS_RECOVERY_PER_TICK = builder
                .comment("落地后飞行时间每刻恢复的比例（相对最大飞行时间），可再乘以飞行恢复属性 (默认: 0.02)")
                .defineInRange("flightRecoveryPerTick", 0.02, 0.0001, 1.0);

        ANGELS_WINGS_HIT_PUSH = builder
                .comment("飞行中受击时获得的水平推力（沿受击来源的反方向叠加），格/刻 (默认: 0.4 = 8 格/秒)。",
                         "飞行中受击时本模组会接管击退：不再削减原有水平速度、也不扰动竖直速度，只按这个强度补一份水平动量。")
                .defineInRange("hitPush", 0.4, 0.0, 5.0);

        ANGELS_WINGS_RETAKE_OFF_TIME_COST = builder
                .comment("空中重新起飞的额外飞行时长消耗比例（相对最大飞行时长）(默认: 0.1)",
                         "即在空中松开空格、再按下空格重新起飞时，额外扣除 10% 最大飞行时长；",
                         "剩余时长不足以扣除时无法重新起飞（保持中断下落状态，落地后才能恢复时长）。",
                         "从地面起飞（尚未消耗过飞行时长）不扣；",
                         "飞行时长已耗尽时按住空格是「重新进入缓降」，不扣也不拦截。")
                .defineInRange("reTakeoffTimeCost", 0.1, 0.0, 1.0);
        
        ANGELS_WINGS_AIR_SPEED_RATIO = builder
                .comment("空中横向移速比例 (默认: 1.3)",
                         "从地面起飞时，空中横向初速度 = 地面横向速度 × 此值。",
                         "例：地面以 2 格/秒奔跑时起飞，空中的初始横向移速为 2.6 格/秒。",
                         "空中重新起飞不重复乘（沿用已有的空中横向速度）。")
                .defineInRange("airSpeedRatio", 1.3, 0.0, 20.0);

        ANGELS_WINGS_AIR_INERTIA = builder
                .comment("空中惯性系数 (默认: 1.01)",
                         "飞行中若水平转向没有超过 90°，横向移速每刻 ×此值（不断加速）；",
                         "掉头（转向超过 90°）则取消增益，以当前速度重新起步。")
                .defineInRange("airInertia", 1.01, 1.0, 1.5);

        ANGELS_WINGS_AIR_MAX_SPEED = builder
                .comment("横向移速上限，单位 格/刻 (默认: 10.0)",
                         "10 格/刻 = 200 格/秒，等于是「实际不限制」的兜底安全值。")
                .defineInRange("airMaxSpeed", 10.0, 0.0, 100.0);

        ANGELS_WINGS_TURN_AROUND_SPEED_FACTOR = builder
                .comment("掉头（水平转向超过 90°）时的速度系数 (默认: 0.5，即掉一半速)",
                         "掉头瞬间：横向速度 ×此值，增益清零，之后从该速度重新按空中惯性系数增长。",
                         "判定基准是上一刻的水平方向、且每刻刷新 —— 一次掉头只罚一次；",
                         "受击被推开的反向不算掉头（不会被误罚）。0 = 掉头后横向速度清零。")
                .defineInRange("turnAroundSpeedFactor", 0.5, 0.0, 1.0);

        ANGELS_WINGS_BOOST_TRIGGER_RATIO = builder
                .comment("判定「瞬时大幅位移」的倍数阈值 (默认: 1.5)",
                         "横向速度突然高于自己维护的空中速度 1.5 倍以上（鞘翅 + 烟花、其它模组的冲量等）",
                         "即视为一次大幅位移：先记录峰值并原样放行，等位移结束再按下面的系数收回。")
                .defineInRange("boostTriggerRatio", 1.5, 1.0, 20.0);

        ANGELS_WINGS_BOOST_KEEP_GAP_RATIO = builder
                .comment("大幅位移结束后「保留下来的速度」按差值取的比例 (默认: 0.2，即 1/5)",
                         "保留速度 = 原定速度 + (位移峰值 − 原定速度) × 此值",
                         "例：原定 2 格/秒 → 被冲到 10 格/秒 → 保留 2 + (10−2)×0.2 = 3.6 格/秒",
                         "（不会掉回 2 格/秒），之后继续按空中惯性系数增长；",
                         "此值恒 ≥ 原定速度，所以大幅位移只赚不亏。")
                .defineInRange("boostKeepGapRatio", 0.2, 0.0, 1.0);

        ANGELS_WINGS_BOOST_DECAY = builder
                .comment("大幅位移结束后「线性衰减」的每刻步长比例 (默认: 0.9，越小衰减越快)",
                         "每刻步长 = (峰值 − 保留速度) × (1 − 此值)，为固定值 ⇒ 速度沿直线下降、不会一步到位；",
                         "0.9 ≈ 10 刻（0.5 秒）从峰值线性降到保留速度；1.0 = 不衰减（保留峰值速度）。")
                .defineInRange("boostDecay", 0.9, 0.0, 1.0);
        
        builder.pop();
        
        // ==================== Feather Shards (千羽) ====================
        builder.comment("千羽 (Feather Shards) 配置").push("feather_shards");
        
        FEATHER_SHARDS_DAMAGE = builder
                .comment("千羽的基础攻击伤害 (默认: 15)")
                .defineInRange("damage", 15, 1, 100);
        
        FEATHER_SHARDS_ATTACK_SPEED = builder
                .comment("千羽的攻击速度 (默认: 1.0)")
                .defineInRange("attackSpeed", 1.0, 0.1, 10.0);
        
        FEATHER_SHARDS_ENTITY_REACH_ADJUST = builder
                .comment("千羽实体攻击范围的额外加成（相对原版默认3.0） (默认: +1.0)")
                .defineInRange("entityReachAdjust", 1.0, -5.0, 10.0);
        
        FEATHER_SHARDS_DURABILITY = builder
                .comment("千羽的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        FEATHER_AOE_BEHIND_RADIUS = builder
                .comment("近战攻击时，攻击者身后半圆形范围（不穿透物块）的半径，格 (默认: 3)")
                .defineInRange("aoeBehindRadius", 3.0, 1.0, 20.0);
        
        FEATHER_AOE_BEHIND_DAMAGE_RATIO = builder
                .comment("身后半圆范围伤害比例（基于武器伤害） (默认: 0.5 = 50%)")
                .defineInRange("aoeBehindDamageRatio", 0.5, 0.0, 10.0);
        
        FEATHER_SWING_DAMAGE_RATIO = builder
                .comment("挥舞射出的羽毛伤害比例（基于武器伤害） (默认: 0.8 = 80%)")
                .defineInRange("swingDamageRatio", 0.8, 0.0, 10.0);
        
        FEATHER_SWING_TRACK_RANGE = builder
                .comment("挥舞射出的羽毛追踪最近敌人的距离，格 (默认: 5)")
                .defineInRange("swingTrackRange", 5.0, 0.0, 20.0);
        
        FEATHER_FAN_RADIUS = builder
                .comment("羽毛命中后，目标身后扇形范围的半径，格 (默认: 3)")
                .defineInRange("fanRadius", 3.0, 1.0, 20.0);
        
        FEATHER_FAN_DAMAGE_RATIO = builder
                .comment("羽毛命中后，目标身后扇形范围的伤害比例（基于武器伤害） (默认: 0.4 = 40%)")
                .defineInRange("fanDamageRatio", 0.4, 0.0, 10.0);
        
        FEATHER_CHARGE_RADIUS_ADD = builder
                .comment("强化攻击正前方半圆形的半径为（触及距离+此值），格 (默认: 3)")
                .defineInRange("chargeRadiusAdd", 3.0, 0.0, 30.0);
        
        FEATHER_CHARGE_DAMAGE_RATIO = builder
                .comment("强化攻击正前方半圆形范围伤害比例（基于武器伤害） (默认: 1.5 = 150%)")
                .defineInRange("chargeDamageRatio", 1.5, 0.0, 10.0);
        
        FEATHER_SUMMON_BASE = builder
                .comment("强化攻击召唤追踪羽毛的基础数量 (默认: 3)")
                .defineInRange("summonBase", 3, 0, 20);
        
        FEATHER_SUMMON_MAX_HITS = builder
                .comment("计入召唤数量的最大命中目标数 (默认: 3)")
                .defineInRange("summonMaxHits", 3, 0, 20);
        
        FEATHER_TRACER_TRACK_RANGE = builder
                .comment("追踪羽毛的首次追踪距离，格 (默认: 12)")
                .defineInRange("tracerTrackRange", 12.0, 1.0, 60.0);
        
        FEATHER_TRACER_DAMAGE_RATIO = builder
                .comment("追踪羽毛的伤害比例（基于武器伤害） (默认: 0.6 = 60%)")
                .defineInRange("tracerDamageRatio", 0.6, 0.0, 10.0);
        
        FEATHER_TRACER_MAX_STRAIGHT = builder
                .comment("追踪羽毛无目标时的最大直线飞行距离，格 (默认: 60)")
                .defineInRange("tracerMaxStraight", 60.0, 5.0, 500.0);
        
        FEATHER_TRACER_STRAIGHT_TRACK_RANGE = builder
                .comment("追踪羽毛直线飞行过程中的追踪距离，格 (默认: 5)")
                .defineInRange("tracerStraightTrackRange", 5.0, 0.0, 20.0);
        
        FEATHER_RECHARGE_SECONDS_BASE = builder
                .comment("强化蓄力间隔基数，秒 (实际 = 此值 / 攻击速度；默认: 6 = 每6秒蓄1次) (默认: 6.0)")
                .defineInRange("rechargeSecondsBase", 6.0, 0.5, 120.0);
        
        FEATHER_FLIGHT_SPEED = builder
                .comment("所有羽毛（挥舞/追踪）的共享飞行速度，格/秒 (默认: 15)")
                .defineInRange("flightSpeed", 15.0, 1.0, 100.0);

        FEATHER_MOLT_DURATION_SECONDS = builder
                .comment("羽蜕附魔：右键后强化持续时长，秒（期间每次攻击都为强化攻击） (默认: 5)")
                .defineInRange("moltDurationSeconds", 5.0, 0.1, 120.0);

        FEATHER_MOLT_COOLDOWN_SECONDS = builder
                .comment("羽蜕附魔：右键冷却时长，秒 (默认: 20)")
                .defineInRange("moltCooldownSeconds", 20.0, 0.1, 600.0);

        builder.pop();
        
        // ==================== Excalibur (誓约必胜之剑) ====================
        builder.comment("誓约必胜之剑 (Excalibur) 配置").push("excalibur");
        
        EXCALIBUR_DAMAGE = builder
                .comment("誓约必胜之剑的基础攻击伤害 (默认: 18)")
                .defineInRange("damage", 18, 1, 100);
        
        EXCALIBUR_ATTACK_SPEED = builder
                .comment("誓约必胜之剑的攻击速度 (默认: 1.0)")
                .defineInRange("attackSpeed", 1.0, 0.1, 10.0);
        
        EXCALIBUR_ENTITY_REACH_ADJUST = builder
                .comment("誓约必胜之剑实体攻击范围的额外加成（相对原版默认3.0） (默认: +0.5)")
                .defineInRange("entityReachAdjust", 0.5, -5.0, 10.0);
        
        EXCALIBUR_DURABILITY = builder
                .comment("誓约必胜之剑的耐久度 (默认: 2048)")
                .defineInRange("durability", 2048, 1, 100000);
        
        EXCALIBUR_DETERMINATION_SPEED = builder
                .comment("决心射弹（determination）转向直线飞行后的速度，格/秒 (默认: 15)")
                .defineInRange("determinationSpeed", 15.0, 1.0, 100.0);
        
        EXCALIBUR_DETERMINATION_MAX_DISTANCE = builder
                .comment("决心射弹的最大飞行距离，格 (默认: 90)")
                .defineInRange("determinationMaxDistance", 90.0, 5.0, 500.0);
        
        EXCALIBUR_DETERMINATION_DAMAGE_RATIO = builder
                .comment("决心射弹的伤害比例（基于当前武器伤害） (默认: 0.4 = 40%)")
                .defineInRange("determinationDamageRatio", 0.4, 0.0, 10.0);
        
        EXCALIBUR_DETERMINATION_TRACK_RANGE = builder
                .comment("决心射弹直线飞行过程中搜寻并追踪敌人的距离，格 (默认: 8，与狱血/亚当重锤追踪半径一致，保证追踪弧线清晰可见)")
                .defineInRange("determinationTrackRange", 8.0, 0.0, 20.0);
        
        // 誓约射弹（pledge）
        EXCALIBUR_PLEDGE_SPEED = builder
                .comment("誓约射弹（pledge）的飞行速度，格/秒 (默认: 20)")
                .defineInRange("pledgeSpeed", 20.0, 1.0, 100.0);
        
        EXCALIBUR_PLEDGE_MAX_DISTANCE = builder
                .comment("誓约射弹的最大飞行距离，格 (默认: 100)")
                .defineInRange("pledgeMaxDistance", 100.0, 5.0, 500.0);
        
        EXCALIBUR_PLEDGE_DAMAGE_RATIO = builder
                .comment("誓约射弹的伤害比例（基于当前武器伤害） (默认: 1.5 = 150%)")
                .defineInRange("pledgeDamageRatio", 1.5, 0.0, 10.0);
        
        EXCALIBUR_PLEDGE_TRACK_RANGE = builder
                .comment("誓约射弹飞行过程中追踪敌人的距离，格 (默认: 8，与狱血/亚当重锤追踪半径一致，保证追踪弧线清晰可见)")
                .defineInRange("pledgeTrackRange", 8.0, 0.0, 20.0);
        
        EXCALIBUR_LAYERS_PER_SUCCESS = builder
                .comment("每次右键成功（命中身前敌人或抵挡敌人伤害）后获得的誓约（excalibur）层数 (默认: 8)")
                .defineInRange("layersPerSuccess", 8, 1, 64);
        
        EXCALIBUR_INVULNERABILITY_TICKS = builder
                .comment("右键成功后给予玩家的无敌帧时长，刻 (默认: 10)")
                .defineInRange("invulnerabilityTicks", 10, 1, 100);
        
        EXCALIBUR_BLOCK_DURATION_SECONDS = builder
                .comment("右键未直接命中时，格挡下一次敌对生物伤害的时长，秒 (默认: 0.5)")
                .defineInRange("blockDurationSeconds", 0.5, 0.05, 10.0);
        
        EXCALIBUR_RIGHT_CLICK_COOLDOWN = builder
                .comment("右键（格挡/重置充能）的冷却时长，秒 (默认: 8)")
                .defineInRange("rightClickCooldown", 8.0, 0.1, 600.0);
        
        // Closes excalibur, the last section, which leaves the builder back at the root before the
        // build call.
        builder.pop();
        
        // Must come after the final pop and after every define; the handles above take their
        // values from the spec built here once Forge has loaded it.
        COMMON_CONFIG = builder.build();
    }
}
