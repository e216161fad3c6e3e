/*
 * Runs the client side of wing flight for the local player, once per client tick after the END
 * phase. onClientTick first calls updateFlight, which spots hits, chooses takeoff or landing,
 * ramps vertical speed and steers horizontal momentum. It then adds any queued hit push, then
 * holds a vertical-speed floor after a hit, and last samples vertical speed for the next hit
 * snapshot. All state is static and tracks a single local player, and it is cleared when no player
 * exists. Public methods let other code queue hit pushes, refill flight time, read half-unit gauge
 * values and ask how any player's wings should be posed.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.curios.CuriosCompat;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Every field is static and the constructor is private, so one set of flight state is shared by
 * every caller on the client.
 */
@OnlyIn(Dist.CLIENT)
public final class AngelWingsClientHandler {

    /**
     * Vertical speed used once flight time runs out while jump is still held; shouldFlapWings
     * tests for exactly its negative to stop flapping during that glide.
     */
    private static final double SLOW_FALL_SPEED_PER_TICK = 0.2D;

    /**
     * Number of powered flight ticks to wait after takeoff before the loop sound is created;
     * flightSound is null whenever no loop is playing.
     */
    private static final int FLIGHT_SOUND_START_DELAY_TICKS = 4;
    private static SoundInstance flightSound;
    private static int flightSoundDelayTicks;

    /**
     * active holds from an accepted takeoff until landing or release; lastGrounded starts true so
     * a jump press on the first tick is not counted as pressed in the air.
     */
    private static boolean active;
    private static boolean lastJumpingInput;
    private static boolean lastGrounded = true;
    private static boolean wasLiquid;

    /**
     * Powered ticks spent, counted against the configured maximum; it only rises while below the
     * maximum and only falls toward 0 when recovered.
     */
    private static int flightTimeUsed;

    private static double flightVy;

    /**
     * Hit push queued by onHitPush and added once on the next tick.
     */
    private static double pendingPushX;
    private static double pendingPushZ;
    private static int pendingPushTicks;

    /**
     * Horizontal speed held during flight, never above the configured air max speed.
     */
    private static double airSpeed;

    /**
     * True until the first takeoff after landing: that takeoff scales current horizontal speed by
     * the speed ratio and pays no retake cost, while later takeoffs in the same airtime may.
     */
    private static boolean applySpeedRatioOnTakeoff = true;

    private static double airDirX;
    private static double airDirZ;
    private static boolean hasAirDir;

    /**
     * Boost tracking: when outside force pushes speed well past airSpeed, the peak is kept for a
     * plateau and then decayed back down.
     */
    private static double boostPeak;
    private static boolean boostFalling;

    private static final int BOOST_PLATEAU_TICKS = 8;
    private static int boostPlateauTicks;

    /**
     * While hitGraceTicks is above 0 during flight, landing does not end flight and one
     * released-jump tick still counts as flying.
     */
    private static final int HIT_GRACE_TICKS = 20;
    private static int hitGraceTicks;

    /**
     * -1 means no health sample yet, so the first reading cannot look like damage.
     */
    private static float lastHealth = -1f;
    private static int lastHurtTime;

    /**
     * cleanVy is the vertical speed at the end of the last tick; a hit copies it into restoreVy,
     * which then acts as a floor for V_RESTORE_TICKS ticks.
     */
    private static double cleanVy;
    private static double restoreVy;
    private static int vRestoreTicks;
    private static final int V_RESTORE_TICKS = 4;

    private AngelWingsClientHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each step happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;

        // With no player, all input, liquid, health, sound, flight and horizontal state is
        // dropped, so the next player starts fresh with full flight time.
        if (player == null) {
            lastJumpingInput = false;
            lastGrounded = true;
            wasLiquid = false;
            lastHealth = -1f;
            stopFlightSound();
            resetFlight();
            resetAirHorizontal();
            return;
        }

        // Order matters: flight decides the motion first, the hit push is added on top, and the
        // vertical floor is applied last.
        updateFlight(player);
        applyPendingHitPush(player);
        applyVerticalRestore(player);

        // Sampled after every adjustment, so a hit reported before the next tick snapshots the
        // speed from before the hit.
        cleanVy = player.m_20184_().f_82480_;
        if (hitGraceTicks > 0) hitGraceTicks--;
    }

    /**
     * Raises vertical speed up to restoreVy but never lowers it; while active the counter still
     * ticks down but flight sets the speed itself, so nothing is applied.
     */
    private static void applyVerticalRestore(LocalPlayer player) {
        if (vRestoreTicks <= 0) return;
        vRestoreTicks--;

        if (active) return;
        Vec3 mv = player.m_20184_();
        if (mv.f_82480_ < restoreVy) {
            player.m_20334_(mv.f_82479_, restoreVy, mv.f_82481_);
        }
    }

    /** 空中受击时记录受击前的垂直速度，在之后几个 tick 内不让垂直速度低于它。 */
    private static void beginVerticalRestore(LocalPlayer player) {
        // No snapshot without wings or when the player is in any state updateFlight treats as
        // ground or liquid.
        if (player == null) return;
        if (!hasAngelWingsEquipped(player)) return;
        if (player.m_20096_() || player.m_20069_() || player.m_20077_()
                || player.m_6147_()) return;
        restoreVy = cleanVy;
        vRestoreTicks = V_RESTORE_TICKS;
        logFlight("HIT-垂直保护", player);
    }

    /**
     * Adds the queued push once, then raises airSpeed to the new horizontal speed (capped) and
     * adopts its direction, so flight keeps the push instead of overwriting it. Example: airSpeed
     * 0.3, push gives 0.8, cap 0.6, so airSpeed becomes 0.6.
     */
    private static void applyPendingHitPush(LocalPlayer player) {
        if (pendingPushTicks <= 0) return;
        pendingPushTicks--;
        Vec3 mv = player.m_20184_();
        player.m_20334_(mv.f_82479_ + pendingPushX, mv.f_82480_, mv.f_82481_ + pendingPushZ);

        // 击退后刷新带惯速度并记录朝向。
        double pushX = player.m_20184_().f_82479_;
        double pushZ = player.m_20184_().f_82481_;
        double spd = Math.hypot(pushX, pushZ);
        airSpeed = Math.max(airSpeed,
                Math.min(ToastsWeaponsConfig.ANGELS_WINGS_AIR_MAX_SPEED.get(), spd));
        rememberAirDir(pushX, pushZ, spd);
    }

    /**
     * Public entry for a knockback push; non-positive strength is ignored. The push lands on the
     * next tick, and the vertical snapshot uses cleanVy from the end of the previous tick.
     */
    public static void onHitPush(double dirX, double dirZ, double strength) {
        if (strength <= 0) return;
        pendingPushX = dirX * strength;
        pendingPushZ = dirZ * strength;
        pendingPushTicks = 1;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        beginVerticalRestore(player);

        // Only an active flight gets the grace window, so a hit cannot start flight.
        if (active) {
            hitGraceTicks = HIT_GRACE_TICKS;
            logFlight("HIT(推力包)", player);
        }
    }

    /**
     * Wings and mode checks run after hit detection, so health and hurt samples stay current even
     * while not flying.
     */
    private static void updateFlight(LocalPlayer player) {
        detectHitFallback(player);

        if (player.m_7500_() || player.m_5833_() || player.m_21255_()) {
            endFlightControl(player, "旁观/创造/鞘翅");
            return;
        }
        if (!hasAngelWingsEquipped(player)) {
            endFlightControl(player, "未佩戴");
            return;
        }

        // pressEdge is true only on the tick jump goes from released to held.
        boolean jumping = player.f_108618_.f_108572_;
        boolean pressEdge = jumping && !lastJumpingInput;
        boolean wasJumping = lastJumpingInput;
        lastJumpingInput = jumping;

        // During grace, a tick where jump was released still flies if it was held the tick before;
        // since wasJumping then turns false, only that one released tick is absorbed.
        boolean grace = active && hitGraceTicks > 0;
        boolean flying = jumping || (grace && wasJumping);

        // Climbing counts as ground; being fully under water or in the tagged fluid counts as
        // grounded, while floating at a liquid surface does not.
        boolean onGroundNow = player.m_20096_() || player.m_6147_();
        boolean inLiquid = player.m_20069_() || player.m_20077_();
        boolean submerged = (player.m_20069_() && player.m_5842_())
                || player.m_204029_(FluidTags.f_13132_);
        boolean groundedNow = onGroundNow || submerged;

        // Three takeoff triggers: a fresh press while already airborne, holding jump at a liquid
        // surface, or holding jump on the first tick out of liquid.
        boolean pressStartedAirborne = pressEdge && !lastGrounded;
        boolean takeOffAtLiquidSurface = jumping && inLiquid && !submerged;
        boolean justLeftLiquid = jumping && !groundedNow && wasLiquid;

        // Updated only after the triggers above have read the previous values.
        wasLiquid = inLiquid;
        lastGrounded = groundedNow;

        // Flight time refills on every tick spent on ground or in liquid, including surface
        // takeoff ticks.
        if (onGroundNow || inLiquid) recoverFlightTime(player);

        // Landing or full submersion ends flight and clears horizontal state, unless a hit grace
        // is running.
        if (groundedNow && !grace) {
            active = false;
            restoreGravity(player);
            stopFlightSound();
            resetAirHorizontal();
            vRestoreTicks = 0;
            logFlight("STOP-触地/入水", player);
            return;
        }

        // Config seconds to ticks; for example 3.0 seconds gives 60.
        int maxFlightTicks = (int) (ToastsWeaponsConfig.ANGELS_WINGS_MAX_FLIGHT_TIME.get() * 20D);

        // Takeoff needs a trigger and can still be refused by tryTakeOff for lack of flight time.
        if (!active
                && (pressStartedAirborne || takeOffAtLiquidSurface || justLeftLiquid)
                && tryTakeOff(player, maxFlightTicks)) {
            startFlightSound();
            logFlight(!takeOffAtLiquidSurface && !justLeftLiquid ? "START" : "START(液面起飞)", player);
        }

        // Not flying: the gravity flag is cleared every tick, so it cannot stay stuck on.
        if (!active) {
            restoreGravity(player);
            stopFlightSound();
            return;
        }

        if (flying) {
            // Sets the same flag that restoreGravity clears.
            player.m_20242_(true);
            boolean powered = flightTimeUsed < maxFlightTicks;
            // Powered ticks ramp vertical speed up to a ceiling, both scaled by the flying-speed
            // attribute (0.4 if missing). Example: acceleration 2.0, max 6.0, attribute 0.4 gives
            // +0.04 per tick up to 0.12.
            if (powered) {
                flightTimeUsed++;
                AttributeInstance flyingSpeedAttr = player.m_21051_(Attributes.f_22280_);
                double flyingSpeed = flyingSpeedAttr != null ? flyingSpeedAttr.m_22135_() : 0.4D;
                double maxVy = ToastsWeaponsConfig.ANGELS_WINGS_MAX_FLIGHT_SPEED.get() / 20.0D * flyingSpeed;
                flightVy = Math.min(
                        flightVy + ToastsWeaponsConfig.ANGELS_WINGS_FLIGHT_ACCELERATION.get() / 20.0D * flyingSpeed,
                        maxVy);
                updateFlightSound();
            } else {
                flightVy = -SLOW_FALL_SPEED_PER_TICK;
                stopFlightSound();
            }
            // Horizontal speed is set first; the vertical write then keeps those horizontal
            // components.
            applyAirHorizontal(player, powered);
            player.m_20334_(player.m_20184_().f_82479_, flightVy,
                    player.m_20184_().f_82481_);
            player.f_19789_ = 0f;
        } else {
            // Releasing jump ends flight but keeps airSpeed and direction until landing, so a
            // retake in the same airtime can reuse them.
            active = false;
            player.m_20242_(false);
            stopFlightSound();
            vRestoreTicks = 0;
            logFlight("STOP-松开空格", player);
        }
    }

    /**
     * Backup hit check that works without onHitPush: a health drop of more than 1e-4 or a rising
     * hurt timer counts as a hit. Both paths only reset counters, so both firing for one hit is
     * harmless.
     */
    private static void detectHitFallback(LocalPlayer player) {
        float health = player.m_21223_();
        int hurtTime = player.f_20916_;
        boolean hurt = (lastHealth >= 0f && health < lastHealth - 1e-4f)
                || hurtTime > lastHurtTime;
        lastHealth = health;
        lastHurtTime = hurtTime;
        if (!hurt) return;

        beginVerticalRestore(player);

        if (active) {
            hitGraceTicks = HIT_GRACE_TICKS;
            logFlight("HIT(兜底 血量/受伤动画)", player);
        }
    }

    /**
     * Debug trace of the flight state at each transition.
     */
    private static void logFlight(String what, LocalPlayer player) {
        LogUtils.getLogger().debug("[ToastsWeapons] angel_wings_flight {} | active={} jump={} vy={} deltaY={} y={} onGround={} grace={} used={}",
                what, active, player.f_108618_.f_108572_, flightVy, player.m_20184_().f_82480_,
                player.m_20186_(), player.m_20096_(), hitGraceTicks, flightTimeUsed);
    }

    /**
     * Retake cost is a fraction of the maximum. Example: max 60, cost ratio 0.25 gives 15; with 50
     * used only 10 remain, so takeoff is refused. The first takeoff after landing, and any takeoff
     * with time already exhausted (which can only glide), skip the cost.
     */
    private static boolean tryTakeOff(LocalPlayer player, int maxFlightTicks) {
        boolean fromGround = applySpeedRatioOnTakeoff;
        boolean resumeGlide = flightTimeUsed >= maxFlightTicks;

        int cost = (int) Math.ceil(maxFlightTicks * ToastsWeaponsConfig.ANGELS_WINGS_RETAKE_OFF_TIME_COST.get());
        if (!fromGround && !resumeGlide && cost > 0) {
            if (maxFlightTicks - flightTimeUsed < cost) {
                logFlight("REJECT-重新起飞时长不足", player);
                return false;
            }
            flightTimeUsed += cost;
        }

        // Every takeoff restarts vertical speed at 0 and clears any running boost.
        active = true;
        flightVy = 0.0;

        boostPeak = 0.0;
        boostFalling = false;
        boostPlateauTicks = 0;

        Vec3 mv = player.m_20184_();
        double spdH = Math.hypot(mv.f_82479_, mv.f_82481_);
        double cap = ToastsWeaponsConfig.ANGELS_WINGS_AIR_MAX_SPEED.get();
        // From ground: airSpeed comes from current speed times the ratio. When slower than
        // airSpeed, the player is brought up to airSpeed. When faster, the speed is left alone so
        // applyAirHorizontal can treat it as a boost.
        if (fromGround) {
            applySpeedRatioOnTakeoff = false;
            airSpeed = Math.min(cap, spdH * ToastsWeaponsConfig.ANGELS_WINGS_AIR_SPEED_RATIO.get());
            rememberAirDir(mv.f_82479_, mv.f_82481_, spdH);
            setAirHorizontal(player, airSpeed);
        } else if (spdH <= airSpeed) {
            rememberAirDir(mv.f_82479_, mv.f_82481_, spdH);
            setAirHorizontal(player, airSpeed);
        } else {
            rememberAirDir(mv.f_82479_, mv.f_82481_, spdH);
        }
        // Vertical speed is zeroed so a takeoff mid-fall starts level.
        player.m_20334_(player.m_20184_().f_82479_, 0.0, player.m_20184_().f_82481_);
        return true;
    }

    /**
     * Drives horizontal speed each flying tick, in two modes. While a boost peak is set it tracks
     * new peaks, holds for a plateau, then decays toward a kept speed. Otherwise it steers
     * airSpeed in the input direction, with inertia or turn-around scaling.
     */
    private static void applyAirHorizontal(LocalPlayer player, boolean powered) {
        Vec3 mv = player.m_20184_();
        double spd = Math.hypot(mv.f_82479_, mv.f_82481_);
        double cap = ToastsWeaponsConfig.ANGELS_WINGS_AIR_MAX_SPEED.get();

        if (boostPeak > 0) {
            // A higher peak restarts the plateau.
            if (spd > boostPeak) {
                boostPeak = spd;
                boostPlateauTicks = 0;
                rememberAirDir(mv.f_82479_, mv.f_82481_, spd);
                return;
            }
            // Up to BOOST_PLATEAU_TICKS ticks the boosted speed is left untouched; once decay
            // starts, the plateau is never re-entered.
            if (!boostFalling && ++boostPlateauTicks <= BOOST_PLATEAU_TICKS) {
                rememberAirDir(mv.f_82479_, mv.f_82481_, spd);
                return;
            }
            boostFalling = true;

            // Decay target keeps part of the gap above airSpeed. Example: airSpeed 0.3, peak 0.9,
            // gap ratio 0.5 gives keep 0.6. With decay 0.8 each step is 0.06, so 0.9 drops to
            // 0.84, 0.78 and so on until reaching 0.6, when the boost ends and airSpeed becomes
            // 0.6.
            double keep = Math.min(cap, Math.max(airSpeed,
                    airSpeed + (boostPeak - airSpeed)
                            * ToastsWeaponsConfig.ANGELS_WINGS_BOOST_KEEP_GAP_RATIO.get()));
            double step = Math.max(0D, boostPeak - keep)
                    * (1.0D - ToastsWeaponsConfig.ANGELS_WINGS_BOOST_DECAY.get());
            double next = Math.max(keep, spd - step);
            if (next <= keep + 1e-6) {
                airSpeed = keep;
                boostPeak = 0.0;
                boostFalling = false;
                boostPlateauTicks = 0;
                next = keep;
            }

            rememberAirDir(mv.f_82479_, mv.f_82481_, spd);
            setAirHorizontal(player, next);
            return;
        }

        // A boost starts when current speed exceeds airSpeed times the trigger ratio; that tick
        // leaves the speed alone.
        if (airSpeed > 1e-4
                && spd > airSpeed * ToastsWeaponsConfig.ANGELS_WINGS_BOOST_TRIGGER_RATIO.get()) {
            boostPeak = spd;
            boostFalling = false;
            rememberAirDir(mv.f_82479_, mv.f_82481_, spd);
            return;
        }

        double[] input = inputDirection(player);
        boolean turnedAround = false;
        if (input != null) {
            // A negative dot product between the old direction and the input means the player
            // turned more than 90 degrees.
            turnedAround = hasAirDir && (airDirX * input[0] + airDirZ * input[1]) < 0.0D;
            airDirX = input[0];
            airDirZ = input[1];
            hasAirDir = true;
        } else if (!hasAirDir) {
            if (spd <= 1e-6) {
                airSpeed = 0.0;
                return;
            }
            rememberAirDir(mv.f_82479_, mv.f_82481_, spd);
        }

        // Speed never falls below current speed or below airSpeed, and never exceeds the cap.
        // Powered ticks multiply it by the inertia or turn-around factor. Example: kept 0.5,
        // inertia 1.02 gives 0.51.
        double kept = Math.min(cap, Math.max(airSpeed, spd));
        airSpeed = powered
                ? Math.min(cap, kept * (turnedAround
                        ? ToastsWeaponsConfig.ANGELS_WINGS_TURN_AROUND_SPEED_FACTOR.get()
                        : ToastsWeaponsConfig.ANGELS_WINGS_AIR_INERTIA.get()))
                : kept;
        setAirHorizontal(player, airSpeed);
    }

    /**
     * Clears horizontal momentum and re-arms the first-takeoff speed ratio.
     */
    private static void resetAirHorizontal() {
        airSpeed = 0.0;
        applySpeedRatioOnTakeoff = true;
        hasAirDir = false;
        boostPeak = 0.0;
        boostFalling = false;
        boostPlateauTicks = 0;
    }

    /**
     * One shared buffer: each inputDirection call overwrites it, so the caller copies the values
     * right away.
     */
    private static final double[] INPUT_DIR = new double[2];

    /**
     * Turns strafe and forward input into a unit world direction using yaw; at yaw 0 the result is
     * (strafe, forward) normalized. Input with a squared length below 1e-4 returns null.
     */
    private static double[] inputDirection(LocalPlayer player) {
        float strafe = player.f_108618_.f_108566_;
        float forward = player.f_108618_.f_108567_;
        if (strafe * (double) strafe + forward * (double) forward < 1e-4) return null;

        float yawRad = player.m_146908_() * ((float) Math.PI / 180F);
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        double dx = strafe * cos - forward * sin;
        double dz = forward * cos + strafe * sin;

        double len = Math.hypot(dx, dz);
        if (len < 1e-6) return null;
        INPUT_DIR[0] = dx / len;
        INPUT_DIR[1] = dz / len;
        return INPUT_DIR;
    }

    /**
     * Near-zero speed keeps the old direction and avoids dividing by zero.
     */
    private static void rememberAirDir(double dx, double dz, double spd) {
        if (spd <= 1e-6) return;
        airDirX = dx / spd;
        airDirZ = dz / spd;
        hasAirDir = true;
    }

    /**
     * Without a direction nothing is written, so motion is left as it is.
     */
    private static void setAirHorizontal(LocalPlayer player, double speed) {
        if (!hasAirDir) return;
        Vec3 mv = player.m_20184_();
        player.m_20334_(airDirX * speed, mv.f_82480_, airDirZ * speed);
    }

    /**
     * Each call recovers at least one tick. Example: max 60, rate 0.01 times attribute 1 gives
     * 0.6, which truncates to 0 and becomes 1.
     */
    private static void recoverFlightTime(Player player) {
        int maxFlightTicks = (int) (ToastsWeaponsConfig.ANGELS_WINGS_MAX_FLIGHT_TIME.get() * 20D);
        if (flightTimeUsed <= 0) return;
        double attr = player.m_21133_(toastsweapons.FLYING_RECOVERY.get());
        double rate = ToastsWeaponsConfig.ANGELS_WINGS_RECOVERY_PER_TICK.get() * attr;
        int recover = Math.max(1, (int) (maxFlightTicks * rate));
        flightTimeUsed = Math.max(0, flightTimeUsed - recover);
    }

    /**
     * percent is a fraction of the maximum: 0.5 of 60 ticks restores 30, rounded, and flight time
     * never goes below 0.
     */
    public static void recoverFlightTimePercent(double percent) {
        if (percent <= 0) return;
        int maxFlightTicks = (int) (ToastsWeaponsConfig.ANGELS_WINGS_MAX_FLIGHT_TIME.get() * 20D);
        int recover = (int) Math.round(maxFlightTicks * percent);
        flightTimeUsed = Math.max(0, flightTimeUsed - recover);
    }

    private static void restoreGravity(Player player) {
        if (player.m_20068_()) {
            player.m_20242_(false);
        }
    }

    /**
     * Ends flight without refunding flight time or clearing horizontal momentum.
     */
    private static void endFlightControl(Player player, String reason) {
        if (active) {
            LogUtils.getLogger().debug("[ToastsWeapons] angel_wings_flight STOP-{} | used={} y={} onGround={}",
                    reason, flightTimeUsed, player.m_20186_(), player.m_20096_());
        }
        resetFlightState();
        restoreGravity(player);
        stopFlightSound();
    }

    /**
     * Restarts the delay so the loop begins only after a few powered ticks.
     */
    private static void startFlightSound() {
        stopFlightSound();
        flightSoundDelayTicks = FLIGHT_SOUND_START_DELAY_TICKS;
    }

    /**
     * Only powered flight ticks call this, so the delay counts powered ticks only and gliding
     * never creates the loop.
     */
    private static void updateFlightSound() {
        if (flightSound != null) return;
        if (flightSoundDelayTicks > 0) {
            flightSoundDelayTicks--;
            return;
        }
        FlightLoopSound sound = new FlightLoopSound();
        flightSound = sound;
        Minecraft.m_91087_().m_91106_().m_120367_(sound);
    }

    /**
     * Its tick override does nothing; the loop lasts until stopFlightSound stops it.
     */
    private static final class FlightLoopSound
            extends AbstractTickableSoundInstance {
        FlightLoopSound() {
            super(toastsweapons.FLYING_SOUND.get(), SoundSource.PLAYERS, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119582_ = true;
            this.f_119573_ = 0.8F;
        }

        @Override
        public void m_7788_() {
        }
    }

    private static void stopFlightSound() {
        if (flightSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(flightSound);
            flightSound = null;
        }
    }

    /**
     * Gauge units are half seconds: 3.0 seconds gives 6.
     */
    public static int getClientTotalHalf() {
        double maxFlight = ToastsWeaponsConfig.ANGELS_WINGS_MAX_FLIGHT_TIME.get();
        return (int) Math.round(maxFlight * 2.0D);
    }

    /**
     * Example: max 3.0 seconds with 30 ticks used leaves 1.5 seconds, which gives 3.
     */
    public static int getClientRemainingHalf() {
        double maxFlight = ToastsWeaponsConfig.ANGELS_WINGS_MAX_FLIGHT_TIME.get();
        double remaining = Math.max(0.0D, maxFlight - flightTimeUsed / 20.0D);
        return (int) Math.round(remaining * 2.0D);
    }

    /**
     * Clears flight and hit timers but keeps flightTimeUsed and horizontal state.
     */
    private static void resetFlightState() {
        active = false;
        flightVy = 0.0;
        pendingPushTicks = 0;
        hitGraceTicks = 0;
        vRestoreTicks = 0;
    }

    /**
     * Full reset that also refills flight time.
     */
    private static void resetFlight() {
        resetFlightState();
        flightTimeUsed = 0;
    }

    /**
     * Cache for the local player's equipment scan.
     */
    private static Player equipCacheOwner = null;
    private static long lastEquipCheckTick = Long.MIN_VALUE;
    private static boolean wingsEquippedCached = false;

    /**
     * Rescans at most every 10 ticks of the player's tick counter: a scan at 100 is reused for 101
     * to 109 and renewed at 110. A new player or a counter that goes backward forces a rescan.
     */
    private static boolean hasAngelWingsEquipped(Player player) {
        long now = player.f_19797_;
        if (player != equipCacheOwner || now < lastEquipCheckTick) {
            equipCacheOwner = player;
            lastEquipCheckTick = Long.MIN_VALUE;
        }
        if (lastEquipCheckTick != Long.MIN_VALUE && now - lastEquipCheckTick < 10) {
            return wingsEquippedCached;
        }
        lastEquipCheckTick = now;
        wingsEquippedCached = scanWingsEquipped(player);
        return wingsEquippedCached;
    }

    /**
     * The Curios slots are checked only when that mod is loaded, then the m_6168_ stacks are
     * checked.
     */
    private static boolean scanWingsEquipped(Player player) {
        if (toastsweapons.ANGELS_WINGS == null) return false;
        if (ModList.get().isLoaded(CuriosCompat.CURIO_MOD_ID) && CuriosCompat.isWearingWings(player)) return true;
        for (ItemStack stack : player.m_6168_()) {
            if (stack.m_150930_(toastsweapons.ANGELS_WINGS.get())) return true;
        }
        return false;
    }

    /**
     * Cache for other players, keyed by m_19879_; the clock counts calls, not ticks.
     */
    private static final Map<Integer, Boolean> OTHER_WEAR_CACHE = new HashMap<>();
    private static final Map<Integer, Integer> OTHER_WEAR_STAMP = new HashMap<>();
    private static int otherWearClock;

    public static boolean isWearingWings(Player player) {
        if (player == null || toastsweapons.ANGELS_WINGS == null) return false;
        if (player == Minecraft.m_91087_().f_91074_) {
            return hasAngelWingsEquipped(player);
        }

        int id = player.m_19879_();
        otherWearClock++;
        Integer stamp = OTHER_WEAR_STAMP.get(id);
        // An entry is reused for 20 calls after it was stored.
        if (stamp != null && otherWearClock - stamp < 20) {
            Boolean cached = OTHER_WEAR_CACHE.get(id);
            return cached != null && cached;
        }

        boolean wearing = scanWingsEquipped(player);
        OTHER_WEAR_CACHE.put(id, wearing);
        OTHER_WEAR_STAMP.put(id, otherWearClock);
        // Past 256 entries both maps are emptied together, so they cannot grow without bound.
        if (OTHER_WEAR_CACHE.size() > 256) {
            OTHER_WEAR_CACHE.clear();
            OTHER_WEAR_STAMP.clear();
        }
        return wearing;
    }

    /**
     * The local player's wings spread only during active flight; for others, whose flight state is
     * not tracked, they spread whenever the player is airborne and not in liquid, climbing or in
     * any of the other excluded states.
     */
    public static boolean shouldSpreadWings(Player player) {
        if (player == null) return false;
        if (player == Minecraft.m_91087_().f_91074_) return active;
        return !player.m_20096_()
                && !player.m_20069_()
                && !player.m_20077_()
                && !player.m_6147_()
                && !player.m_21255_()
                && !player.m_20159_();
    }

    /**
     * Other players always flap; the local player flaps only in active flight and not at the fixed
     * slow-fall speed.
     */
    public static boolean shouldFlapWings(Player player) {
        if (player == null) return false;
        if (player != Minecraft.m_91087_().f_91074_) return true;
        if (!active) return false;
        return Math.abs(player.m_20184_().f_82480_ + SLOW_FALL_SPEED_PER_TICK) > 1.0E-4D;
    }
}
