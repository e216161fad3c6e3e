/*
 * Keeps a per-player rage bar and adrenaline bar on the server and sends their values to that
 * player's client. Each player's values live in a State in the static STATES map, keyed by UUID.
 * onPlayerTick fills, decays and drains the bars; onLivingHurt scales outgoing damage and charges
 * or drains the victim's bars; tryActivate turns a full bar into an active mode. While a mode
 * runs, the tick path emits sparks and keeps the Frenzy Blade attack-speed modifiers in step. When
 * a mode ends, Eternal Sun carriers get a charge on the other bar, and Leviathan Wrath carriers
 * get longer modes.
 */
package com.pridalio.toastsweapons;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.config.EternalSunConfig;
import com.pridalio.toastsweapons.config.FrenzyBladeConfig;
import com.pridalio.toastsweapons.config.LeviathanWrathConfig;
import com.pridalio.toastsweapons.config.RageAdrenalineConfig;
import com.pridalio.toastsweapons.core.CoreTrigger;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.networking.RageAdrenalineSyncPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public class RageAdrenalineHandler {

    /**
     * Ticks between routine sync packets. Activation, death and clearBars send a sync at once,
     * outside this cadence.
     */
    private static final int SYNC_INTERVAL_TICKS = 5;
    /**
     * scanCounter starts at 0 and is tested before it is incremented, so a fresh State scans on
     * its first tick and then every 10th tick (ticks 0, 10, 20 and so on).
     */
    private static final int SCAN_INTERVAL_TICKS = 10;
    /**
     * At the 20-ticks-per-second rate this class assumes, 100 ticks keeps two rage-full sounds at
     * least five seconds apart.
     */
    private static final long RAGE_FULL_SOUND_COOLDOWN_TICKS = 100L;
    private static final int SPARK_INTERVAL_TICKS = 3;
    /**
     * When both modes are active, the six particles are split 3 and 3 between the two spark types.
     */
    private static final int SPARK_COUNT = 6;
    private static final double SPARK_SPEED = 0.04;

    /**
     * Mutable per-player record. rage and adrenaline are fractions kept in 0..1, and
     * Long.MIN_VALUE in a tick field means "has not happened yet".
     */
    private static final class State {
        double rage = 0;
        double adrenaline = 0;
        long lastBossFightTick = Long.MIN_VALUE;
        /**
         * adrNoBossDraining is set once the no-boss grace period has run out. adrNoBossDecayTicks
         * counts ticks toward the next stepped adrenaline drop.
         */
        boolean adrNoBossDraining = false;
        int adrNoBossDecayTicks = 0;
        /**
         * Tick of this player's last hurt event as attacker or victim, which keeps inCombat true
         * for the idle window.
         */
        long lastRageDamageTick = Long.MIN_VALUE;
        long lastRageFullSoundTick = Long.MIN_VALUE;
        long lastSyncTick = Long.MIN_VALUE;
        int syncCounter = 0;
        int scanCounter = 0;
        boolean inBossFight = false;
        boolean hostileNearby = false;
        boolean inCombat = false;
        boolean rageActive = false;
        boolean adrActive = false;
        int sparkCounter = 0;
        /**
         * Eternal Sun charges held back because the receiving mode was active at the time; they
         * are paid when that mode ends.
         */
        double pendingRageCharge = 0;
        double pendingAdrenalineCharge = 0;
    }

    /**
     * Death only resets an entry's values; clearPlayer is the one place that removes an entry.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private RageAdrenalineHandler() {}

    /**
     * type 0 means rage and 1 means adrenaline; any other value changes nothing but still syncs. A
     * mode starts only when its bar is full (>= 1.0), and the tick handler then drains it.
     */
    public static void tryActivate(ServerPlayer player, int type) {
        if (!RageAdrenalineConfig.RAGE_ADRENALINE_ENABLED.get()) return;
        State s = STATES.get(player.m_20148_());
        if (s == null) {
            s = new State();
            STATES.put(player.m_20148_(), s);
        }
        if (type == 0) {
            if (s.rage >= 1.0) {
                s.rageActive = true;
                playSound(player, toastsweapons.RAGE_ACTIVATE_SOUND.get(), RageAdrenalineConfig.RAGE_ACTIVATE_SOUND_VOLUME.get());
            }
        } else if (type == 1) {
            if (s.adrenaline >= 1.0) {
                s.adrActive = true;
                playSound(player, toastsweapons.ADRENALINE_ACTIVATE_SOUND.get(), RageAdrenalineConfig.ADRENALINE_ACTIVATE_SOUND_VOLUME.get());
            }
        }
        // Syncs even when activation failed, so the client's bar display is refreshed either way.
        syncTo(player, s);
    }

    /**
     * Removing the entry means the next tick or hurt event starts the player from a blank State.
     */
    public static void clearPlayer(Player player) {
        STATES.remove(player.m_20148_());
    }

    /**
     * Puts the bars, modes, timers and pending charges back to fresh-State values, but keeps the
     * scan and sync counters. It skips players that have no State, and levels whose f_46443_ flag
     * is set.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        State s = STATES.get(player.m_20148_());
        if (s == null) return;
        s.rage = 0;
        s.adrenaline = 0;
        s.rageActive = false;
        s.adrActive = false;
        s.adrNoBossDraining = false;
        s.adrNoBossDecayTicks = 0;
        s.inBossFight = false;
        s.hostileNearby = false;
        s.inCombat = false;
        s.sparkCounter = 0;
        s.lastBossFightTick = Long.MIN_VALUE;
        s.lastRageDamageTick = Long.MIN_VALUE;
        s.lastRageFullSoundTick = Long.MIN_VALUE;
        s.pendingRageCharge = 0;
        s.pendingAdrenalineCharge = 0;
        if (player instanceof ServerPlayer sp) syncTo(sp, s);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each tick's update runs once rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!RageAdrenalineConfig.RAGE_ADRENALINE_ENABLED.get()) return;

        Player player = event.player;
        State s = STATES.computeIfAbsent(player.m_20148_(), k -> new State());
        // now is the server tick count from m_129921_, the shared clock for every timestamp in
        // State.
        long now = player.m_9236_().m_7654_().m_129921_();

        if (s.scanCounter++ % SCAN_INTERVAL_TICKS == 0) {
            s.inBossFight = hasBossNearby(player);
            s.hostileNearby = hasHostileNearby(player);
        }
        // The sentinel check avoids computing now - Long.MIN_VALUE. With RAGE_IDLE_DECAY_SECONDS
        // at 5, the player counts as in combat for 100 ticks after a hurt event.
        boolean recentlyDamaged = s.lastRageDamageTick != Long.MIN_VALUE
                && (now - s.lastRageDamageTick)
                < (long) (RageAdrenalineConfig.RAGE_IDLE_DECAY_SECONDS.get() * 20.0);
        s.inCombat = s.hostileNearby || recentlyDamaged;

        // Active rage drains linearly, so a full bar lasts exactly rageModeSeconds. For example,
        // 10 seconds gives 1/200 per tick, and 1.0 reaches zero after 200 ticks. At zero the mode
        // ends, the end sound plays and Eternal Sun charges adrenaline.
        if (s.rageActive) {
            s.rage = Math.max(0, s.rage - 1.0 / (20.0 * rageModeSeconds(player)));
            if (s.rage <= 0) {
                s.rageActive = false;
                playSound(player, toastsweapons.RAGE_END_SOUND.get(), RageAdrenalineConfig.RAGE_END_SOUND_VOLUME.get());
                chargeFromEternalSun(player, s, true);
            }
        } else {
            // Passive fill needs a hostile found in the last scan. The per-tick gain is the
            // per-second rate divided by 20, times the RAGE_RATE attribute: 0.05 per second at
            // rate 1 is 0.0025 per tick, or 400 ticks from empty.
            if (s.hostileNearby && s.rage < 1.0) {
                s.rage = Math.min(1.0, s.rage
                        + (RageAdrenalineConfig.RAGE_PASSIVE_PER_SECOND.get() / 20.0) * rageRate(player));
                if (s.rage >= 1.0) playRageFullSound(player, s, now);
            }
            // hostileNearby implies inCombat, so this decay never runs on the same tick as the
            // passive fill above.
            if (s.rage > 0 && !s.inCombat) {
                s.rage = Math.max(0, s.rage - RageAdrenalineConfig.RAGE_DECAY_PER_SECOND.get() / 20.0);
            }
        }

        // Any boss in range refreshes lastBossFightTick and cancels a no-boss drain in progress.
        if (s.inBossFight) {
            s.lastBossFightTick = now;
            s.adrNoBossDraining = false;
            s.adrNoBossDecayTicks = 0;
        }
        // Drains like rage mode but plays no end sound, then calls Eternal Sun with rageEnded
        // false.
        if (s.adrActive) {
            s.adrenaline = Math.max(0, s.adrenaline - 1.0 / (20.0 * adrenalineModeSeconds(player)));
            if (s.adrenaline <= 0) {
                s.adrActive = false;
                chargeFromEternalSun(player, s, false);
            }
        } else if (s.inBossFight && s.adrenaline < 1.0) {
            s.adrenaline = Math.min(1.0, s.adrenaline
                    + (RageAdrenalineConfig.ADRENALINE_CHARGE_PER_SECOND.get() / 20.0) * adrenalineRate(player));
            if (s.adrenaline >= 1.0) {
                playSound(player, toastsweapons.ADRENALINE_FULL_SOUND.get(), RageAdrenalineConfig.ADRENALINE_FULL_SOUND_VOLUME.get());
            }
        } else if (s.adrenaline > 0 && !s.inBossFight) {
            // If no boss was ever seen, the elapsed time counts as unlimited, so the stepped drain
            // starts at once. Otherwise it waits out ADRENALINE_CLEAR_AFTER_NO_BOSS_SECONDS.
            long noBossTicks = (s.lastBossFightTick == Long.MIN_VALUE) ? Long.MAX_VALUE : (now - s.lastBossFightTick);
            if (noBossTicks > (long) (RageAdrenalineConfig.ADRENALINE_CLEAR_AFTER_NO_BOSS_SECONDS.get() * 20.0)) {
                if (!s.adrNoBossDraining) {
                    s.adrNoBossDraining = true;
                    s.adrNoBossDecayTicks = 0;
                }
                // The interval is at least one tick. For example, 1 second gives 20 ticks, and 10
                // percent then removes 0.1 every 20 ticks, emptying a full bar in 200 ticks.
                int intervalTicks = (int) Math.max(1,
                        RageAdrenalineConfig.ADRENALINE_NO_BOSS_DECAY_INTERVAL_SECONDS.get() * 20.0);
                if (++s.adrNoBossDecayTicks >= intervalTicks) {
                    s.adrNoBossDecayTicks = 0;
                    s.adrenaline = Math.max(0,
                            s.adrenaline - RageAdrenalineConfig.ADRENALINE_NO_BOSS_DECAY_PERCENT.get() / 100.0);
                }
            } else {
                s.adrNoBossDraining = false;
                s.adrNoBossDecayTicks = 0;
            }
        } else {
            s.adrNoBossDraining = false;
            s.adrNoBossDecayTicks = 0;
        }

        // The counter resets whenever neither mode is active, so a new activation waits a full
        // three ticks before its first sparks.
        if (!s.rageActive && !s.adrActive) {
            s.sparkCounter = 0;
        } else if (++s.sparkCounter >= SPARK_INTERVAL_TICKS) {
            s.sparkCounter = 0;
            emitAbilitySparks(player, s);
        }

        // Runs every tick so the modifiers follow changes in carry status, mode flags and config
        // values.
        updateFrenzyAttackSpeed(player, s);

        if (++s.syncCounter >= SYNC_INTERVAL_TICKS) {
            s.syncCounter = 0;
            if (player instanceof ServerPlayer sp) syncTo(sp, s);
        }
    }

    public static boolean isRageActive(Player player) {
        if (player == null) return false;
        State s = STATES.get(player.m_20148_());
        return s != null && s.rageActive;
    }

    public static boolean isAdrenalineActive(Player player) {
        if (player == null) return false;
        State s = STATES.get(player.m_20148_());
        return s != null && s.adrActive;
    }

    /**
     * Returns 0 for a null player or one without State, and clamps the stored value to 0..1.
     */
    public static double rageFraction(Player player) {
        if (player == null) return 0;
        State s = STATES.get(player.m_20148_());
        return s == null ? 0 : Math.max(0, Math.min(1, s.rage));
    }

    public static double adrenalineFraction(Player player) {
        if (player == null) return 0;
        State s = STATES.get(player.m_20148_());
        return s == null ? 0 : Math.max(0, Math.min(1, s.adrenaline));
    }

    /**
     * Empties both bars and both modes without sounds or Eternal Sun charges. Timers, scan flags
     * and no-boss drain state stay as they were.
     */
    public static void clearBars(Player player) {
        if (player == null) return;
        State s = STATES.get(player.m_20148_());
        if (s == null) return;
        s.rage = 0;
        s.adrenaline = 0;
        s.rageActive = false;
        s.adrActive = false;
        s.pendingRageCharge = 0;
        s.pendingAdrenalineCharge = 0;
        if (player instanceof ServerPlayer sp) syncTo(sp, s);
    }

    /**
     * Fixed IDs let each tick find, replace or remove the same modifier instead of stacking new
     * ones.
     */
    private static final java.util.UUID FRENZY_RAGE_SPEED_UUID =
            java.util.UUID.fromString("f2a1b3c4-0001-4a11-9a01-000000000001");
    private static final java.util.UUID FRENZY_ADRENALINE_SPEED_UUID =
            java.util.UUID.fromString("f2a1b3c4-0002-4a11-9a01-000000000002");

    private static void updateFrenzyAttackSpeed(Player player, State s) {
        applyFrenzyAttackSpeed(player, s.rageActive, s.adrActive);
    }

    /**
     * Both modifiers are removed when the Frenzy Blade config is off or the blade is not carried,
     * whatever the flags passed in.
     */
    public static void applyFrenzyAttackSpeed(Player player, boolean rageActive, boolean adrenalineActive) {
        if (player == null) return;
        boolean carried = FrenzyBladeConfig.ENABLE.get()
                && CoreTrigger.isCarried(player, toastsweapons.FRENZY_BLADE.get());
        setAttackSpeedModifier(player, FRENZY_RAGE_SPEED_UUID, "toastsweapons:frenzy_blade_rage",
                carried && rageActive, FrenzyBladeConfig.RAGE_ATTACK_SPEED_BONUS.get());
        setAttackSpeedModifier(player, FRENZY_ADRENALINE_SPEED_UUID, "toastsweapons:frenzy_blade_adrenaline",
                carried && adrenalineActive, FrenzyBladeConfig.ADRENALINE_ATTACK_SPEED_BONUS.get());
    }

    /**
     * Does nothing when an active modifier already has the same amount (within 1e-9). A changed
     * amount is removed and re-added. MULTIPLY_TOTAL with 0.2 multiplies the final value by 1.2.
     * Logs only actual additions or removals, and returns when the player has no instance of the
     * attribute.
     */
    private static void setAttackSpeedModifier(Player player, java.util.UUID id, String name,
                                               boolean active, double amount) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22283_);
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(id);
        if (!active) {
            if (existing != null) {
                instance.m_22120_(id);
                logFrenzySpeed(player, false, name, amount);
            }
            return;
        }
        if (existing != null && Math.abs(existing.m_22218_() - amount) < 1.0e-9) return;
        if (existing != null) instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, name, amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        logFrenzySpeed(player, true, name, amount);
    }

    private static void logFrenzySpeed(Player player, boolean added, String name, double amount) {
        LogUtils.getLogger().debug(
                "[ToastsWeapons] frenzy_blade_speed {} {} amount={} side={} attackSpeed={}",
                added ? "ADD" : "REMOVE", name, amount,
                player.m_9236_().f_46443_ ? "client" : "server",
                player.m_21133_(Attributes.f_22283_));
    }

    // Eternal Sun: ending one mode charges the other bar; deferred while that mode is still active.
    private static void chargeFromEternalSun(Player player, State s, boolean rageEnded) {
        // If the player is no longer carrying Eternal Sun, this returns early and any pending
        // charge stays stored for a later mode end.
        if (!EternalSunConfig.ENABLE.get()) return;
        if (!CoreTrigger.isCarried(player, toastsweapons.ETERNAL_SUN.get())) return;
        if (rageEnded) {
            // First pays out rage that was deferred while rage was running, then grants the
            // configured adrenaline.
            if (s.pendingRageCharge > 0) {
                double pending = s.pendingRageCharge;
                s.pendingRageCharge = 0;
                addRage(player, s, pending, "怒气（推迟补能）");
            }
            double amount = EternalSunConfig.ADRENALINE_ON_RAGE_END.get();
            // A non-positive amount turns off this direction, but the pending payout above has
            // already happened.
            if (amount <= 0) return;
            if (s.adrActive) {
                s.pendingAdrenalineCharge += amount;
            } else {
                addAdrenaline(player, s, amount, "肾上腺素（怒气结束触发）");
            }
        } else {
            // Deferred adrenaline is cleared here in every case, but it is added only when a boss
            // fight is in progress; otherwise it is lost.
            if (s.pendingAdrenalineCharge > 0) {
                double pending = s.pendingAdrenalineCharge;
                s.pendingAdrenalineCharge = 0;
                if (s.inBossFight) {
                    addAdrenaline(player, s, pending, "肾上腺素（推迟补能）");
                }
            }
            double amount = EternalSunConfig.RAGE_ON_ADRENALINE_END.get();
            if (amount <= 0) return;
            if (s.rageActive) {
                s.pendingRageCharge += amount;
            } else {
                addRage(player, s, amount, "怒气（肾上腺素结束触发）");
            }
        }
    }

    private static void addRage(Player player, State s, double amount, String reason) {
        // Has no effect once the bar is full, and clamps otherwise: 0.7 plus 0.5 gives 1.0.
        if (amount <= 0 || s.rage >= 1.0) return;
        s.rage = Math.min(1.0, s.rage + amount);
        logEternalSun(player, reason, s.rage);
    }

    private static void addAdrenaline(Player player, State s, double amount, String reason) {
        if (amount <= 0 || s.adrenaline >= 1.0) return;
        s.adrenaline = Math.min(1.0, s.adrenaline + amount);
        logEternalSun(player, reason, s.adrenaline);
    }

    private static void logEternalSun(Player player, String reason, double barAfter) {
        LogUtils.getLogger().debug(
                "[ToastsWeapons] eternal_sun 补能 {} 玩家={} 补后条值={}",
                reason, player.m_36316_().getName(), barAfter);
    }

    /**
     * The attacker part and the target part can both apply, for example when one player hurts
     * another.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;
        if (!RageAdrenalineConfig.RAGE_ADRENALINE_ENABLED.get()) return;

        Player attacker = resolvePlayerAttacker(event.getSource());
        // The bonuses add rather than multiply. With rage at 0.3, adrenaline at 0.2 and zero
        // attributes, mult is 1.5, so 10 damage becomes 15. Self-inflicted damage is excluded.
        if (attacker != null && attacker != target) {
            State attackerState = STATES.computeIfAbsent(attacker.m_20148_(), k -> new State());
            double mult = 1.0;
            if (attackerState.rageActive) {
                mult += RageAdrenalineConfig.RAGE_DAMAGE_BOOST.get()
                        + attribute(attacker, toastsweapons.RAGE_DAMAGE_BONUS.get(), 0.0);
            }
            if (attackerState.adrActive) {
                mult += RageAdrenalineConfig.ADRENALINE_DAMAGE_BOOST.get()
                        + attribute(attacker, toastsweapons.ADRENALINE_DAMAGE_BONUS.get(), 0.0);
            }
            if (mult > 1.0) {
                event.setAmount(event.getAmount() * (float) mult);
            }
            // The attacker's combat timestamp is stamped even when no mode is active, which keeps
            // their rage from idle decay.
            attackerState.lastRageDamageTick = attacker.m_9236_().m_7654_().m_129921_();
        }

        // The victim logic sees the damage amount after any attacker boost applied above.
        if (target instanceof Player player) {
            State targetState = STATES.computeIfAbsent(player.m_20148_(), k -> new State());
            boolean faithful = RageAdrenalineConfig.ADRENALINE_FAITHFUL_BAR.get();

            // In faithful mode, a full but unused adrenaline bar acts as a shield. With a
            // reduction of 0.5, a 10-damage hit becomes 5, and the block below then empties the
            // bar.
            boolean shieldTriggered = faithful && targetState.adrenaline >= 1.0 && !targetState.adrActive;
            if (shieldTriggered) {
                event.setAmount(event.getAmount() * (float)
                        (1.0 - RageAdrenalineConfig.ADRENALINE_FULL_DAMAGE_REDUCTION.get()));
            }

            if (!targetState.adrActive) {
                double before = targetState.adrenaline;
                if (faithful) {
                    targetState.adrenaline = 0.0;
                } else {
                    // Drain is proportional to damage over m_21233_, floored at 1. For example, 4
                    // damage against 20 gives 0.2, and a drain setting of 2 removes 0.4.
                    double lostHealthFraction = event.getAmount() / Math.max(1.0, player.m_21233_());
                    targetState.adrenaline = Math.max(0,
                            targetState.adrenaline
                                    - lostHealthFraction * RageAdrenalineConfig.ADRENALINE_DRAIN_PER_HEALTH_PERCENT.get());
                }
                // The threshold is a percentage, so a setting of 5 plays the loss sound only when
                // at least 0.05 of the bar is lost.
                if (before - targetState.adrenaline >= lossSoundMin()) {
                    playSound(player, toastsweapons.ADRENALINE_LOSS_SOUND.get(), RageAdrenalineConfig.ADRENALINE_LOSS_SOUND_VOLUME.get());
                }
            }

            // Fill uses the damage after shield reduction: 6 damage with a ratio of 0.02 at rate 1
            // adds 0.12.
            if (!targetState.rageActive) {
                targetState.rage = Math.min(1.0, targetState.rage + event.getAmount()
                        * RageAdrenalineConfig.RAGE_FILL_ON_HIT_RATIO.get() * rageRate(player));
                if (targetState.rage >= 1.0) {
                    playRageFullSound(player, targetState, player.m_9236_().m_7654_().m_129921_());
                }
            }
            targetState.lastRageDamageTick = player.m_9236_().m_7654_().m_129921_();
        }
    }

    /**
     * Checks m_7639_, then m_7640_, then the owner of a projectile direct source, and returns null
     * when none of them is a player.
     */
    private static Player resolvePlayerAttacker(DamageSource source) {
        Entity srcEnt = source.m_7639_();
        if (srcEnt instanceof Player srcPlayer) return srcPlayer;
        Entity direct = source.m_7640_();
        if (direct instanceof Player directPlayer) return directPlayer;
        if (direct instanceof Projectile projectile
                && projectile.m_19749_() instanceof Player projectileOwner) {
            return projectileOwner;
        }
        return null;
    }

    /**
     * Particles centre on the player's mid-height and spread 0.9 times m_20205_ horizontally and
     * half of m_20206_ vertically. Nothing is emitted unless the level is a ServerLevel.
     */
    private static void emitAbilitySparks(Player player, State s) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        double cx = player.m_20185_();
        double cy = player.m_20186_() + player.m_20206_() * 0.5;
        double cz = player.m_20189_();
        double spreadXZ = player.m_20205_() * 0.9;
        double spreadY = player.m_20206_() * 0.5;
        boolean rage = s.rageActive;
        boolean adrenaline = s.adrActive;
        int half = SPARK_COUNT / 2;
        if (rage) {
            level.m_8767_(toastsweapons.RAGE_SPARK.get(), cx, cy, cz,
                    adrenaline ? half : SPARK_COUNT, spreadXZ, spreadY, spreadXZ, SPARK_SPEED);
        }
        if (adrenaline) {
            level.m_8767_(toastsweapons.ADRENALINE_SPARK.get(), cx, cy, cz,
                    rage ? SPARK_COUNT - half : SPARK_COUNT, spreadXZ, spreadY, spreadXZ, SPARK_SPEED);
        }
    }

    private static void playSound(Player player, SoundEvent sound, double volume) {
        // A volume of zero or less mutes the sound. Pitch is fixed at 1.0.
        if (volume <= 0) return;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, (float) volume, 1.0f);
    }

    private static double lossSoundMin() {
        return RageAdrenalineConfig.ADRENALINE_LOSS_SOUND_MIN_PERCENT.get() / 100.0;
    }

    /**
     * Both the tick fill and the hurt fill go through this cooldown. A sound at tick 1000
     * suppresses further ones until tick 1100.
     */
    private static void playRageFullSound(Player player, State s, long now) {
        if (s.lastRageFullSoundTick != Long.MIN_VALUE
                && now - s.lastRageFullSoundTick < RAGE_FULL_SOUND_COOLDOWN_TICKS) return;
        s.lastRageFullSoundTick = now;
        playSound(player, toastsweapons.RAGE_FULL_SOUND.get(), RageAdrenalineConfig.RAGE_FULL_SOUND_VOLUME.get());
    }

    private static double rageRate(Player player) {
        return attribute(player, toastsweapons.RAGE_RATE.get(), 1.0);
    }

    private static double adrenalineRate(Player player) {
        return attribute(player, toastsweapons.ADRENALINE_RATE.get(), 1.0);
    }

    /**
     * Returns the attribute instance's m_22135_ value, or fallback when the player has no
     * instance.
     */
    private static double attribute(Player player, Attribute attr, double fallback) {
        AttributeInstance instance = player.m_21051_(attr);
        return instance != null ? instance.m_22135_() : fallback;
    }

    /**
     * Duration is (base + bonus) times the multiplier times the wrath scale. For example, (10 + 2)
     * times 1.5 times 1.25 gives 22.5 seconds. The 0.05 floor keeps the per-tick drain division
     * finite.
     */
    private static double rageModeSeconds(Player player) {
        double seconds = RageAdrenalineConfig.RAGE_MODE_DURATION_SECONDS.get()
                + attribute(player, toastsweapons.RAGE_DURATION_BONUS.get(), 0.0);
        double result = seconds * attribute(player, toastsweapons.RAGE_DURATION_MULTIPLIER.get(), 1.0);
        return Math.max(0.05, result * wrathDurationScale(player, true));
    }

    private static double adrenalineModeSeconds(Player player) {
        double seconds = RageAdrenalineConfig.ADRENALINE_MODE_DURATION_SECONDS.get()
                + attribute(player, toastsweapons.ADRENALINE_DURATION_BONUS.get(), 0.0);
        double result = seconds * attribute(player, toastsweapons.ADRENALINE_DURATION_MULTIPLIER.get(), 1.0);
        return Math.max(0.05, result * wrathDurationScale(player, false));
    }

    private static double wrathDurationScale(Player player, boolean rage) {
        if (!LeviathanWrathConfig.ENABLE.get()) return 1.0;
        if (!CoreTrigger.isCarried(player, toastsweapons.LEVIATHAN_WRATH.get())) return 1.0;
        double bonus = rage ? LeviathanWrathConfig.RAGE_DURATION_BONUS.get()
                : LeviathanWrathConfig.ADRENALINE_DURATION_BONUS.get();
        // A bonus below -1 would make the scale negative, so it is clamped to 0, and the
        // 0.05-second floor in the callers then applies.
        return Math.max(0.0, 1.0 + bonus);
    }

    /**
     * Grows the player's bounding box by range on every side and excludes the player itself.
     */
    private static boolean hasBossNearby(Player player) {
        double range = RageAdrenalineConfig.ADRENALINE_BOSS_SCAN_RANGE.get();
        double threshold = RageAdrenalineConfig.ADRENALINE_BOSS_HEALTH_THRESHOLD.get();
        AABB box = player.m_20191_().m_82400_(range);
        List<LivingEntity> entities = player.m_9236_().m_6443_(
                LivingEntity.class, box,
                e -> e != player && isBoss(e, threshold)
        );
        return !entities.isEmpty();
    }

    /**
     * A mob counts as a boss if it is one of the two fixed types, if its m_21233_ reaches the
     * threshold, or if its registry id, written as namespace:path, is in the whitelist.
     */
    private static boolean isBoss(LivingEntity entity, double threshold) {
        if (isBossType(entity)) return true;
        if (entity.m_21233_() >= threshold) return true;
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (id == null) return false;
        return RageAdrenalineConfig.ADRENALINE_BOSS_WHITELIST.get().contains(id.toString());
    }

    private static boolean hasHostileNearby(Player player) {
        double range = RageAdrenalineConfig.RAGE_NEARBY_MOB_RANGE.get();
        AABB box = player.m_20191_().m_82400_(range);
        // Counts only Monster instances that pass m_6084_.
        return !player.m_9236_().m_6443_(
                Monster.class, box, Entity::m_6084_
        ).isEmpty();
    }

    private static boolean isBossType(Entity entity) {
        EntityType<?> type = entity.m_6095_();
        return type == EntityType.f_20496_ || type == EntityType.f_20565_;
    }

    /**
     * Goes only to this player, and includes inBossFight alongside both bars and both mode flags.
     */
    private static void syncTo(ServerPlayer player, State s) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new RageAdrenalineSyncPacket(s.rage, s.adrenaline, s.rageActive, s.adrActive,
                        s.inBossFight));
    }
}
