package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity;
import com.pridalio.toastsweapons.entity.LeviathanBeamEntity;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.networking.LeviathanDoubleSpinPacket;
import com.pridalio.toastsweapons.networking.LeviathanDoubleThrowPacket;
import com.pridalio.toastsweapons.networking.LeviathanFrostGesturePacket;
import com.pridalio.toastsweapons.networking.LeviathanHoldPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Client side of the Leviathan Axe controls.
 * <ul>
 *   <li>Reports held buttons and sprint combos to the server and cancels the vanilla
 *       interaction while both buttons are held (or attacking while beaming).</li>
 *   <li>Runs the local dash, lunge and spin motion and draws the lock marks.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT)
public final class LeviathanAxeClientHandler {

  private static boolean holding;      // last reported LEFT state
  private static boolean holdingRight; // last reported RIGHT state
  private static boolean dashForward;  // previous tick's forward dash (sprint+LEFT+W)
  private static boolean dashReported; // forward-dash state already reported to the server
  private static boolean dashBackward;  // previous tick's backward throw (sprint+LEFT+S)
  private static boolean throwReported; // backward state already reported to the server
  private static boolean chopForward;   // previous tick's chop dash (sprint+RIGHT+W)
  private static boolean chopReported;  // chop-dash state already reported to the server
  private static boolean thrownOut;    // an own thrown Leviathan Axe is nearby
  private static int dashTicksLeft;

  private static Vec3 dashVelocity = Vec3.f_82478_;

  // Dash burst kinds.
  private static final int DASH_KIND_NONE = 0, DASH_KIND_SLASH = 1,
      DASH_KIND_THROW = 2, DASH_KIND_CHOP = 3;

  // While a dash is locked its kind keeps being reported regardless of the keys.
  private static int sprintDashLockUntil = Integer.MIN_VALUE;
  private static int sprintDashLockKind = DASH_KIND_NONE;

  // Dash velocity: the current speed (or the previous dash's base speed shortly after one)
  // times the multiplier along the look direction. Backdash doubles the push.
  private static double dashBaseSpeed;
  private static int dashBaseSpeedUntilTick = Integer.MIN_VALUE;
  private static final int DASH_BASE_RECOVER_TICKS = 5;
  private static final double DASH_SPEED_MULTIPLIER = 5.0;
  private static final double BACKDASH_SPEED_MULTIPLIER = 10.0;

  private static int clientTick;
  private static int lastLeftPressTick = -1_000_000;    // for double-spin detection
  private static int lastRightPressTick = -1_000_000;   // for double-throw detection
  private static final int MIN = Integer.MIN_VALUE; // sentinel for "not set"

  /** Whether both buttons are currently held with the axe. */
  public static boolean isGestureHeld() {
    // This reflects the last reported states, not the raw keys.
    return holding && holdingRight;
  }

  // Crouch double-throw charged windup (client-side).
  private static int chargeStartTick = MIN;
  private static int chargeDurationTicks = 1;

  // Both-click frost gesture is detected on the rising edge of both buttons going down.
  private static boolean bothDownPrev;

  private static int stage;

  // Fraction [0,1) of charge elapsed, or -1 when not charging.
  public static float chargeProgress() {
    if (chargeStartTick == MIN) return -1f;
    // With a 20-tick charge, 5 ticks in gives 0.25, and from tick 20 on it gives -1. The max(1,
    // ...) avoids a division by zero.
    float p = (clientTick - chargeStartTick) / (float) Math.max(1, chargeDurationTicks);
    return p >= 1f ? -1f : Math.max(0f, p);
  }

  // Cancels the charge once it expires, the player dies, the axe is unusable or a screen opens.
  private static void tickCharge(Minecraft mc, boolean usable) {
    if (chargeStartTick == MIN) return;
    // Expiry is checked every tick, so chargeProgress never returns 1 or more.
    boolean expired = clientTick - chargeStartTick >= chargeDurationTicks;
    boolean dead = mc.f_91074_ == null || mc.f_91074_.m_21224_();
    if (expired || dead || !usable || mc.f_91080_ != null) {
      chargeStartTick = MIN;
    }
  }

  private static int animStartTick = MIN;
  private static int animTicks = 1;
  // Ticks the animation clock is paused by impact holds.
  private static int animHold = 0;
  private static int lockUntilTick = MIN;
  private static int lungeTick = MIN;     // client tick when the lunge lands (MIN = none)
  private static float lungeImpulse = 0f; // forward boost for the current stage

  // Completion watchdog: resets a swing whose progress stops advancing for
  // WATCHDOG_STALL_LIMIT ticks.
  private static float watchdogProgress = -1f;
  private static int watchdogStallTicks = 0;
  private static final int WATCHDOG_STALL_LIMIT = 20;

  // Spin (stage 10) animation state.
  private static int spinCircles = 0;
  private static int spinTicks = 0;
  private static int spinElapsed = 0;
  private static boolean spinActive = false;
  private static int spinWindDown = 0;        // >0 while the spin plays its wind-down
  private static int spinWindDownElapsed = 0; // ticks of that wind-down elapsed
  private static final int SPIN_WIND_DOWN_TICKS = 8;
  // Beam mode: set while an own LeviathanBeamEntity is nearby.
  private static boolean beaming;
  // Beam mode throttle: shove backward along the look line, and only keep a fraction
  // of the player's own movement.
  private static final double BEAM_RECOIL = 0.018;      // per tick, backward along look
  private static final double BEAM_MOVE_SCALE = 0.45;   // fraction of movement kept

  private LeviathanAxeClientHandler() { }

  /** Cancels the vanilla interaction while both buttons are held with the axe, and
   *  attacking while in beam mode. */
  @SubscribeEvent
  public static void onInteractionKeyTriggered(InputEvent.InteractionKeyMappingTriggered event) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91080_ != null) return; // not in-world / in a menu
    if (!mc.f_91074_.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get())) return;
    // Both buttons held: neither fires its vanilla action.
    if (mc.f_91066_.f_92096_.m_90857_() && mc.f_91066_.f_92095_.m_90857_()) {
      event.setCanceled(true);
      event.setSwingHand(false);
      return;
    }
    if (beaming && event.isAttack()) {
      // Beam mode only cancels attacking; right-click stays free.
      event.setCanceled(true);
      event.setSwingHand(false);
    }
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    clientTick++;
    // The spin and the watchdog advance before the world check, so they still run down with no
    // player or world present.
    if (spinActive) advanceSpin();
    updateChopWatchdog();
    Minecraft mc = Minecraft.m_91087_();
    // Without a player, world or connection all reported and transient input state is dropped. A
    // fresh world then starts with nothing held, and the next real press shows as a change and
    // gets reported.
    if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91403_() == null) {
      holding = false;
      holdingRight = false;
      bothDownPrev = false;
      dashReported = false;
      throwReported = false;
      chopReported = false;
      thrownOut = false;
      beaming = false;
      chargeStartTick = MIN;
      return;
    }

    boolean hasAxe = mc.f_91074_ != null && mc.f_91080_ == null
        && mc.f_91074_.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get());
    // This is computed before tickCharge so that throwing the axe cancels a charge on the same
    // tick.
    thrownOut = hasAxe && ownThrownAxeNearby(mc);

    tickCharge(mc, hasAxe && !thrownOut);

    // The 96-block search matches ownThrownAxeNearby and counts only beams owned by this player.
    beaming = mc.f_91073_ != null && !mc.f_91073_.m_6443_(
        LeviathanBeamEntity.class,
        mc.f_91074_ == null ? new AABB(0, 0, 0, 0, 0, 0) : mc.f_91074_.m_20191_().m_82400_(96),
        e -> e.getOwnerId() == (mc.f_91074_ == null ? -1 : mc.f_91074_.m_19879_())).isEmpty();

    // The axe is only usable while it is not thrown out.
    boolean usable = hasAxe && !thrownOut;
    boolean sprinting = mc.f_91074_ != null && (mc.f_91074_.m_20142_()
        || mc.f_91066_.f_92091_.m_90857_());
    boolean forward = mc.f_91066_.f_92085_.m_90857_();
    boolean back = mc.f_91066_.f_92087_.m_90857_();
    // Dash routes only start while no swing lock is active.
    boolean noSlash = usable && !isLocked();
    boolean sneak = mc.f_91074_ != null && mc.f_91074_.m_6047_();
    // An active frost derive or buff vetoes the sprint combos.
    boolean deriveNow = com.pridalio.toastsweapons.client.LeviathanFrostHudRenderer.isDeriveActive();
    boolean boostNow = com.pridalio.toastsweapons.client.LeviathanFrostHudRenderer.isBuffActive();
    boolean dashCombo = noSlash && sprinting && forward && !sneak
        && mc.f_91066_.f_92096_.m_90857_() && !deriveNow && !boostNow;   // sprint+LEFT+W => slash dash
    boolean throwCombo = noSlash && sprinting && back && !sneak
        && mc.f_91066_.f_92096_.m_90857_() && !deriveNow && !boostNow;   // sprint+LEFT+S => backdash throw
    boolean chopCombo = noSlash && sprinting && forward && !sneak
        && mc.f_91066_.f_92095_.m_90857_() && !deriveNow && !boostNow;   // sprint+RIGHT+W => chop dash
    // The same combos held regardless of locks: their buttons don't count as plain presses.
    boolean dashComboHeld = hasAxe && sprinting && !sneak && mc.f_91066_.f_92096_.m_90857_()
        && (forward || back) && !deriveNow && !boostNow;
    boolean chopComboHeld = hasAxe && sprinting && !sneak && mc.f_91066_.f_92095_.m_90857_() && forward
        && !deriveNow && !boostNow;
    boolean gesture = hasAxe && mc.f_91066_.f_92096_.m_90857_() && !dashComboHeld;
    boolean rightHeld = hasAxe && mc.f_91066_.f_92095_.m_90857_() && !chopComboHeld;
    // Rising edges start the dash bursts.
    if (dashCombo && !dashForward) startDash(mc.f_91074_, false, 2, DASH_KIND_SLASH);
    if (throwCombo && !dashBackward) startDash(mc.f_91074_, true, 2, DASH_KIND_THROW);
    if (chopCombo && !chopForward) startDash(mc.f_91074_, false, 4, DASH_KIND_CHOP);
    // These edge flags store the combos from the real keys, before the lock override below forces
    // them on; otherwise a forced combo would read as still held and the next real press would not
    // start a new dash.
    dashForward = dashCombo;
    dashBackward = throwCombo;
    chopForward = chopCombo;

    // While a dash is locked, keep reporting its kind regardless of the keys.
    if (clientTick <= sprintDashLockUntil) {
      if (sprintDashLockKind == DASH_KIND_SLASH) dashCombo = true;
      else if (sprintDashLockKind == DASH_KIND_THROW) throwCombo = true;
      else if (sprintDashLockKind == DASH_KIND_CHOP) chopCombo = true;
    }

    // Double-press detection for the left spin (not while sprinting).
    if (gesture && !holding && !sprinting) {
      // A second press within 4 ticks counts as a double. Each press moves the mark, so a third
      // quick press fires again. The -1_000_000 start keeps the first press from counting.
      if ((clientTick - lastLeftPressTick) <= LeviathanAxeItem.DOUBLE_CLICK_WINDOW_TICKS) {
        ModNetwork.CHANNEL.sendToServer(new LeviathanDoubleSpinPacket());
      }
      lastLeftPressTick = clientTick;
    }
    // Double-press detection for the right throw (not while sprinting).
    if (rightHeld && !holdingRight && !sprinting) {
      if ((clientTick - lastRightPressTick) <= LeviathanAxeItem.DOUBLE_CLICK_WINDOW_TICKS) {
        ModNetwork.CHANNEL.sendToServer(new LeviathanDoubleThrowPacket());
        // A crouched double-tap starts the charged windup.
        if (sneak && chargeStartTick == MIN) {
          chargeStartTick = clientTick;
          chargeDurationTicks = LeviathanAxeItem.animTicks(mc.f_91074_,
              LeviathanAxeItem.CHARGED_WINDUP_TICKS);
        }
      }
      lastRightPressTick = clientTick;
    }

    // Both-clicks (with a usable axe) = the frost gesture, sent once per rising edge;
    // sneaking at that moment is passed along.
    boolean bothDown = usable && mc.f_91066_.f_92096_.m_90857_() && mc.f_91066_.f_92095_.m_90857_();
    // Only the rising edge sends, so holding both buttons sends one frost gesture. Releasing
    // either button re-arms it.
    if (bothDown && !bothDownPrev) {
      ModNetwork.CHANNEL.sendToServer(new LeviathanFrostGesturePacket(sneak));
    }
    bothDownPrev = bothDown;

    // One packet carries all five flags, and only when one of them changed, so a steady hold sends
    // nothing. All the reported copies update together to keep them matched with what the server
    // last saw.
    if (gesture != holding || rightHeld != holdingRight || dashCombo != dashReported
        || throwCombo != throwReported || chopCombo != chopReported) {
      holding = gesture;
      holdingRight = rightHeld;
      dashReported = dashCombo;
      throwReported = throwCombo;
      chopReported = chopCombo;
      ModNetwork.CHANNEL.sendToServer(
          new LeviathanHoldPacket(gesture, rightHeld, dashCombo, throwCombo, chopCombo));
    }
  }

  /** Whether an own thrown Leviathan Axe is within 96 blocks. */
  private static boolean ownThrownAxeNearby(Minecraft mc) {
    if (mc.f_91073_ != null && mc.f_91074_ != null) {
      return !mc.f_91073_.m_6443_(LeviathanAxeThrowEntity.class, mc.f_91074_.m_20191_().m_82400_(96),
          e -> e.getOwnerId() == mc.f_91074_.m_19879_()).isEmpty();
    }
    return false;
  }

  public static boolean isBeaming() {
    return beaming;
  }

  /** Client copy of the lock marks (entity id -> count) drawn above heads. */
  private static final Map<Integer, Integer> lockMarks = new HashMap<>();

  // Tail after an animation's natural end up to which an impact hold may extend the lock.
  private static final int IMPACT_LOCK_TAIL_TICKS = 20;

  /** Replaces the client copy of the lock marks. */
  public static void syncLockMarks(Map<Integer, Integer> marks) {
    // The server map replaces the local one entirely; marks for entities that are not loaded are
    // skipped when drawn.
    lockMarks.clear();
    lockMarks.putAll(marks);
  }

  /** Wipe transient client state on disconnect so nothing carries into the next
   *  session: the synced marks, the beam flag, the charge and the spin. */
  @SubscribeEvent
  public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    lockMarks.clear();
    beaming = false;
    chargeStartTick = MIN;
    bothDownPrev = false;
    // Reset any spin/wind-down.
    spinCircles = 0;
    spinTicks = 0;
    spinElapsed = 0;
    spinWindDown = 0;
    spinWindDownElapsed = 0;
    spinActive = false;
  }

  /** Advance the spin animation; once elapsed passes the spin its wind-down plays out,
   *  then the spin ends. */
  private static void advanceSpin() {
    spinElapsed++;
    if (spinWindDown > 0) {
      if (++spinWindDownElapsed >= spinWindDown) {
        spinWindDown = 0;
        spinWindDownElapsed = 0;
        spinActive = false;
      }
    } else if (spinElapsed > spinTicks + 1) {
      spinWindDown = SPIN_WIND_DOWN_TICKS;
      spinWindDownElapsed = 0;
    }
  }

  @SubscribeEvent
  public static void onRenderLevelStage(RenderLevelStageEvent event) {
    if (lockMarks.isEmpty()
        || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
      return;
    }
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null || mc.f_91074_ == null) return;
    Font font = mc.f_91062_;
    MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
    Vec3 cam = event.getCamera().m_90583_();
    for (var entry : lockMarks.entrySet()) {
      if (!(mc.f_91073_.m_6815_(entry.getKey()) instanceof LivingEntity living)) continue;
      String text = "\u00D7" + entry.getValue();
      float w = font.m_92895_(text);
      // The mark sits 0.35 above the top of the entity.
      Vec3 pos = living.m_20182_().m_82520_(0, living.m_20206_() + 0.35, 0);
      Quaternionf camRot = event.getCamera().m_253121_();
      PoseStack pose = event.getPoseStack();
      // The x offset of half the text width centres the label over the entity.
      drawLockMark(pose, cam, pos, camRot, -w * 0.5F, -font.f_92710_ * 0.9F, w, text, font, buffer);
    }
    buffer.m_109911_();
  }

  // Draws the mark text as a camera-facing billboard at the given world position.
  private static void drawLockMark(PoseStack pose, Vec3 cam, Vec3 pos, Quaternionf camRot, float x, float y,
      float w, String text, Font font, MultiBufferSource buffer) {
    pose.m_85836_();
    pose.m_252880_((float) (pos.f_82479_ - cam.f_82479_), (float) (pos.f_82480_ - cam.f_82480_),
        (float) (pos.f_82481_ - cam.f_82481_));
    pose.m_252781_(camRot);
    float scale = 0.028F;
    // Both x and y are negated to flip the text into view on the camera-facing plane.
    pose.m_85841_(-scale, -scale, scale);
    font.m_271703_(text, x, y, 0xFF9FDFFF,
        false, pose.m_85850_().m_252922_(), buffer,
        Font.DisplayMode.SEE_THROUGH, 0,
        15728880);
    pose.m_85849_();
  }

  private static void startDash(LocalPlayer player, boolean backward, int ticks, int kind) {
    // Re-presses inside an active lock of the same kind are ignored; a different kind
    // still starts a new dash.
    if (clientTick <= sprintDashLockUntil && sprintDashLockKind == kind) return;
    // The 0.1 floor keeps a dash from a standstill from having zero speed.
    double current = Math.max(0.1, player.m_20184_().m_82553_());
    // Inside the recovery window a chained dash reuses the previous base speed instead of the
    // already boosted current speed, so speeds do not compound. A dash at tick 100 with ticks=2
    // keeps that base until tick 107 and locks its kind until tick 104.
    double base = clientTick <= dashBaseSpeedUntilTick && dashBaseSpeed > 0
        ? dashBaseSpeed : current;
    Vec3 dir = backward ? player.m_20154_().m_82490_(-1) : player.m_20154_();
    double mult = backward ? BACKDASH_SPEED_MULTIPLIER : DASH_SPEED_MULTIPLIER;
    dashBaseSpeed = base;
    dashBaseSpeedUntilTick = clientTick + ticks + DASH_BASE_RECOVER_TICKS;
    // With a current speed of 0.3 a forward dash moves 1.5 per tick and a backdash 3.0; the 0.1
    // floor gives at least 0.5 or 1.0.
    dashVelocity = dir.m_82490_(base * mult);
    dashTicksLeft = Math.max(1, ticks);
    // Lock the kind for the dash's life plus two ticks.
    sprintDashLockUntil = clientTick + ticks + 2;
    sprintDashLockKind = kind;
  }

  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || event.player != mc.f_91074_) return;
    // The swing is also suppressed while the axe is thrown out or beaming, even with no button
    // held.
    boolean chopping = mc.f_91080_ == null
        && event.player.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get())
        && (thrownOut || beaming || mc.f_91066_.f_92096_.m_90857_() || mc.f_91066_.f_92095_.m_90857_());
    if (chopping) {
      // Suppress the vanilla arm swing.
      event.player.f_20913_ = 0;
      event.player.f_20921_ = 0f;
      event.player.f_20920_ = 0f;
    }
    if (beaming && mc.f_91074_ != null) {
      // Beam mode: stop any item use, keep only a fraction of the player's own movement
      // with a small recoil against the look direction, and never allow rising.
      if (mc.f_91074_.m_6117_()) mc.f_91074_.m_5810_();
      Vec3 look = mc.f_91074_.m_20154_();
      Vec3 v = mc.f_91074_.m_20184_();
      double bx = v.f_82479_ * BEAM_MOVE_SCALE - look.f_82479_ * BEAM_RECOIL;
      double bz = v.f_82481_ * BEAM_MOVE_SCALE - look.f_82481_ * BEAM_RECOIL;
      // Upward velocity above 0.02 is zeroed; downward is kept.
      double bvy = v.f_82480_ > 0.02 ? 0 : v.f_82480_;
      mc.f_91074_.m_20334_(bx, bvy, bz);
    }
    // Scheduled lunge: a timed boost a beat after the swing begins.
    if (lungeTick != MIN && clientTick >= lungeTick) {
      lungeTick = MIN;
      startImpulse(mc.f_91074_, lungeImpulse);
    }
    // Apply the active dash/impulse velocity.
    if (dashTicksLeft > 0) {
      event.player.m_20256_(dashVelocity);
      dashTicksLeft--;
    }
  }

  private static void startImpulse(LocalPlayer player, double speed) {
    // Forward boost along the look direction.
    startImpulse(player, player.m_20154_(), speed, 2);
  }

  private static void startImpulse(LocalPlayer player, Vec3 dir, double speed, int ticks) {
    // This overwrites any dash in progress; a lunge or spin step replaces the rest of a dash. The
    // 0.005 floor keeps the speed above zero.
    dashVelocity = dir.m_82541_().m_82490_(Math.max(0.005, speed));
    dashTicksLeft = Math.max(1, ticks);
  }

  /**
   * Plays a swing animation requested by the server and locks the weapon for the
   * longer of the animation and lock durations.
   */
  public static void startAnimation(int stage, int animTicks, int lockTicks) {
    startAnimation(stage, animTicks, lockTicks, false);
  }

  /** @param clashPartner plays the swing without the lunge impulse; a spin adds a circle
   *  with a small tangential step instead of restarting. */
  public static void startAnimation(int stage, int animTicks, int lockTicks, boolean clashPartner) {
    LeviathanAxeClientHandler.stage = stage;
    LeviathanAxeClientHandler.animTicks = Math.max(1, animTicks);
    animStartTick = clientTick;
    animHold = 0;
    // The lock uses the longer of the two durations, so a short animation can leave the weapon
    // locked after it visually ends.
    lockUntilTick = clientTick + Math.max(animTicks, lockTicks);
    // Lunge: schedule a forward boost to land ~72% into this animation.
    lungeImpulse = clashPartner ? 0f : LeviathanAxeItem.lungeImpulse(stage);
    // With animTicks=10 the lunge lands round(7.2)=7 ticks in; very short animations still wait at
    // least 1 tick.
    lungeTick = lungeImpulse > 0 ? clientTick + Math.max(1, Math.round(animTicks * 0.72f)) : MIN;
    // Spin stage: a clash spin adds a circle (up to 7, then latches at 8) with a small
    // tangential step; otherwise a fresh single circle.
    if (stage == LeviathanAxeItem.DOUBLE_SPIN_STAGE) {
      if (clashPartner) {
        // From the 7th circle on, a further clash sets the count to 8 and adds no step.
        if (spinCircles < 7) {
          spinCircles++;
          Minecraft mc = Minecraft.m_91087_();
          if (mc.f_91074_ != null) {
            startImpulse(mc.f_91074_, spinTangentDir(mc), 0.06f, 4);
          }
        } else {
          spinCircles = 8;
        }
      } else {
        spinCircles = 1;
      }
      spinTicks = Math.max(1, animTicks);
      spinElapsed = 0;
      spinWindDown = 0;
      spinWindDownElapsed = 0;
      spinActive = true;
    } else {
      spinCircles = 0;
      spinTicks = 0;
      spinElapsed = 0;
      spinWindDown = 0;
      spinWindDownElapsed = 0;
      spinActive = false;
    }
  }

  /** The spin's body yaw offset, or 0 when no spin is active. */
  public static float spinModelYaw(float partialTick) {
    if (!spinActive) return 0f;
    // Progress is clamped to 1, so during the wind-down the body holds its end pose while the
    // extra half turn plays.
    float p = Math.min(1f, Math.max(0f, (spinElapsed + partialTick) / Math.max(1, spinTicks)));
    int spinStage = LeviathanAxeItem.DOUBLE_SPIN_STAGE;
    float theta = LeviathanAxeItem.sweepStartOffset(spinStage)
        + LeviathanAxeItem.sweepSpan(spinStage)
            * LeviathanAxeItem.sweepEase(p, spinStage);
    float yaw = 90f - theta;
    // Wind-down: turn a further 180 degrees over the wind-down ticks.
    if (spinWindDown > 0) {
      yaw -= 180f * Math.min(1f, spinWindDownElapsed / (float) spinWindDown);
    }
    return yaw;
  }

  /** Horizontal unit vector of the spin's current step direction. Body yaw mirrors
   *  vanilla: travel = (-sin(yaw), cos(yaw)) at `yaw`. */
  private static Vec3 spinTangentDir(Minecraft mc) {
    // This uses spinCircles after the increment, so the offset points at the middle of the step
    // just added.
    double yawRad = Math.toRadians(mc.f_91074_.m_146908_() + 51.42857F
        * (spinCircles - 0.5f)); // direction of the midpoint of the step being taken now
    return new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
  }

  /**
   * Pauses the animation clock by the given ticks (capped at the animation length) and
   * extends the lock to match, never past the animation's natural end plus the tail.
   */
  public static void applyImpactHold(int ticks) {
    if (ticks <= 0 || animStartTick == MIN) return;
    // The total hold never exceeds the animation length. With start 100, animTicks 10 and lock
    // until 110, a hold of 3 gives a natural end of 133 and a lock until 113.
    animHold = Math.min(animHold + ticks, animTicks);
    int naturalEnd = animStartTick + animTicks + animHold + IMPACT_LOCK_TAIL_TICKS;
    lockUntilTick = Math.min(lockUntilTick + ticks, naturalEnd);
  }

  /** Watchdog: reset a stalled chop so it cannot hang forever. Runs every tick. */
  private static void updateChopWatchdog() {
    if (stage == 0
        || animationProgress(0f) >= 1f) {
      watchdogProgress = -1f;
      watchdogStallTicks = 0;
      return;
    }
    float progress = animationProgress(0f);
    // Progress that gains no more than 0.0001 counts as stalled, so repeated impact holds can trip
    // the reset after 20 ticks.
    if (watchdogProgress >= 0f && progress <= watchdogProgress + 0.0001f) {
      watchdogStallTicks++;
    } else {
      watchdogStallTicks = 0;
    }
    watchdogProgress = progress;
    if (watchdogStallTicks >= WATCHDOG_STALL_LIMIT) {
      stage = 0;
      animStartTick = MIN;
      animHold = 0;
      // Setting the lock to the current tick makes isLocked false right away, because it needs a
      // strict less-than.
      lockUntilTick = clientTick;
      watchdogProgress = -1f;
      watchdogStallTicks = 0;
    }
  }

  /** True while the current swing still locks the weapon. */
  public static boolean isLocked() {
    return clientTick < lockUntilTick;
  }

  /** Animation progress in [0,1] for the current chop; 1 once finished. Hold-aware.
   *  Advances with partial-tick time. */
  public static float animationProgress(float partialTick) {
    if (animStartTick == MIN) return 1f;
    // Hold ticks are subtracted from elapsed time; a hold larger than the elapsed time is clamped
    // to 0 below.
    float elapsed = (clientTick - animStartTick - animHold) + partialTick;
    return Math.max(0f, Math.min(1f, elapsed / animTicks));
  }

  /** The current chop stage, or 0 once finished. */
  public static int currentStage() {
    return animationProgress(0f) < 1f ? stage : 0;
  }

  /** The most recent chop stage regardless of whether it has finished. */
  public static int lastStage() {
    return stage;
  }

  /** True while the left mouse button is held with the axe in hand. */
  public static boolean isHolding() {
    return holding;
  }

  /** True while the right mouse button is held with the axe in hand. */
  public static boolean isHoldingRight() {
    return holdingRight;
  }

  /** True while an own thrown Leviathan Axe is nearby. */
  public static boolean isThrownOut() {
    return thrownOut;
  }
}
