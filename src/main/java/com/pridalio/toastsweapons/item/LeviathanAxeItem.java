/*
 * Runs a server-side combo weapon, keeping one mutable Combo record per player UUID in COMBOS. The
 * entry points (triggerAttack, onRightClick, the two double-click triggers, setHolding,
 * tryFrostGesture) check the input and then either start a swing through attack() or store a
 * future tick in a Combo field. serverTick has to be called once per server tick: it moves each
 * active sweep forward, fires the first scheduled action that is due (which ends that player's
 * tick) and chains the next stage while a button stays held. Hits go from advanceSweep to
 * hitTarget, which applies damage, impact stops (IMPACT_FROZEN), freezes (FROZEN_TARGETS) and
 * frost gain, then sends packets to the client. THROWN_IN_FLIGHT records each player's thrown axe
 * entity, and most actions are refused while one is out.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.client.LeviathanAxeItemRenderer;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity;
import com.pridalio.toastsweapons.entity.LeviathanBeamEntity;
import com.pridalio.toastsweapons.entity.LeviathanFrostGeyserEntity;
import com.pridalio.toastsweapons.entity.LeviathanFrostRingEntity;
import com.pridalio.toastsweapons.entity.LeviathanIceSpikeEntity;
import com.pridalio.toastsweapons.entity.LeviathanOrbitAxeEntity;
import com.pridalio.toastsweapons.entity.LeviathanQiEntity;
import com.pridalio.toastsweapons.networking.CameraShakePacket;
import com.pridalio.toastsweapons.networking.LeviathanFrostPacket;
import com.pridalio.toastsweapons.networking.LeviathanImpactPacket;
import com.pridalio.toastsweapons.networking.LeviathanLockPacket;
import com.pridalio.toastsweapons.networking.LeviathanSlashPacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.AttackSpeed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Leviathan Axe: a server-driven melee combo weapon with thrown-axe attacks and a frost meter.
 */
public class LeviathanAxeItem extends AxeItem {
	/** Number of left-click attack stages in the combo. */
	public static final int STAGES = 4;
	/**
	 * Count of right-click stage ids, matching the inclusive span
	 * RIGHT_FIRST_STAGE..RIGHT_LAST_STAGE (5, 6, 7).
	 */
	public static final int RIGHT_STAGES = 3;
	/** First / last right-click stage ids. */
	public static final int RIGHT_FIRST_STAGE = 5;
	public static final int RIGHT_LAST_STAGE = 7;
	/**
	 * Stage ids 8 to 22 are compared by equality and also through the ranges
	 * SNEAK_STAGE_1..CROUCH_R_THROW_HIGH, SNEAK_STAGE_1..SNEAK_STAGE_4 and
	 * EMPTY_STAGE_1..EMPTY_STAGE_3. Renumbering or inserting an id changes what those range checks
	 * accept.
	 */
	public static final int DASH_STAGE = 8;
	/**
	 * Minimum delay in ticks between a dash or throw starting and its action firing;
	 * scheduleDashSlash and scheduleThrow both add it to the current tick.
	 */
	public static final int DASH_TICKS = 2;
	public static final int SPRINT_CHOP_STAGE = 9;
	/**
	 * Minimum delay in ticks before a scheduled sprint chop fires, used by scheduleSprintChop.
	 */
	public static final int SPRINT_CHOP_DASH_TICKS = 4;
	/**
	 * Tilt of 90 degrees makes the sweep plane vertical, so the chop travels from the start offset
	 * of 0 through a 180 degree arc.
	 */
	public static final float SPRINT_CHOP_TILT_DEGREES = 90.0F;
	public static final float SPRINT_CHOP_SPAN_DEGREES = 180.0F;
	/**
	 * The double spin is a full 360 degree sweep starting 90 degrees back; it is reached from a
	 * quick second left click or, empowered, from the ice-derive window.
	 */
	public static final int DOUBLE_SPIN_STAGE = 10;
	/** Server-side latency tolerance: a 2nd click landing this many ticks after the 1st still takes effect. */
	public static final int DOUBLE_CLICK_WINDOW_TICKS = 4;
	/**
	 * baseStageSeconds divides this by ANIM_SLOWDOWN and stageSeconds multiplies it back, so at an
	 * attack-speed ratio of 1 the spin lasts 0.5 s, which is 10 ticks.
	 */
	public static final float DOUBLE_SPIN_SECONDS = 0.5F;
	public static final float DOUBLE_SPIN_RECOVERY_SECONDS = 0.3F;
	public static final float DOUBLE_SPIN_START_DEGREES = -90.0F;
	public static final float DOUBLE_SPIN_SPAN_DEGREES = 360.0F;
	/**
	 * Floor on the knockback of a double-spin hit; impactFeedback takes the larger of this and the
	 * tier knockback.
	 */
	public static final float DOUBLE_SPIN_KNOCKBACK = 1.2F;
	public static final float SOUND_VOLUME = 1.0F;
	/**
	 * Sneak chain stages; the serverTick chain loops 11 to 14 and back to 11, and stages 12 to 14
	 * each launch an orbiting axe at the end of their swing.
	 */
	public static final int SNEAK_STAGE_1 = 11;
	public static final int SNEAK_STAGE_2 = 12;
	public static final int SNEAK_STAGE_3 = 13;
	public static final int SNEAK_STAGE_4 = 14;
	/**
	 * Crouched right-click sequence: swing (15), low throw (16), recovery while waiting (17), high
	 * throw (18), then back to 15 while the right button stays held.
	 */
	public static final int CROUCH_R_STAGE_1 = 15;
	public static final int CROUCH_R_THROW_LOW = 16;
	public static final int CROUCH_R_RECOVER = 17;
	public static final int CROUCH_R_THROW_HIGH = 18;
	/**
	 * Recovery ticks after the low throw, scaled by animTicks, before the high throw can be
	 * scheduled.
	 */
	public static final float CROUCH_R_RECOVERY_SECONDS = 0.2F;
	public static final float CROUCH_THROW_MIN_NEXT_SECONDS = 0.3F;
	public static final double CROUCH_THROW_HEIGHT = 0.3;
	/**
	 * The ice strike starts 135 degrees back and its span is negative, so the blade sweeps
	 * backwards from -135 to -360 degrees in its vertical plane.
	 */
	public static final int ICE_DERIVE_STAGE = 19;
	public static final float ICE_DERIVE_START_DEGREES = -135.0F;
	public static final float ICE_DERIVE_SPAN_DEGREES = -225.0F;
	public static final float ICE_DERIVE_SECONDS = 0.7F;
	public static final float ICE_DERIVE_RECOVERY_SECONDS = 0.5F;
	/** Bare-handed chain used while the axe is thrown. */
	public static final int EMPTY_STAGE_1 = 20;
	public static final int EMPTY_STAGE_2 = 21;
	public static final int EMPTY_STAGE_3 = 22;
	public static final float EMPTY_RECOVERY_SECONDS = 0.1F;
	public static final float CHARGED_WINDUP_SECONDS = 0.2F;
	/**
	 * Worked value: round(0.2 * 20) = 4 ticks, which animTicks then scales by attack speed before
	 * the charged throw spawns.
	 */
	public static final int CHARGED_WINDUP_TICKS = Math.round(CHARGED_WINDUP_SECONDS * 20.0F);
	/**
	 * Passed through baseStageSeconds divided by ANIM_SLOWDOWN, so sneak swings last 0.4 s (8
	 * ticks) at ratio 1.
	 */
	public static final float SNEAK_SLASH_SECONDS = 0.4F;
	public static final float SNEAK_RECOVERY_SECONDS = 0.3F;
	public static final float SNEAK_STAGE3_RECOVERY_SECONDS = 0.2F;
	/**
	 * Not read anywhere below; the orbit axe's launch point comes from sweepRadius instead.
	 */
	public static final double SNEAK_ORBIT_RADIUS = 3.0;
	public static final int FROST_GAIN_ORBIT = 2;
	public static final int FROST_MAX = 100;
	public static final int FROST_BUFF_TICKS = 200;
	/**
	 * Worked costs: 100 * 60 / 100 = 60 frost for the buff and 100 * 10 / 100 = 10 for the
	 * ice-derive window. The buff needs strictly more than 60 frost, the window at least 10.
	 */
	public static final int FROST_GESTURE_BUFF_COST = FROST_MAX * 60 / 100;
	public static final int FROST_DERIVE_COST = FROST_MAX * 10 / 100;
	/**
	 * Length of the ice-derive window in ticks; while it is open, clicks turn into empowered
	 * attacks and addFrost grants nothing.
	 */
	public static final int ICE_DERIVE_WINDOW_TICKS = 100;
	/**
	 * After 200 ticks with no damage dealt, frost drains by 1 per tick, so a full meter of 100
	 * empties over another 100 ticks.
	 */
	public static final int FROST_DECAY_DELAY_TICKS = 200;
	public static final int FROST_DECAY_PER_TICK = 1;
	public static final float FROST_BUFF_QI_MULTIPLIER = 1.2F;
	/**
	 * Base per-hit frost for thrown axes: the double throw gives half (1) and the charged throw
	 * double (4).
	 */
	public static final int FROST_GAIN_THROW = 2;

	/** @return true for the right-click stages ({@link #RIGHT_FIRST_STAGE}..{@link #RIGHT_LAST_STAGE}). */
	public static boolean isRightStage(int stage) {
		// Bounds are inclusive, so exactly stages 5, 6 and 7 qualify.
		return stage >= RIGHT_FIRST_STAGE && stage <= RIGHT_LAST_STAGE;
	}

	/** @return true if {@code stage} is a known stage id. */
	public static boolean isKnownStage(int stage) {
		// 0 means idle and is rejected; every id from 1 to EMPTY_STAGE_3 (22) counts as known,
		// even those with no swing of their own such as 16 to 18.
		return stage >= 1 && stage <= EMPTY_STAGE_3;
	}

	/** Strike number within the right chain (1..3); other stages map to themselves. */
	public static int chainIndex(int stage) {
		// Example: stage 6 gives 6 - (5 - 1) = 2, the second right strike; stage 3 is returned
		// unchanged.
		return isRightStage(stage) ? stage - (RIGHT_FIRST_STAGE - 1) : stage;
	}

	/**
	 * Fixed UUID so that every rebuilt attribute map carries the same modifier identity for the
	 * reach bonus.
	 */
	private static final UUID REACH_MODIFIER_UUID = UUID.fromString("1e71a7a5-0f3c-4d2b-9a44-6b0c7d5e1f22");
	public static final float STAGE3_TILT_DEGREES = 30.0F;
	public static final float SWEEP_EXTRA_DEGREES = 60.0F;
	public static final float START_SHIFT_DEGREES = 30.0F;
	/**
	 * The dash sweep starts 120 degrees back (twice SWEEP_EXTRA_DEGREES) and covers a full 360
	 * degree circle.
	 */
	public static final float DASH_SWEEP_START_BACK_DEGREES = SWEEP_EXTRA_DEGREES * 2.0F;
	public static final float DASH_SWEEP_END_BACK_DEGREES = SWEEP_EXTRA_DEGREES;

	/** @return true if the stage swings from the opposite side. */
	public static boolean mirrored(int stage) {
		// Mirrored stages use -cos(tilt) for the in-plane axis e1 in advanceSweep and
		// spawnOrbitAxe, which flips the side the blade starts from; the set is 2, 5, 8, 12 and
		// 21.
		return stage == 2 || stage == RIGHT_FIRST_STAGE || stage == DASH_STAGE || stage == SNEAK_STAGE_2 || stage == EMPTY_STAGE_2;
	}

	/** Tilt of the sweep plane in degrees from the horizontal. */
	public static float stageTilt(int stage) {
		// Positive tilt raises the e1 axis of the sweep plane. Stages 3 and 6 tilt up 30 degrees,
		// 5 and 7 tilt down 30, the chop and ice strike are vertical (90), and every other stage
		// sweeps flat.
		return switch (stage) {
			case 3, 6 -> STAGE3_TILT_DEGREES;
			case RIGHT_FIRST_STAGE, RIGHT_LAST_STAGE -> -STAGE3_TILT_DEGREES;
			case EMPTY_STAGE_1 -> START_SHIFT_DEGREES;
			case EMPTY_STAGE_2 -> STAGE3_TILT_DEGREES;
			case EMPTY_STAGE_3 -> 0;
			case SPRINT_CHOP_STAGE -> SPRINT_CHOP_TILT_DEGREES;
			case ICE_DERIVE_STAGE -> SPRINT_CHOP_TILT_DEGREES;
			default -> 0;
		};
	}

	/** Rotates {@code vec} about the unit {@code axis} by {@code radians} (Rodrigues' formula). */
	private static Vec3 rotateAbout(Vec3 vec, Vec3 axis, double radians) {
		// axis must be unit length or the result is scaled; every caller passes axisX built from
		// cos and sin of the yaw, which has length 1.
		double c = Math.cos(radians);
		double s = Math.sin(radians);
		Vec3 k = axis.m_82537_(vec);
		double dot = axis.m_82526_(vec);
		return vec.m_82490_(c).m_82549_(k.m_82490_(s)).m_82549_(axis.m_82490_(dot * (1.0 - c)));
	}

	/** Angle (degrees) in the sweep plane at which the blade starts. */
	public static float sweepStartOffset(int stage) {
		// Unlisted stages start 30 degrees into the arc; stage 4 starts 60 degrees back, and the
		// right finisher (7) starts 30 back instead of 30 forward.
		return switch (stage) {
			case 4 -> -SWEEP_EXTRA_DEGREES;
			case RIGHT_LAST_STAGE -> -START_SHIFT_DEGREES;
			case DASH_STAGE -> -DASH_SWEEP_START_BACK_DEGREES;
			case SPRINT_CHOP_STAGE -> 0.0F;
			case DOUBLE_SPIN_STAGE -> DOUBLE_SPIN_START_DEGREES;
			case ICE_DERIVE_STAGE -> ICE_DERIVE_START_DEGREES;
			default -> START_SHIFT_DEGREES;
		};
	}

	/** Total arc (degrees) the blade covers during the stage. */
	public static float sweepSpan(int stage) {
		// Arc lengths: the double spin and dash are full circles, the chop is 180, the ice strike
		// -225 (backwards), and every other stage, including the empty-hand chain, 240.
		if (stage == DOUBLE_SPIN_STAGE) {
			return DOUBLE_SPIN_SPAN_DEGREES;
		}
		if (stage == SPRINT_CHOP_STAGE) {
			return SPRINT_CHOP_SPAN_DEGREES;
		}
		if (stage == ICE_DERIVE_STAGE) {
			return ICE_DERIVE_SPAN_DEGREES;
		}
		if (stage >= EMPTY_STAGE_1 && stage <= EMPTY_STAGE_3) {
			return 240.0F;
		}
		if (stage == DASH_STAGE) {
			return 360.0F;
		}
		return 240.0F;
	}

	/**
	 * Mutable per-player state. Every *Tick field holds an absolute value of the player's tick
	 * counter f_19797_, and 0 means "not scheduled", which is why the checks test "> 0" before
	 * comparing with the current tick.
	 */
	private static final class Combo {
		int stage;
		/**
		 * Input gate: most triggers return while the current tick is below this, and serverTick
		 * only chains or runs end-of-swing logic once it has passed.
		 */
		int animEndTick;
		boolean holding;
		boolean holdingRight;
		/**
		 * Set when a held press has started its action; setHolding clears it on release, so one
		 * hold starts at most one chain from the entry points.
		 */
		boolean leftPressConsumed;
		boolean rightPressConsumed;
		/**
		 * Set by cancelCurrentAction; while true serverTick chains nothing, until setHolding sees
		 * the left button released.
		 */
		boolean gestureChainBreak;
		boolean beamActive;
		int spin7Circles;
		int spin7NextTick;
		boolean lockActive;
		int lockCount;
		int lockNextTick;
		/**
		 * Lock target UUID to the number of marks placed on it; insertion order is kept, and
		 * releaseLockedAxe re-sorts by distance.
		 */
		final Map<UUID, Integer> lockMarks = new LinkedHashMap<>();
		int leapTick;
		boolean leaping;
		int leapAirTicks;
		int pulloutTick;
		boolean sneakChainDone;
		boolean empoweredSpin;
		boolean iceDeriveChop;
		boolean geyserSpawned;
		/**
		 * Tick at which the charged throw spawns; onRightClick refuses a new crouched swing while
		 * it is pending.
		 */
		int chargedThrowTick;
		int deriveFireTick;
		boolean empoweredThrow;
		boolean bareComboPending;
		boolean airRecallPending;
		boolean airRecallChop;
		int orbitThrowTick;
		boolean dashing;
		int dashSlashTick;
		boolean throwing;
		int throwTick;
		boolean chopDashing;
		int chopTick;
		/**
		 * Derived chop step (1..3) queued for the next sprint chop; attack() copies it into
		 * chopIceStep and resets it to 0.
		 */
		int pendingChopStep;
		/**
		 * Derived chop step of the current chop, read by sweepDamage for the damage scale and by
		 * the ice spike range.
		 */
		int chopIceStep;
		/** Derived chops performed in the current chain; 0 when idle. */
		int derivedChops;
		/** Last tick at which another chop can be derived. */
		int derivedChopUntilTick;
		int frostValue;
		int frostBuffEndTick;
		int iceDeriveUntilTick;
		int crouchHighThrowTick;
		int crouchThrowTick;
		int lastDamageTick;
		/**
		 * False until the first target of a swing has paid its full frost gain; later targets of
		 * the same swing get half.
		 */
		boolean frostFullPaid;
		/**
		 * Tick at which the current swing started; advanceSweep measures elapsed ticks from here,
		 * and the schedulers only cancel a swing within 1 tick of it.
		 */
		int sweepStartTick;
		int sweepTicks;
		double sweepRadius;
		boolean sweepMirrored;
		float sweepTilt;
		/**
		 * UUIDs already hit by the current swing, so each target is struck at most once per sweep;
		 * attack() and the cancellers clear it.
		 */
		final Set<UUID> sweepHit = new HashSet<>();
		int lastLeftClickTick;
		int lastRightClickTick;
		boolean qiSpawned;
		boolean iceSpawned;
		/**
		 * Total ticks the blade has been held still by impact stops this swing; subtracted from
		 * elapsed time so the sweep resumes where it paused.
		 */
		int sweepHold;
		int sweepHoldElapsed;
		int sweepHoldEndTick;
		boolean impactDone;
		int spinCooldownUntilTick;
		/**
		 * True during stages 4, 9, 10 and 19 until advanceSweep finishes the sweep; it stops dash,
		 * throw and chop from cancelling the swing, and also blocks crouch swaps and frost
		 * gestures.
		 */
		boolean heavyCommitted;
		int spin7Index;
		boolean spin7Finisher;
		/**
		 * Tick of the last swing start, used by attack() to allow at most one new swing every 2
		 * ticks.
		 */
		int lastAttackStartTick;
	}

	/**
	 * Created lazily through computeIfAbsent by the entry points, removed by resetCombo and
	 * handlePlayerLogout.
	 */
	private static final Map<UUID, Combo> COMBOS = new HashMap<>();

	public LeviathanAxeItem() {
		// The damage and speed numbers given to AxeItem here do not set the final stats: m_7167_
		// below builds the main-hand modifiers from the config.
		super(ModTiers.LEVIATHAN_TIER, 0.0F, -3.0F, new Item.Properties().m_41487_(1));
	}

	private static final String[] TOOLTIP_LINES = {
			"item.toastsweapons.leviathanaxe.tooltip.1",
			"item.toastsweapons.leviathanaxe.tooltip.2",
	};
	/**
	 * RGB colour applied to every tooltip line.
	 */
	private static final int TOOLTIP_COLOR = 0x9FDFFF;

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		// Each key becomes one translatable line, in array order, with the same colour style.
		for (String key : TOOLTIP_LINES) {
			tooltip.add(Component.m_237115_(key)
					.m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(TOOLTIP_COLOR))));
		}
	}

	@Override
	public boolean m_41465_() {
		return false;
	}

	@Override
	public boolean isDamageable(ItemStack stack) {
		// Returning false keeps Forge from treating the stack as damageable, so durability is
		// never used up through that path.
		return false;
	}

	@Override
	public boolean m_8120_(ItemStack stack) {
		return true;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		// Every client render of the item goes through the shared LeviathanAxeItemRenderer
		// instance.
		consumer.accept(new IClientItemExtensions() {
			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return LeviathanAxeItemRenderer.get();
			}
		});
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
		// Only the main hand receives modifiers; every other slot gets an empty map, so the axe
		// gives no stats when it is not the held item.
		if (slot == EquipmentSlot.MAINHAND) {
			ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
			// Config values are the displayed stats: the player's base attack speed of 4 is cancelled out.
			float damage = ToastsWeaponsConfig.LEVIATHAN_AXE_DAMAGE.get().floatValue();
			// Example: a configured speed of 1.2 gives a modifier of -2.8, and 4 - 2.8 brings the
			// player back to the displayed 1.2.
			float speedModifier = ToastsWeaponsConfig.LEVIATHAN_AXE_ATTACK_SPEED.get().floatValue()
					- 4.0F;
			builder.put(
					Attributes.f_22281_,
					new AttributeModifier(f_41374_, "Weapon modifier", damage, AttributeModifier.Operation.ADDITION)
			);
			builder.put(
					Attributes.f_22283_,
					new AttributeModifier(f_41375_, "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION)
			);
			// Entity reach relative to the default of 3.0.
			double reach = ToastsWeaponsConfig.LEVIATHAN_AXE_ENTITY_REACH.get() - 3.0;
			builder.put(
					ForgeMod.ENTITY_REACH.get(),
					new AttributeModifier(
							REACH_MODIFIER_UUID, "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION
					)
			);
			return builder.build();
		}
		return ImmutableMultimap.of();
	}

	@Override
	public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
		// Only the server side drives the combo. Returning true on both sides cancels the normal
		// attack, so all melee damage comes from the server sweep in advanceSweep.
		if (!player.m_9236_().f_46443_) {
			triggerAttack(player, stack);
		}
		return true;
	}

	/** Left-click entry point. */
	public static void triggerAttack(Player player, ItemStack stack) {
		// Checks run in priority order: thrown axe, ice-derive window, frost buff, an active dash
		// or throw, then the crouched chain (m_6047_ true), then the plain chain at stage 1.
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}
		Combo combo = COMBOS.computeIfAbsent(serverPlayer.m_20148_(), u -> new Combo());
		// While the axe is out a left click does nothing except recall a stuck axe at triple
		// speed. airRecallPending then makes serverTick start an air-recall chop once the axe is
		// back, and it replaces any pending bare-hand combo.
		if (hasThrownAxe(serverPlayer)) {
			LeviathanAxeThrowEntity outAxe = THROWN_IN_FLIGHT.get(serverPlayer.m_20148_());
			if (outAxe != null && outAxe.isLandedStuck()) {
				outAxe.recallToOwner();
				outAxe.setSpeedMultiplier(3.0);
				combo.airRecallPending = true;
				combo.bareComboPending = false;
			}
			return;
		}
		if (combo.holding && combo.holdingRight) {
			return;
		}
		// A left click inside the ice-derive window spends the window on an empowered double spin.
		// The window is zeroed and synced first, so addFrost stops blocking gains.
		if (serverPlayer.f_19797_ < combo.iceDeriveUntilTick) {
			if (serverPlayer.f_19797_ < combo.animEndTick) {
				return;
			}
			if (combo.holding && combo.leftPressConsumed) {
				return;
			}
			combo.leftPressConsumed = true;
			combo.iceDeriveUntilTick = 0;
			sendFrostSync(serverPlayer, combo);
			attack(serverPlayer, stack, DOUBLE_SPIN_STAGE);
			// Set after attack(), because attack() clears both flags; they make the spin hit at
			// the ice-derive ratio, freeze mobs and not chain.
			combo.iceDeriveChop = true;
			combo.empoweredSpin = true;
			spawnFrostRing(serverPlayer);
			return;
		}
		// Under the frost buff, m_6047_ true starts lock marking, which tickLocks then handles
		// every tick. Otherwise, unless m_20142_ is true, a beam entity is spawned, and beamActive
		// stays set until onBeamEnded or onBeamEndedByUuid.
		if (isFrostBuffActive(serverPlayer)) {
			if (serverPlayer.m_6047_()) {
				if (combo.lockActive) {
					return;
				}
				if (serverPlayer.f_19797_ < combo.animEndTick) {
					return;
				}
				combo.lockActive = true;
				combo.lockCount = 0;
				combo.lockMarks.clear();
				// The first mark is taken on the next tick, not this one.
				combo.lockNextTick = serverPlayer.f_19797_ + 1;
				sendLockSync(serverPlayer, combo);
			} else if (!serverPlayer.m_20142_()) {
				if (combo.beamActive) {
					return;
				}
				if (serverPlayer.f_19797_ < combo.animEndTick) {
					return;
				}
				combo.beamActive = true;
				serverPlayer.m_284548_().m_7967_(
						new LeviathanBeamEntity(
								serverPlayer.m_284548_(), serverPlayer
						)
				);
			}
			return;
		}
		if (combo.dashing || combo.throwing) {
			return;
		}
		if (serverPlayer.m_6047_()) {
			// Any sneak or crouched-right stage (11 to 18) ignores left clicks, because serverTick
			// does the chaining for these stages.
			if (combo.stage >= SNEAK_STAGE_1 && combo.stage <= CROUCH_R_THROW_HIGH) {
				return;
			}
			if (serverPlayer.f_19797_ < combo.animEndTick) {
				return;
			}
			// A press made while the button is already held counts only once: leftPressConsumed
			// blocks repeats until setHolding sees the release.
			if (combo.holding) {
				if (combo.leftPressConsumed) {
					return;
				}
				combo.leftPressConsumed = true;
			}
			combo.sneakChainDone = false;
			attack(serverPlayer, stack, SNEAK_STAGE_1);
			return;
		}
		if (serverPlayer.f_19797_ < combo.animEndTick) {
			return;
		}
		if (combo.holding) {
			if (combo.leftPressConsumed) {
				return;
			}
			combo.leftPressConsumed = true;
		}
		// Recorded so triggerDoubleSpin can check that its second click arrives within
		// DOUBLE_CLICK_WINDOW_TICKS of this one.
		combo.lastLeftClickTick = serverPlayer.f_19797_;
		attack(serverPlayer, stack, 1);
	}

	/** Double left click: turns a just-started first slash into the double spin. */
	public static void triggerDoubleSpin(ServerPlayer player) {
		// The checks here rule out a thrown axe, m_20142_, the frost buff, a different main-hand
		// item and any dash, throw or chop in progress.
		if (hasThrownAxe(player)) {
			return;
		}
		if (player.m_20142_() || isFrostBuffActive(player)) {
			return;
		}
		if (!player.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get())) {
			return;
		}
		Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo());
		if (combo.dashing || combo.throwing || combo.chopDashing) {
			return;
		}
		int now = player.f_19797_;
		if (now < combo.spinCooldownUntilTick) {
			return;
		}
		// Only a first slash that is still sweeping can be turned into the spin. Example: first
		// click at tick 100, second at 104 succeeds, at 105 it is rejected.
		if (combo.stage == 1 && combo.sweepTicks > 0) {
			if (now - combo.lastLeftClickTick > DOUBLE_CLICK_WINDOW_TICKS) {
				return;
			}
			combo.sweepTicks = 0;
			combo.sweepHit.clear();
			// Slash 1 is being replaced, so its start must not count toward attack()'s 2-tick guard.
			combo.lastAttackStartTick = now - 2;
			attack(player, player.m_21205_(), DOUBLE_SPIN_STAGE);
			// A further spin is refused until 5 ticks after this spin's animation and recovery
			// end.
			combo.spinCooldownUntilTick = combo.animEndTick + SPIN_COOLDOWN_TICKS;
		}
	}

	/** Right-click entry point. */
	public static void onRightClick(Player player, ItemStack stack) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}
		// Right clicks are ignored entirely while an axe is thrown; recalls happen only through
		// left clicks and serverTick.
		if (hasThrownAxe(serverPlayer)) {
			return;
		}
		Combo combo = COMBOS.computeIfAbsent(serverPlayer.m_20148_(), u -> new Combo());
		if (combo.holding && combo.holdingRight) {
			return;
		}
		// Under the frost buff, m_6047_ true winds up the frost leap; otherwise, unless m_20142_
		// is true, it starts the seven-circle spin.
		if (isFrostBuffActive(serverPlayer)) {
			if (serverPlayer.m_6047_()) {
				// Frost leap.
				if (combo.leapTick > 0 || combo.leaping || combo.pulloutTick > 0) {
					return;
				}
				if (serverPlayer.f_19797_ < combo.animEndTick) {
					return;
				}
				// Example at ratio 1: a 10-tick windup, then up to 40 airborne ticks, an 8-tick
				// slam hold and 15 ticks for the pullout, so the animation gate lasts 73 ticks.
				// doLeapSlam and doLeapPullout later reset animEndTick to the real values.
				combo.leapTick = serverPlayer.f_19797_ + animTicks(serverPlayer, FROST_LEAP_WINDUP_TICKS);
				combo.animEndTick = serverPlayer.f_19797_ + animTicks(
						serverPlayer, FROST_LEAP_WINDUP_TICKS
				) + 40 + animTicks(serverPlayer, 8) + animTicks(serverPlayer, 15);
				serverPlayer.m_284548_().m_8767_(ParticleTypes.f_175821_, serverPlayer.m_20185_(), serverPlayer.m_20186_() + serverPlayer.m_20206_() * 0.8, serverPlayer.m_20189_(), 16, 0.5, 0.4, 0.5, -0.15);
				serverPlayer.m_284548_().m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.8F);
				return;
			}
			if (!serverPlayer.m_20142_()) {
				// Seven-circle frost spin.
				if (combo.spin7Circles > 0 || combo.spin7Finisher) {
					return;
				}
				if (serverPlayer.f_19797_ < combo.animEndTick) {
					return;
				}
				// Circle ticks are scheduled through spin7NextTick, and serverTick calls
				// doSpin7Circle each time it comes due.
				combo.spin7Circles = FROST_SPIN_CIRCLES;
				combo.spin7Index = 0;
				combo.spin7Finisher = false;
				combo.sweepHit.clear();
				int windup = animTicks(serverPlayer, SPIN_WINDUP_TICKS);
				combo.spin7NextTick = serverPlayer.f_19797_ + windup;
				// The gate covers the windup, all seven circles (spinTotalTicks) and 12 scaled
				// finisher ticks, so other actions stay blocked for the whole spin.
				combo.animEndTick = combo.spin7NextTick + spinTotalTicks(serverPlayer) + animTicks(
						serverPlayer, 12
				);
				spinWindupFeedback(serverPlayer);
			}
			return;
		}
		if (serverPlayer.m_6047_()) {
			// Inside the ice-derive window a crouched right click schedules the ice strike 4 ticks
			// ahead. Repeated clicks only refresh lastRightClickTick, so a quick second click can
			// become an empowered charged throw through triggerDoubleThrow, which clears
			// deriveFireTick.
			if (serverPlayer.f_19797_ < combo.iceDeriveUntilTick) {
				combo.lastRightClickTick = serverPlayer.f_19797_;
				if (combo.deriveFireTick <= 0) {
					combo.deriveFireTick = serverPlayer.f_19797_ + 4;
					combo.animEndTick = combo.deriveFireTick;
					// Sends the same (0, 1, 0) slash packet that cancelCurrentAction sends.
					ModNetwork.CHANNEL.send(
							PacketDistributor.PLAYER.with(() -> serverPlayer),
							new LeviathanSlashPacket(0, 1, 0)
					);
					serverPlayer.m_284548_().m_8767_(ParticleTypes.f_175821_, serverPlayer.m_20185_(), serverPlayer.m_20186_() + serverPlayer.m_20206_() * 0.8, serverPlayer.m_20189_(), 16, 0.5, 0.4, 0.5, -0.15);
					serverPlayer.m_284548_().m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8F, 1.8F);
				}
				return;
			}
			if (combo.chargedThrowTick > 0) {
				return;
			}
			// A crouched right click is refused while the axe is out or while the crouched swing
			// (15) is still animating; the throw states 16 to 18 can be restarted once the axe is
			// back.
			boolean crouchRActive = combo.stage >= CROUCH_R_STAGE_1 && combo.stage <= CROUCH_R_THROW_HIGH;
			if (crouchRActive && (hasThrownAxe(serverPlayer)
					|| combo.stage == CROUCH_R_STAGE_1 && serverPlayer.f_19797_ < combo.animEndTick)) {
				return;
			}
			if (combo.holdingRight) {
				if (combo.rightPressConsumed) {
					return;
				}
				combo.rightPressConsumed = true;
			}
			combo.lastRightClickTick = serverPlayer.f_19797_;
			attack(serverPlayer, stack, CROUCH_R_STAGE_1);
			return;
		}
		// Same scheduling as the crouched case above, without the particles and sound.
		if (serverPlayer.f_19797_ < combo.iceDeriveUntilTick) {
			combo.lastRightClickTick = serverPlayer.f_19797_;
			if (combo.deriveFireTick <= 0) {
				combo.deriveFireTick = serverPlayer.f_19797_ + 4;
				combo.animEndTick = combo.deriveFireTick;
				ModNetwork.CHANNEL.send(
						PacketDistributor.PLAYER.with(() -> serverPlayer),
						new LeviathanSlashPacket(0, 1, 0)
				);
			}
			return;
		}
		// Queue a derived chop after a slash 3 or a previous chop.
		if (combo.derivedChops < DERIVED_CHOP_MAX_STEPS && serverPlayer.f_19797_ <= combo.derivedChopUntilTick && combo.chopTick <= 0 && !combo.chopDashing) {
			combo.derivedChops++;
			combo.pendingChopStep = combo.derivedChops;
			combo.chopTick = combo.animEndTick;
			// Extends the window from the queued chop's start; attack() resets it again from the
			// chop's own end once the chop begins.
			combo.derivedChopUntilTick = combo.animEndTick + DERIVED_CHOP_WINDOW_TICKS;
			return;
		}
		if (combo.chopDashing) {
			return;
		}
		if (combo.holdingRight && combo.rightPressConsumed) {
			return;
		}
		// Marked consumed even when the animation gate below refuses the swing, so one held press
		// never starts more than one right chain; later right stages are chained by serverTick
		// while holdingRight stays true.
		combo.rightPressConsumed = true;
		if (serverPlayer.f_19797_ < combo.animEndTick) {
			return;
		}
		combo.lastRightClickTick = serverPlayer.f_19797_;
		attack(serverPlayer, stack, RIGHT_FIRST_STAGE);
	}

	/** Double right click: throws the axe (charged when crouching). */
	public static void triggerDoubleThrow(ServerPlayer player) {
		if (hasThrownAxe(player)) {
			return;
		}
		if (player.m_20142_() || isFrostBuffActive(player)) {
			return;
		}
		if (!player.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get())) {
			return;
		}
		Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo());
		if (combo.dashing || combo.throwing || combo.chopDashing) {
			return;
		}
		int now = player.f_19797_;
		// Both throw variants need the second right click within 4 ticks of the previous one.
		if (now - combo.lastRightClickTick > DOUBLE_CLICK_WINDOW_TICKS) {
			return;
		}
		// Inside the ice-derive window the throw is empowered and allowed from any stage;
		// otherwise it must cancel a first right swing (or crouched swing 15) that is still
		// sweeping.
		boolean empowered = player.f_19797_ < combo.iceDeriveUntilTick;
		if (player.m_6047_()) {
			if (combo.chargedThrowTick > 0) {
				return;
			}
			if (!empowered && (combo.stage != CROUCH_R_STAGE_1 || combo.sweepTicks <= 0)) {
				return;
			}
			combo.deriveFireTick = 0;
			combo.leapTick = 0;
			combo.sweepTicks = 0;
			combo.sweepHit.clear();
			combo.stage = 0;
			// The charged throw spawns later from serverTick, after CHARGED_WINDUP_TICKS (4 at
			// ratio 1) scaled by animTicks.
			combo.chargedThrowTick = now + animTicks(player, CHARGED_WINDUP_TICKS);
			combo.empoweredThrow = empowered;
			if (empowered) {
				combo.iceDeriveUntilTick = 0;
				sendFrostSync(player, combo);
			}
			combo.animEndTick = combo.chargedThrowTick;
			ModNetwork.CHANNEL.send(
					PacketDistributor.PLAYER.with(() -> player),
					new LeviathanSlashPacket(0, 1, 0)
			);
			return;
		}
		if (!empowered && (combo.stage != RIGHT_FIRST_STAGE || combo.sweepTicks <= 0)) {
			return;
		}
		combo.deriveFireTick = 0;
		combo.sweepTicks = 0;
		combo.sweepHit.clear();
		combo.stage = 0;
		combo.empoweredThrow = empowered;
		if (empowered) {
			combo.iceDeriveUntilTick = 0;
			sendFrostSync(player, combo);
		}
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanSlashPacket(0, 1, 0)
		);
		spawnDoubleThrowAxe(player);
	}

	private static void recallThrownAxe(ServerPlayer player) {
		// Only asks the tracked entity to come back; the map entry is cleared later through
		// onThrownAxeRemoved.
		var axe = THROWN_IN_FLIGHT.get(player.m_20148_());
		if (axe != null) {
			axe.recallToOwner();
		}
	}

	private static void spawnDoubleThrowAxe(ServerPlayer player) {
		Combo combo = COMBOS.get(player.m_20148_());
		// Reads empoweredThrow set just before by triggerDoubleThrow; with no Combo the throw is
		// unempowered.
		boolean empowered = combo != null && combo.empoweredThrow;
		ItemStack stack = player.m_21205_();
		Vec3 look = player.m_20154_();
		// Spawn point at 60% of player height, pushed 0.6 blocks along the look direction.
		Vec3 origin = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0).m_82549_(look.m_82490_(0.6));
		double ratio = empowered ? ToastsWeaponsConfig.LEVIATHAN_AXE_EMPOWERED_DOUBLE_THROW_DAMAGE_RATIO.get() : ToastsWeaponsConfig.LEVIATHAN_AXE_DOUBLE_THROW_DAMAGE_RATIO.get();
		// Example: ratio 1.0, weapon damage 10 and a configured ratio of 0.8 give 8 damage per
		// hit.
		float damage = (float) (attackSpeedRatio(player) * weaponDamage(player, stack) * ratio);
		LeviathanAxeThrowEntity axe = new LeviathanAxeThrowEntity(player.m_284548_(), player, origin, look, damage);
		axe.setVerticalPlane(true);
		axe.setStuckMode(true);
		axe.setEmpowered(empowered);
		// Integer division: 2 / 2 = 1 frost per hit for this throw.
		axe.setFrostGainPerHit(FROST_GAIN_THROW / 2);
		player.m_284548_().m_7967_(axe);
		THROWN_IN_FLIGHT.put(player.m_20148_(), axe);
		player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, SOUND_VOLUME, 1.10F);
	}

	private static void spawnChargedThrowAxe(ServerPlayer player) {
		Combo combo = COMBOS.get(player.m_20148_());
		boolean empowered = combo != null && combo.empoweredThrow;
		ItemStack stack = player.m_21205_();
		Vec3 look = player.m_20154_();
		Vec3 origin = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0).m_82549_(look.m_82490_(0.6));
		double ratio = empowered ? ToastsWeaponsConfig.LEVIATHAN_AXE_EMPOWERED_CHARGED_THROW_DAMAGE_RATIO.get() : ToastsWeaponsConfig.LEVIATHAN_AXE_CHARGED_THROW_DAMAGE_RATIO.get();
		float damage = (float) (attackSpeedRatio(player) * weaponDamage(player, stack) * ratio);
		LeviathanAxeThrowEntity axe = new LeviathanAxeThrowEntity(player.m_284548_(), player, origin, look, damage);
		axe.setVerticalPlane(true);
		axe.setStuckMode(true);
		axe.setChargedMode(true);
		axe.setEmpowered(empowered);
		// The charged throw gives 2 * 2 = 4 frost per hit.
		axe.setFrostGainPerHit(FROST_GAIN_THROW * 2);
		player.m_284548_().m_7967_(axe);
		THROWN_IN_FLIGHT.put(player.m_20148_(), axe);
		player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, SOUND_VOLUME, 0.85F);
	}

	/** Updates the held-button state sent by the client and schedules dash, throw or sprint chop on their start. */
	public static void setHolding(
			ServerPlayer player, boolean holding, boolean holdingRight,
			boolean dashing, boolean throwing, boolean chopDashing
	) {
		// All state is created here if missing, so other methods can rely on a Combo existing once
		// input has arrived.
		Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo());
		// A new left press during a sneak or crouched-right stage resets the stage to 0, so
		// triggerAttack's stage-range guard lets the press restart the sneak chain from stage 11.
		if (holding && !combo.holding && combo.stage >= SNEAK_STAGE_1 && combo.stage <= CROUCH_R_THROW_HIGH) {
			combo.stage = 0;
			combo.sneakChainDone = false;
			combo.crouchHighThrowTick = 0;
		}
		if (!holding) {
			combo.leftPressConsumed = false;
			combo.gestureChainBreak = false;
		}
		if (!holdingRight) {
			combo.rightPressConsumed = false;
		}
		boolean buffActive = isFrostBuffActive(player);
		// Each start is edge-detected against the previous flags before they are overwritten
		// below, so the assignments must stay after these checks. The frost buff or m_6047_ true
		// suppress all three.
		boolean dashStarted = !buffActive && dashing && !combo.dashing && !player.m_6047_();
		boolean throwStarted = !buffActive && throwing && !combo.throwing && !player.m_6047_();
		boolean chopStarted = !buffActive && chopDashing && !combo.chopDashing && !player.m_6047_();
		combo.holding = holding;
		combo.holdingRight = holdingRight;
		combo.dashing = dashing;
		combo.throwing = throwing;
		combo.chopDashing = chopDashing;
		// At most one action is scheduled per call, in priority order throw, then sprint chop,
		// then dash.
		if (throwStarted) {
			scheduleThrow(player, combo);
		} else if (chopStarted) {
			scheduleSprintChop(player, combo);
		} else if (dashStarted) {
			scheduleDashSlash(player, combo);
		}
	}

	private static void scheduleDashSlash(ServerPlayer player, Combo combo) {
		if (hasThrownAxe(player)) {
			return;
		}
		// A swing that started at most a tick ago is cancelled; otherwise the dash waits for it to end.
		if (player.f_19797_ < combo.animEndTick) {
			if (player.f_19797_ - combo.sweepStartTick > 1 || combo.heavyCommitted) {
				// Example: swing ends at 120, now is 110, swing began at 105: the slash is set for
				// max(120, 112) = 120. The outer max keeps a slash already scheduled for later.
				combo.dashSlashTick = Math.max(combo.dashSlashTick, Math.max(combo.animEndTick, player.f_19797_ + DASH_TICKS));
				return;
			}
			cancelJustStartedSwing(player, combo);
		}
		combo.dashSlashTick = Math.max(combo.dashSlashTick, player.f_19797_ + DASH_TICKS);
	}

	/**
	 * Also holds LeviathanOrbitAxeEntity instances; an entry here is what hasThrownAxe checks
	 * first.
	 */
	private static final Map<UUID, LeviathanAxeThrowEntity> THROWN_IN_FLIGHT = new HashMap<>();
	/**
	 * Example: the right slashes last 0.3, 0.3 * 0.85 = 0.255 and 0.3 * 0.85^2 ≈ 0.217 base
	 * seconds.
	 */
	public static final float RIGHT_ACCEL_PER_SLASH = 0.85F;

	private static void scheduleThrow(ServerPlayer player, Combo combo) {
		if (hasThrownAxe(player)) {
			return;
		}
		if (player.f_19797_ < combo.animEndTick) {
			if (player.f_19797_ - combo.sweepStartTick > 1 || combo.heavyCommitted) {
				combo.throwTick = Math.max(combo.throwTick, Math.max(combo.animEndTick, player.f_19797_ + DASH_TICKS));
				return;
			}
			cancelJustStartedSwing(player, combo);
		}
		combo.throwTick = Math.max(combo.throwTick, player.f_19797_ + DASH_TICKS);
	}

	private static void scheduleSprintChop(ServerPlayer player, Combo combo) {
		if (hasThrownAxe(player)) {
			return;
		}
		// Clears any queued chop timing first, so only this sprint chop's tick remains scheduled.
		combo.chopTick = 0;
		if (player.f_19797_ < combo.animEndTick) {
			if (player.f_19797_ - combo.sweepStartTick > 1 || combo.heavyCommitted) {
				combo.chopTick = Math.max(combo.chopTick, Math.max(combo.animEndTick, player.f_19797_ + SPRINT_CHOP_DASH_TICKS));
				return;
			}
			cancelJustStartedSwing(player, combo);
		}
		// A sprint chop started from movement is never a derived step, so its damage and spike
		// range stay at the base values.
		combo.pendingChopStep = 0;
		combo.chopTick = Math.max(combo.chopTick, player.f_19797_ + SPRINT_CHOP_DASH_TICKS);
	}

	private static void cancelJustStartedSwing(ServerPlayer player, Combo combo) {
		// Resets every swing-related schedule and sets the animation end to now, so the action
		// that follows passes the gate immediately.
		combo.stage = 0;
		combo.sweepTicks = 0;
		combo.sweepHit.clear();
		combo.animEndTick = player.f_19797_;
		combo.chopTick = 0;
		combo.pendingChopStep = 0;
		combo.orbitThrowTick = 0;
		combo.crouchHighThrowTick = 0;
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanSlashPacket(0, 1, 0)
		);
	}

	private static void spawnThrownAxe(ServerPlayer player) {
		// Plain throw: unlike the double, charged and crouched throws, no vertical-plane or stuck
		// mode is set.
		ItemStack stack = player.m_21205_();
		Vec3 look = player.m_20154_();
		Vec3 origin = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0).m_82549_(look.m_82490_(0.6));
		float damage = (float) (attackSpeedRatio(player) * weaponDamage(
				player, stack
		) * ToastsWeaponsConfig.LEVIATHAN_AXE_THROW_DAMAGE_RATIO.get());
		LeviathanAxeThrowEntity axe = new LeviathanAxeThrowEntity(
				player.m_284548_(),
				player,
				origin,
				look,
				damage
		);
		player.m_284548_().m_7967_(axe);
		THROWN_IN_FLIGHT.put(player.m_20148_(), axe);
		player.m_284548_().m_6263_(
				null,
				player.m_20185_(),
				player.m_20186_(),
				player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(),
				SoundSource.PLAYERS,
				SOUND_VOLUME,
				1.15F
		);
	}

	/** Launches the orbiting axe from where the blade ends its sneak swing. */
	private static void spawnOrbitAxe(ServerPlayer player, int stage) {
		// Rebuilds the same sweep-plane basis as advanceSweep, including the pitch rotation, to
		// find where the blade is on the swing's last tick.
		double yawRad = Math.toRadians(player.m_146908_());
		Vec3 axisX = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad));
		Vec3 e2 = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
		double tilt = Math.toRadians(stageTilt(stage));
		double tc = Math.cos(tilt), ts = Math.sin(tilt);
		Vec3 e1 = axisX.m_82490_(mirrored(stage) ? -tc : tc).m_82520_(0, ts, 0).m_82541_();
		double pitchRad = Math.toRadians(player.m_146909_());
		e1 = rotateAbout(e1, axisX, pitchRad);
		e2 = rotateAbout(e2, axisX, pitchRad);
		// Same tick count attack() gave the swing.
		int animTicks = Math.max(1, Math.round(stageSeconds(player, stage) * 20.0F));
		// Example: 8 ticks give 7/8 = 0.875. The one-argument sweepEase (power 4) turns that into
		// about 0.586, so stage 12 launches at 30 + 240 * 0.586 ≈ 171 degrees.
		float backProgress = Math.max(0.0F, (float) (animTicks - 1) / animTicks);
		double launchRad = Math.toRadians(sweepStartOffset(stage) + sweepSpan(stage) * sweepEase(backProgress));
		Vec3 bladeEnd = e1.m_82490_(Math.cos(launchRad)).m_82549_(e2.m_82490_(Math.sin(launchRad)));
		Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
		Vec3 origin = center.m_82549_(bladeEnd.m_82490_(sweepRadius(stage)));
		// Stage 12 orbits 180 degrees counterclockwise, stage 13 orbits 360, and stage 14 and any
		// other stage orbit 720.
		int spinDegrees = switch (stage) {
			case SNEAK_STAGE_2 -> 180;
			case SNEAK_STAGE_3 -> 360;
			default -> 720;
		};
		boolean counterclockwise = stage == SNEAK_STAGE_2;
		float damage = (float) (attackSpeedRatio(player) * weaponDamage(
				player,
				player.m_21205_()
		) * ToastsWeaponsConfig.LEVIATHAN_AXE_ORBIT_DAMAGE_RATIO.get());
		LeviathanOrbitAxeEntity axe = new LeviathanOrbitAxeEntity(
				player.m_284548_(),
				player,
				origin,
				damage,
				spinDegrees,
				counterclockwise
		);
		player.m_284548_().m_7967_(axe);
		THROWN_IN_FLIGHT.put(player.m_20148_(), axe);
		player.m_284548_().m_6263_(
				null,
				player.m_20185_(),
				player.m_20186_(),
				player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(),
				SoundSource.PLAYERS,
				SOUND_VOLUME,
				1.15F
		);
	}

	/**
	 * Whether the player currently has a thrown axe. Stale map entries are dropped, and a missing entry is
	 * rebuilt from the nearest of the player's axes in the level.
	 */
	public static boolean hasThrownAxe(Player player) {
		LeviathanAxeThrowEntity axe = THROWN_IN_FLIGHT.get(player.m_20148_());
		if (axe != null) {
			// An entry counts only while its entity has not been removed and is in the player's
			// current level; otherwise it is dropped and the level is searched instead.
			if (!axe.m_213877_() && axe.m_9236_() == player.m_9236_()) {
				return true;
			}
			THROWN_IN_FLIGHT.remove(player.m_20148_());
		}
		// The search runs only on the server; on the client the answer depends on the map alone.
		if (player.m_9236_() instanceof ServerLevel server) {
			// Looks for any axe thrown by this player within 160 blocks of the player's box; the
			// nearest one found is registered, so this check can also change THROWN_IN_FLIGHT.
			List<LeviathanAxeThrowEntity> own = server.m_6443_(
					LeviathanAxeThrowEntity.class, player.m_20191_().m_82400_(160.0),
					e -> player.m_20148_().equals(e.getThrowerUUID())
			);
			if (!own.isEmpty()) {
				LeviathanAxeThrowEntity best = own.get(0);
				for (LeviathanAxeThrowEntity candidate : own) {
					if (candidate.m_20280_(player) < best.m_20280_(player)) {
						best = candidate;
					}
				}
				THROWN_IN_FLIGHT.put(player.m_20148_(), best);
				return true;
			}
		}
		return false;
	}

	/** Clears the map entry only if it still points to this removed entity. */
	public static void onThrownAxeRemoved(LeviathanAxeThrowEntity axe) {
		if (axe.m_19749_() != null) {
			// The two-argument remove only deletes the entry if it still maps to this axe, so a
			// newer throw registered meanwhile is not lost.
			THROWN_IN_FLIGHT.remove(axe.m_19749_().m_20148_(), axe);
		}
		// Catching a returning non-orbit axe extends the animation gate by the configured recovery
		// time.
		if (axe.isCaught() && !(axe instanceof LeviathanOrbitAxeEntity)
				&& axe.m_19749_() instanceof ServerPlayer owner) {
			applyCatchRecovery(owner);
		}
	}

	private static void applyCatchRecovery(ServerPlayer player) {
		float seconds = ToastsWeaponsConfig.LEVIATHAN_AXE_CAUGHT_RECOVERY.get().floatValue();
		// A recovery of zero or less turns this off.
		if (seconds <= 0) {
			return;
		}
		int ticks = animTicks(player, seconds);
		Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo());
		// Only extends the gate; an animation that already ends later is left alone.
		combo.animEndTick = Math.max(combo.animEndTick, player.f_19797_ + ticks);
	}

	/** Releases every per-player entry when a player disconnects. */
	public static void handlePlayerLogout(UUID playerId) {
		COMBOS.remove(playerId);
		THROWN_IN_FLIGHT.remove(playerId);
	}

	public static boolean isHolding(Player player) {
		Combo combo = COMBOS.get(player.m_20148_());
		return combo != null && combo.holding;
	}

	public static boolean isHoldingRight(Player player) {
		Combo combo = COMBOS.get(player.m_20148_());
		return combo != null && combo.holdingRight;
	}

	/** Current stage id, {@code 0} when idle. */
	public static int currentStage(Player player) {
		Combo combo = COMBOS.get(player.m_20148_());
		return combo == null ? 0 : combo.stage;
	}

	public static void resetCombo(Player player) {
		Combo removed = COMBOS.remove(player.m_20148_());
		// Removing the Combo also drops the frost meter and all timers. The client's marks are
		// cleared only if marks existed, to avoid a packet otherwise.
		if (removed != null && !removed.lockMarks.isEmpty() && player instanceof ServerPlayer serverPlayer) {
			// Clear the client's lock marks.
			ModNetwork.CHANNEL.send(
					PacketDistributor.PLAYER.with(() -> serverPlayer),
					new LeviathanLockPacket(new HashMap<>())
			);
		}
	}

	/**
	 * Base seconds for left stages 1 to 4; they are also reused for the empty-hand chain (first
	 * three) and the dash (first entry).
	 */
	private static final float[] STAGE_SECONDS = {0.3F, 0.33F, 0.4F, 0.45F};
	/**
	 * stageSeconds multiplies by this; stages whose base seconds are pre-divided by it in
	 * baseStageSeconds end up at their listed duration.
	 */
	private static final float ANIM_SLOWDOWN = 1.5F;
	/** Added to the configured entity reach for heavy stages. */
	private static final double HEAVY_REACH_BONUS = 1.0;
	/** Extra angular width (degrees) the blade counts as hitting. */
	private static final double BLADE_ANGLE_HALF_WIDTH = 8.0;
	/** Half-thickness (blocks) around the sweep plane that still counts as in the slash. */
	private static final double SWEEP_PLANE_THICKNESS = 2.0;
	/**
	 * Keys in the mob's persistent data, so a freeze and the mob's original m_21525_ value survive
	 * unloading and are picked up again by onMobJoinLevel.
	 */
	private static final String FROZEN_TAG_UNTIL = "toastsweapons_frozen_until";
	private static final String FROZEN_TAG_WAS_NOAI = "toastsweapons_frozen_was_noai";
	private static final float SWEEP_EASE_POWER = 4.0F;

	public static float stageSeconds(Player player, int stage) {
		// Example at ratio 1: stage 1 lasts 0.3 * 1.5 = 0.45 s, which attack() rounds to 9 ticks;
		// the double spin lasts 0.5 s, or 10 ticks.
		return baseStageSeconds(stage) * ANIM_SLOWDOWN / animSpeedScale(player);
	}

	private static float baseStageSeconds(int stage) {
		if (stage == DOUBLE_SPIN_STAGE) {
			return DOUBLE_SPIN_SECONDS / ANIM_SLOWDOWN;
		}
		if (stage == ICE_DERIVE_STAGE) {
			return ICE_DERIVE_SECONDS / ANIM_SLOWDOWN;
		}
		if (stage >= EMPTY_STAGE_1 && stage <= EMPTY_STAGE_3) {
			return STAGE_SECONDS[stage - EMPTY_STAGE_1] / ANIM_SLOWDOWN;
		}
		if ((stage >= SNEAK_STAGE_1 && stage <= SNEAK_STAGE_4) || stage == CROUCH_R_STAGE_1) {
			return SNEAK_SLASH_SECONDS / ANIM_SLOWDOWN;
		}
		// The dash base is not divided by ANIM_SLOWDOWN, so it lasts 0.45 s at ratio 1.
		if (stage == DASH_STAGE) {
			return STAGE_SECONDS[0];
		}
		if (isRightStage(stage)) {
			// Each successive right slash is faster.
			return (float) (STAGE_SECONDS[0] * Math.pow(RIGHT_ACCEL_PER_SLASH, chainIndex(stage) - 1));
		}
		// Clamps the index to 0..3: stages 1 to 4 map directly, while the sprint chop and crouched
		// throw stages use 0.45 s, which gives 0.675 s or 14 ticks at ratio 1.
		return STAGE_SECONDS[Math.max(0, Math.min(STAGE_SECONDS.length - 1, stage - 1))];
	}

	public static double reach() {
		return ToastsWeaponsConfig.LEVIATHAN_AXE_ENTITY_REACH.get();
	}

	private static boolean heavyStage(int stage) {
		// Only decides the reach bonus; it is a different set from isHeavyStage, which decides
		// swing commitment.
		return stage == 4 || isRightStage(stage);
	}

	public static double sweepRadius(int stage) {
		// Example: reach 4.5 gives stage 4 and the right stages a radius of 5.5, and every other
		// stage 4.5.
		return reach() + (heavyStage(stage) ? HEAVY_REACH_BONUS : 0.0);
	}

	public static float weaponDamage(Player player, ItemStack stack) {
		// Reads the current attribute value, which already includes the main-hand modifier from
		// m_7167_, adds the enchantment bonus, then applies the configured multiplier.
		double base = player.m_21133_(Attributes.f_22281_);
		float enchant = EnchantmentHelper.m_44833_(stack, MobType.f_21640_);
		return (float) ((base + enchant) * ToastsWeaponsConfig.LEVIATHAN_AXE_DAMAGE_MULTIPLIER.get());
	}

	/** Player's (capped) attack speed relative to the configured attack speed. */
	public static double attackSpeedRatio(Player player) {
		// The configured speed is floored at 0.05 so the division can never be by zero. Example:
		// capped speed 1.8 against configured 1.2 gives 1.5.
		double configured = Math.max(0.05, (ToastsWeaponsConfig.LEVIATHAN_AXE_ATTACK_SPEED
				.get()));
		return AttackSpeed.capped(player) / configured;
	}

	public static float animSpeedScale(Player player) {
		// Floored at 0.05, so slowing can stretch durations at most twentyfold.
		return (float) Math.max(0.05, attackSpeedRatio(player));
	}

	/** Server-tick duration of {@code seconds} at the player's attack speed (at least 1). */
	public static int animTicks(Player player, float seconds) {
		// Example: 0.2 s at scale 1.5 gives round(4 / 1.5) = 3 ticks; the result is never below 1.
		return Math.max(1, Math.round(seconds * 20.0F / animSpeedScale(player)));
	}

	/** {@code defaultTicks} scaled by the player's attack speed (at least 1). */
	public static int animTicks(Player player, int defaultTicks) {
		// Example: 8 base ticks at scale 0.5 give 16; at scale 2 they give 4.
		return Math.max(1, Math.round(defaultTicks / animSpeedScale(player)));
	}

	public static float stageDamageRatio(int stage) {
		// Stage is clamped to 1..22 first. The dash (8) and the crouched throw stages 16 to 18
		// fall through to the dash ratio.
		ForgeConfigSpec.DoubleValue key = switch (Math.max(1, Math.min(EMPTY_STAGE_3, stage))) {
			case 1 -> ToastsWeaponsConfig.LEVIATHAN_AXE_SLASH1_DAMAGE_RATIO;
			case 2 -> ToastsWeaponsConfig.LEVIATHAN_AXE_SLASH2_DAMAGE_RATIO;
			case 3 -> ToastsWeaponsConfig.LEVIATHAN_AXE_SLASH3_DAMAGE_RATIO;
			case 4 -> ToastsWeaponsConfig.LEVIATHAN_AXE_SLASH4_DAMAGE_RATIO;
			case 5 -> ToastsWeaponsConfig.LEVIATHAN_AXE_RIGHT1_DAMAGE_RATIO;
			case 6 -> ToastsWeaponsConfig.LEVIATHAN_AXE_RIGHT2_DAMAGE_RATIO;
			case 7 -> ToastsWeaponsConfig.LEVIATHAN_AXE_RIGHT3_DAMAGE_RATIO;
			case SPRINT_CHOP_STAGE -> ToastsWeaponsConfig.LEVIATHAN_AXE_CHOP_DAMAGE_RATIO;
			case DOUBLE_SPIN_STAGE -> ToastsWeaponsConfig.LEVIATHAN_AXE_SPIN_DAMAGE_RATIO;
			case SNEAK_STAGE_1, SNEAK_STAGE_3, SNEAK_STAGE_4 -> ToastsWeaponsConfig.LEVIATHAN_AXE_SNEAK1_DAMAGE_RATIO;
			case SNEAK_STAGE_2 -> ToastsWeaponsConfig.LEVIATHAN_AXE_SNEAK2_DAMAGE_RATIO;
			case CROUCH_R_STAGE_1 -> ToastsWeaponsConfig.LEVIATHAN_AXE_CROUCH_R1_DAMAGE_RATIO;
			case ICE_DERIVE_STAGE -> ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_STRIKE_DAMAGE_RATIO;
			case EMPTY_STAGE_1 -> ToastsWeaponsConfig.LEVIATHAN_AXE_EMPTY1_DAMAGE_RATIO;
			case EMPTY_STAGE_2 -> ToastsWeaponsConfig.LEVIATHAN_AXE_EMPTY2_DAMAGE_RATIO;
			case EMPTY_STAGE_3 -> ToastsWeaponsConfig.LEVIATHAN_AXE_EMPTY3_DAMAGE_RATIO;
			default -> ToastsWeaponsConfig.LEVIATHAN_AXE_DASH_DAMAGE_RATIO;
		};
		return ((Double) key.get()).floatValue();
	}

	public static float sweepDamage(Player player, ItemStack stack, int stage) {
		return sweepDamage(player, stack, stage, 0);
	}

	/** Final damage of an individual swing; {@code chopStep} 1..3 scales the derived chop chain. */
	public static float sweepDamage(Player player, ItemStack stack, int stage, int chopStep) {
		// Not scaled by attackSpeedRatio, unlike the thrown and spawned-entity damage elsewhere.
		return (float) (weaponDamage(player, stack) * stageDamageRatio(stage) * chopStepDamageScale(chopStep));
	}

	private static double chopStepDamageScale(int chopStep) {
		// Step 0 (no derived chop) and any other value leave damage unchanged.
		return switch (chopStep) {
			case 1 -> ToastsWeaponsConfig.LEVIATHAN_AXE_DERIVED_CHOP_1_DAMAGE_SCALE.get();
			case 2 -> ToastsWeaponsConfig.LEVIATHAN_AXE_DERIVED_CHOP_2_DAMAGE_SCALE.get();
			case 3 -> ToastsWeaponsConfig.LEVIATHAN_AXE_DERIVED_CHOP_3_DAMAGE_SCALE.get();
			default -> 1.0;
		};
	}

	/** Keeps frozen mobs frozen until their time runs out, then restores them. */
	private static void tickFrozenTargets() {
		if (FROZEN_TARGETS.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<Mob, Long>> it = FROZEN_TARGETS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Mob, Long> entry = it.next();
			Mob mob = entry.getKey();
			// A mob stays frozen while it is alive, not removed, and the level time from m_46467_
			// is before its stored end.
			if (mob.m_6084_() && !mob.m_213877_() && mob.m_9236_().m_46467_() < entry.getValue()) {
				// Frost particles only every fifth tick of the mob's own counter.
				if (mob.f_19797_ % 5 == 0) {
					float halfW = mob.m_20205_() * 0.5F;
					((ServerLevel) mob.m_9236_()).m_8767_(
							ParticleTypes.f_175821_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6,
							mob.m_20189_(), 4, halfW, mob.m_20206_() * 0.35, halfW, 0.01
					);
				}
				continue;
			}
			// Dead or removed mobs are dropped without restoring their flag; living ones get it
			// back through unfreezeTarget.
			if (mob.m_6084_() && !mob.m_213877_()) {
				unfreezeTarget(mob);
			}
			it.remove();
		}
	}

	private static void freezeTarget(Mob mob, int ticks) {
		if (ticks <= 0) {
			return;
		}
		boolean newlyFrozen = !FROZEN_TARGETS.containsKey(mob);
		CompoundTag data = mob.getPersistentData();
		// The mob's original m_21525_ value is saved only on the first freeze, so freezing again
		// does not record the true set by this freeze.
		if (!data.m_128441_(FROZEN_TAG_WAS_NOAI)) {
			data.m_128379_(FROZEN_TAG_WAS_NOAI, mob.m_21525_());
		}
		data.m_128356_(FROZEN_TAG_UNTIL, mob.m_9236_().m_46467_() + ticks);
		mob.m_21557_(true);
		mob.m_21573_().m_26573_();
		// The map and the tag always get the same end, so freezing again replaces the end with the
		// new value, even an earlier one.
		FROZEN_TARGETS.put(mob, mob.m_9236_().m_46467_() + ticks);
		// Sound and burst particles only when the mob was not already in the map.
		if (newlyFrozen) {
			mob.m_9236_().m_6263_(
					null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11986_,
					SoundSource.PLAYERS, 0.8F, 1.4F
			);
			float halfW = mob.m_20205_() * 0.5F;
			((ServerLevel) mob.m_9236_()).m_8767_(
					ParticleTypes.f_175821_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5,
					mob.m_20189_(), 25, halfW, mob.m_20206_() * 0.4, halfW, 0.02
			);
		}
	}

	/** Restores the mob's previous NoAI flag and clears the freeze tags. */
	private static void unfreezeTarget(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		// Restores the saved value; if the tag is missing, false is passed.
		mob.m_21557_(data.m_128441_(FROZEN_TAG_WAS_NOAI) && data.m_128471_(FROZEN_TAG_WAS_NOAI));
		data.m_128473_(FROZEN_TAG_WAS_NOAI);
		data.m_128473_(FROZEN_TAG_UNTIL);
	}

	/** Resumes or ends a freeze stored on a mob that (re)joins a level. */
	public static void onMobJoinLevel(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		if (!data.m_128441_(FROZEN_TAG_UNTIL)) {
			return;
		}
		long until = data.m_128454_(FROZEN_TAG_UNTIL);
		// A mob loaded before its freeze ran out is tracked again; one loaded later is restored
		// straight away.
		if (mob.m_9236_().m_46467_() < until) {
			FROZEN_TARGETS.put(mob, until);
		} else {
			unfreezeTarget(mob);
			FROZEN_TARGETS.remove(mob);
		}
	}

	public static void serverTick(MinecraftServer server) {
		// Freeze and impact-stop maps are ticked even when no player has a Combo.
		tickFrozenTargets();
		tickImpactFrozen();
		if (COMBOS.isEmpty()) {
			return;
		}
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			// Switching the main hand off the axe clears the whole Combo, frost meter and buff
			// included.
			if (!player.m_21205_().m_150930_(toastsweapons.LEVIATHAN_AXE.get())) {
				if (COMBOS.containsKey(player.m_20148_())) {
					resetCombo(player);
				}
				continue;
			}
			Combo combo = COMBOS.get(player.m_20148_());
			if (combo == null) {
				continue;
			}
			// The sweep advances before any scheduled action, so the current swing keeps moving
			// even on ticks where an action fires.
			advanceSweep(player, combo);
			// Each due action clears its tick first, then checks again that no axe is out before
			// acting, so an action that finds the axe out is dropped rather than retried.
			if (combo.dashSlashTick > 0 && player.f_19797_ >= combo.dashSlashTick) {
				combo.dashSlashTick = 0;
				if (!hasThrownAxe(player)) {
					attack(player, player.m_21205_(), DASH_STAGE);
				}
				continue;
			}
			if (combo.throwTick > 0 && player.f_19797_ >= combo.throwTick) {
				combo.throwTick = 0;
				if (!hasThrownAxe(player)) {
					spawnThrownAxe(player);
				}
				continue;
			}
			if (combo.deriveFireTick > 0 && player.f_19797_ >= combo.deriveFireTick) {
				combo.deriveFireTick = 0;
				// The ice strike fires only if the derive window is still open when its tick
				// arrives.
				if (!hasThrownAxe(player) && player.f_19797_ < combo.iceDeriveUntilTick) {
					combo.iceDeriveUntilTick = 0;
					sendFrostSync(player, combo);
					attack(player, player.m_21205_(), ICE_DERIVE_STAGE);
				}
				continue;
			}
			if (combo.chargedThrowTick > 0 && player.f_19797_ >= combo.chargedThrowTick) {
				combo.chargedThrowTick = 0;
				if (!hasThrownAxe(player)) {
					spawnChargedThrowAxe(player);
				}
				continue;
			}
			if (combo.spin7Circles > 0 && player.f_19797_ >= combo.spin7NextTick) {
				doSpin7Circle(player, combo);
				continue;
			}
			if (combo.spin7Finisher && player.f_19797_ >= combo.spin7NextTick) {
				doSpin7Finisher(player, combo);
				continue;
			}
			if (combo.lockActive) {
				tickLocks(player, combo);
				continue;
			}
			// The leap windup continues only while the right button is held, m_6047_ is true and
			// the buff is active; losing any of them cancels it and releases the gate.
			if (combo.leapTick > 0 && !combo.leaping) {
				if (combo.holdingRight && player.m_6047_() && isFrostBuffActive(player)) {
					if (player.f_19797_ >= combo.leapTick) {
						combo.leapTick = 0;
						// When m_20096_ is false on the due tick, no leap happens and the gate is
						// released.
						if (player.m_20096_()) {
							combo.leaping = true;
							// 40 airborne ticks at most; landing is only accepted after the first
							// 5, when 35 or fewer remain.
							combo.leapAirTicks = 40;
							player.m_20256_(player.m_20184_().m_82520_(0.0, FROST_LEAP_SPEED, 0.0));
							player.f_19864_ = true;
							player.m_284548_().m_6263_(
									null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
									SoundEvents.f_144167_, SoundSource.PLAYERS, 0.9F, 1.3F
							);
							combo.animEndTick = player.f_19797_ + 60;
							continue;
						}
						combo.animEndTick = player.f_19797_;
					}
					continue;
				}
				combo.leapTick = 0;
				combo.animEndTick = player.f_19797_;
				continue;
			}
			if (combo.leaping) {
				combo.leapAirTicks--;
				boolean canLand = combo.leapAirTicks <= 35;
				// The slam fires on landing after those 5 ticks, or after 40 ticks in any case.
				if (canLand && player.m_20096_() || combo.leapAirTicks <= 0) {
					doLeapSlam(player, combo);
				}
				continue;
			}
			if (combo.pulloutTick > 0 && player.f_19797_ >= combo.pulloutTick) {
				combo.pulloutTick = 0;
				doLeapPullout(player, combo);
				continue;
			}
			if (combo.chopTick > 0 && player.f_19797_ >= combo.chopTick) {
				combo.chopTick = 0;
				if (!hasThrownAxe(player)) {
					attack(player, player.m_21205_(), SPRINT_CHOP_STAGE);
				}
				continue;
			}
			// Releases the sneak swing's orbit axe on its last tick; sneakChainDone lets
			// serverTick chain the next sneak stage once the axe is back.
			if (combo.orbitThrowTick > 0 && player.f_19797_ >= combo.orbitThrowTick) {
				combo.orbitThrowTick = 0;
				if (!hasThrownAxe(player)) {
					spawnOrbitAxe(player, combo.stage);
					combo.sneakChainDone = true;
					combo.sweepTicks = 0;
				}
				continue;
			}
			// The high throw fires once both the recovery and the minimum gap since the low throw
			// have passed.
			if (combo.crouchHighThrowTick > 0 && player.f_19797_ >= combo.crouchHighThrowTick) {
				combo.crouchHighThrowTick = 0;
				if (!hasThrownAxe(player)) {
					spawnCrouchThrow(player);
					combo.stage = CROUCH_R_THROW_HIGH;
				}
				continue;
			}
			// Switching crouch while holding swaps between the normal and the sneak chain.
			if (combo.holding && !hasThrownAxe(player) && !combo.heavyCommitted) {
				boolean inSneak = combo.stage >= SNEAK_STAGE_1 && combo.stage <= CROUCH_R_THROW_HIGH;
				boolean inNormal = combo.stage >= 1 && combo.stage <= DOUBLE_SPIN_STAGE;
				if (player.m_6047_() && inNormal) {
					combo.sweepTicks = 0;
					combo.orbitThrowTick = 0;
					combo.dashSlashTick = 0;
					combo.throwTick = 0;
					combo.chopTick = 0;
					combo.sneakChainDone = false;
					attack(player, player.m_21205_(), SNEAK_STAGE_1);
					continue;
				}
				if (!player.m_6047_() && inSneak) {
					combo.sweepTicks = 0;
					combo.orbitThrowTick = 0;
					combo.sneakChainDone = false;
					attack(player, player.m_21205_(), 1);
					continue;
				}
			}
			// The window closing is synced once, when it runs out.
			if (combo.iceDeriveUntilTick > 0 && player.f_19797_ >= combo.iceDeriveUntilTick) {
				combo.iceDeriveUntilTick = 0;
				sendFrostSync(player, combo);
			}
			// Frost drains one point per tick once FROST_DECAY_DELAY_TICKS have passed since the
			// last damage dealt.
			if (combo.frostValue > 0 && player.f_19797_ - combo.lastDamageTick >= FROST_DECAY_DELAY_TICKS) {
				combo.frostValue = Math.max(0, combo.frostValue - FROST_DECAY_PER_TICK);
				sendFrostSync(player, combo);
			}
			// Everything below runs only after the current animation and its recovery have ended.
			if (player.f_19797_ < combo.animEndTick) {
				continue;
			}
			// The low throw's axe has come back: switch to the recovery stage and schedule the
			// high throw. Example: recovery until tick 104, low throw at 100 and a 6-tick minimum
			// give the high throw at tick 106.
			if (combo.stage == CROUCH_R_THROW_LOW && !hasThrownAxe(player)) {
				combo.stage = CROUCH_R_RECOVER;
				combo.animEndTick = Math.max(combo.animEndTick, player.f_19797_ + animTicks(player, CROUCH_R_RECOVERY_SECONDS));
				combo.crouchHighThrowTick = Math.max(combo.animEndTick,
						combo.crouchThrowTick + crouchThrowMinNextTicks());
			}
			if (hasThrownAxe(player)) {
				LeviathanAxeThrowEntity outAxe = THROWN_IN_FLIGHT.get(player.m_20148_());
				boolean landedStuck = outAxe != null && outAxe.isLandedStuck();
				// With the axe out, holding the left button loops the bare-hand chain 20, 21, 22,
				// 20.
				if (combo.stage >= EMPTY_STAGE_1 && combo.stage <= EMPTY_STAGE_3) {
					if (combo.holding) {
						int next = combo.stage >= EMPTY_STAGE_3 ? EMPTY_STAGE_1 : combo.stage + 1;
						attack(player, player.m_21205_(), next);
					}
					continue;
				}
				// Holding left while standing normally with a flying axe recalls it, and
				// bareComboPending makes the first tick without an axe start stage 20.
				if (combo.holding && !player.m_6047_() && !player.m_20142_() && !landedStuck && !combo.airRecallPending
						&& !combo.bareComboPending) {
					combo.bareComboPending = true;
					recallThrownAxe(player);
				}
				continue;
			}
			if (combo.bareComboPending) {
				combo.bareComboPending = false;
				if (combo.holding && !player.m_6047_() && !player.m_20142_()) {
					attack(player, player.m_21205_(), EMPTY_STAGE_1);
				}
				continue;
			}
			// A left click on a stuck axe (triggerAttack) ends here: once the axe is back, a
			// sprint chop runs with the air-recall damage ratio and frost gain.
			if (combo.airRecallPending && !hasThrownAxe(player)) {
				combo.airRecallPending = false;
				attack(player, player.m_21205_(), SPRINT_CHOP_STAGE);
				combo.airRecallChop = true;
				continue;
			}
			// No chaining while both buttons are held, after a gesture cancel, during the beam or
			// under the frost buff.
			if (combo.holding && combo.holdingRight || combo.gestureChainBreak || combo.beamActive
					|| isFrostBuffActive(player)) {
				continue;
			}
			if (isRightStage(combo.stage)) {
				if (combo.holdingRight && !player.m_6047_()) {
					// The right chain loops 5, 6, 7, 5 while the right button stays held and
					// m_6047_ is false.
					int next = combo.stage >= RIGHT_LAST_STAGE ? RIGHT_FIRST_STAGE : combo.stage + 1;
					attack(player, player.m_21205_(), next);
				}
				continue;
			}
			if (player.m_6047_()) {
				if (combo.stage >= CROUCH_R_STAGE_1 && combo.stage <= CROUCH_R_THROW_HIGH) {
					// Letting go of the right button while holding left moves from the
					// crouched-right sequence into the sneak chain.
					if (!combo.holdingRight && !hasThrownAxe(player)) {
						if (combo.holding) {
							combo.sneakChainDone = false;
							attack(player, player.m_21205_(), SNEAK_STAGE_1);
						}
						continue;
					}
					if (combo.stage == CROUCH_R_STAGE_1) {
						spawnCrouchThrow(player);
						combo.stage = CROUCH_R_THROW_LOW;
						// The gate is set to now; on the next tick with the axe back, the stage-16
						// branch above moves to recovery.
						combo.animEndTick = player.f_19797_;
						continue;
					}
					if (combo.stage == CROUCH_R_THROW_LOW) {
						combo.stage = CROUCH_R_RECOVER;
						combo.animEndTick = Math.max(combo.animEndTick, player.f_19797_ + animTicks(player, CROUCH_R_RECOVERY_SECONDS));
						combo.crouchHighThrowTick = Math.max(combo.animEndTick,
								combo.crouchThrowTick + crouchThrowMinNextTicks());
						continue;
					}
					// Waits during recovery and until the minimum gap since the last crouched
					// throw has passed, then starts the crouched swing again.
					if (combo.stage == CROUCH_R_RECOVER || player.f_19797_ - combo.crouchThrowTick < crouchThrowMinNextTicks()) {
						continue;
					}
					attack(player, player.m_21205_(), CROUCH_R_STAGE_1);
					continue;
				}
				if (!combo.holding) {
					continue;
				}
				if (combo.stage >= CROUCH_R_STAGE_1 && combo.stage <= CROUCH_R_THROW_HIGH) {
					combo.sneakChainDone = false;
					attack(player, player.m_21205_(), SNEAK_STAGE_1);
					continue;
				}
				if (combo.stage >= SNEAK_STAGE_1 && combo.stage <= SNEAK_STAGE_4) {
					// A sneak stage with an orbit axe chains only once the orbit axe has been
					// released; stage 11 throws none and goes straight to 12.
					if (combo.sneakChainDone) {
						int next = combo.stage >= SNEAK_STAGE_4 ? SNEAK_STAGE_1 : combo.stage + 1;
						combo.sneakChainDone = false;
						attack(player, player.m_21205_(), next);
						continue;
					}
					if (combo.stage == SNEAK_STAGE_1) {
						combo.sneakChainDone = false;
						attack(player, player.m_21205_(), SNEAK_STAGE_2);
					}
					continue;
				}
				// While crouched inside the ice-derive window, holding left does not start the
				// sneak chain.
				if (player.f_19797_ < combo.iceDeriveUntilTick) {
					continue;
				}
				attack(player, player.m_21205_(), SNEAK_STAGE_1);
				continue;
			}
			// An ice-empowered spin never chains into another left stage.
			if (combo.stage == DOUBLE_SPIN_STAGE && combo.empoweredSpin) {
				continue;
			}
			if (combo.stage >= EMPTY_STAGE_1 && combo.stage <= EMPTY_STAGE_3) {
				if (combo.holding) {
					int next = combo.stage >= EMPTY_STAGE_3 ? EMPTY_STAGE_1 : combo.stage + 1;
					attack(player, player.m_21205_(), next);
				}
				continue;
			}
			if (combo.holding && !player.m_6047_()) {
				// The left chain loops 1 to 4; after any stage numbered 4 or higher (dash, chop,
				// spin and so on) it starts again at 1.
				int next = combo.stage >= STAGES ? 1 : Math.max(1, combo.stage + 1);
				attack(player, player.m_21205_(), next);
			}
		}
	}

	/** Starts the swing of {@code stage}: timing, sweep state, sound and client animation. */
	private static void attack(ServerPlayer player, ItemStack stack, int stage) {
		Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo());
		// At most one new swing every 2 ticks; a call inside that time is silently dropped.
		if (player.f_19797_ - combo.lastAttackStartTick < 2) {
			return;
		}
		combo.lastAttackStartTick = player.f_19797_;
		int ticks = Math.max(1, Math.round(stageSeconds(player, stage) * 20.0F));
		combo.stage = stage;
		combo.empoweredSpin = false;
		combo.iceDeriveChop = false;
		combo.airRecallChop = false;
		combo.geyserSpawned = false;
		// The gate covers the swing plus its recovery gap, both scaled by attack speed.
		combo.animEndTick = player.f_19797_ + ticks + stageGapTicks(player, stage);
		// Slash 3 opens a fresh derived-chop window; a derived chop extends it from its own end,
		// and every other stage closes it.
		if (stage == 3) {
			combo.derivedChops = 0;
			combo.derivedChopUntilTick = combo.animEndTick + DERIVED_CHOP_WINDOW_TICKS;
		} else if (stage == SPRINT_CHOP_STAGE) {
			if (combo.pendingChopStep > 0) {
				combo.derivedChopUntilTick = combo.animEndTick + DERIVED_CHOP_WINDOW_TICKS;
			} else {
				combo.derivedChops = 0;
				combo.derivedChopUntilTick = 0;
			}
		} else {
			combo.derivedChops = 0;
			combo.derivedChopUntilTick = 0;
		}
		combo.chopIceStep = stage == SPRINT_CHOP_STAGE ? combo.pendingChopStep : 0;
		combo.pendingChopStep = 0;
		combo.sweepStartTick = player.f_19797_;
		combo.sweepTicks = ticks;
		combo.sweepRadius = sweepRadius(stage);
		combo.sweepMirrored = mirrored(stage);
		combo.sweepTilt = stageTilt(stage);
		combo.sweepHit.clear();
		combo.frostFullPaid = false;
		combo.qiSpawned = false;
		combo.sweepHold = 0;
		combo.sweepHoldElapsed = 0;
		combo.sweepHoldEndTick = 0;
		combo.impactDone = false;
		// Heavy stages commit the player until advanceSweep finishes the sweep.
		combo.heavyCommitted = isHeavyStage(stage);
		combo.orbitThrowTick = 0;
		combo.crouchHighThrowTick = 0;
		if (stage >= SNEAK_STAGE_2 && stage <= SNEAK_STAGE_4) {
			// Sneak stages 2-4 release the orbit axe on the last tick of the swing.
			combo.orbitThrowTick = combo.sweepStartTick + combo.sweepTicks - 1;
		}
		combo.iceSpawned = false;
		// Maps the stage to a sound tier. Example: stage 6 gives chainIndex 2, so SWORD_SOUND
		// plays at pitch 0.95 + 2 * 0.06 = 1.07.
		int index = stage == DOUBLE_SPIN_STAGE ? 3
				: stage == DASH_STAGE ? 4
				: stage == SNEAK_STAGE_1 || stage == SNEAK_STAGE_3 || stage == CROUCH_R_STAGE_1 ? 1
				: stage == SNEAK_STAGE_2 ? 2
				: stage == SNEAK_STAGE_4 ? 3
				: stage == SPRINT_CHOP_STAGE ? 3
				: chainIndex(stage);
		SoundEvent sound = switch (index) {
			case 3 -> toastsweapons.MEATY_SLASH_SOUND.get();
			case 4 -> toastsweapons.SWIFT_SLICE_SOUND.get();
			default -> toastsweapons.SWORD_SOUND.get();
		};
		float pitch = 0.95F + index * 0.06F;
		player.m_284548_().m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS,
				SOUND_VOLUME, pitch
		);
		// Tells the client the stage, the swing ticks and the ticks until the recovery ends.
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanSlashPacket(stage, ticks, ticks + stageGapTicks(player, stage))
		);
	}

	public static float sweepEase(float p) {
		// Input is clamped to 0..1. Example: 0.5 gives 0.5^4 = 0.0625, so the blade covers most of
		// its arc late in the swing.
		float t = Math.max(0.0F, Math.min(1.0F, p));
		return (float) Math.pow(t, SWEEP_EASE_POWER);
	}

	/** Ease-in exponent of the blade's progress for the stage. */
	private static float sweepPower(int stage) {
		// A higher power holds the blade back longer: the chop uses 5.5, the heavy stages 4, and
		// the sneak and crouched swings 3.
		if (stage == SPRINT_CHOP_STAGE) {
			return 5.5F;
		}
		if (stage == 4 || stage == DASH_STAGE || stage == DOUBLE_SPIN_STAGE) {
			return 4.0F;
		}
		if (isRightStage(stage)) {
			// Only the right finisher (strike 3) uses the steep curve; strikes 1 and 2 use 2.5.
			return chainIndex(stage) >= 3 ? 4.0F : 2.5F;
		}
		if (stage >= SNEAK_STAGE_1 && stage <= CROUCH_R_STAGE_1) {
			return 3.0F;
		}
		return 2.5F;
	}

	public static float sweepEase(float p, int stage) {
		float t = Math.max(0.0F, Math.min(1.0F, p));
		// The two pieces meet at 0.5 when t = 0.5. Example: t = 0.75 gives 0.5 + 0.5 * 0.5^8 ≈
		// 0.502, so almost the whole second half comes at the very end.
		if (stage == ICE_DERIVE_STAGE) {
			// Slow wind-up over the first half, then a sharp strike.
			if (t <= 0.5F) {
				return 0.5F * (float) Math.pow(t / 0.5F, 3.0);
			}
			return 0.5F + 0.5F * (float) Math.pow((t - 0.5F) / 0.5F, 8.0);
		}
		return (float) Math.pow(t, sweepPower(stage));
	}

	private static final float[] LEFT_RECOVERY_SECONDS = {0.2F, 0.2F, 0.2F, 0.6F};

	private static int leftRecoveryTicks(int stage) {
		// Stage is clamped to 1..4. Example: stage 1 gives 4 ticks and stage 4 gives 12, before
		// attack-speed scaling.
		int i = Math.max(0, Math.min(LEFT_RECOVERY_SECONDS.length - 1, stage - 1));
		return Math.max(0, Math.round(LEFT_RECOVERY_SECONDS[i] * 20.0F));
	}

	private static final float[] RIGHT_RECOVERY_SECONDS = {0.2F, 0.3F, 0.4F};
	private static final float DASH_RECOVERY_SECONDS = 0.5F;

	private static int rightRecoveryTicks(int index) {
		// Example: right strikes 1, 2 and 3 give 4, 6 and 8 ticks before scaling.
		int i = Math.max(0, Math.min(RIGHT_RECOVERY_SECONDS.length - 1, index - 1));
		return Math.max(0, Math.round(RIGHT_RECOVERY_SECONDS[i] * 20.0F));
	}

	/** Ice spike range offset per derived chop step. */
	private static final double[] DERIVED_CHOP_RANGE_OFFSET = {-1.0, 0.0, 1.0};
	/**
	 * Three derived chops at most per chain, one per range offset.
	 */
	public static final int DERIVED_CHOP_MAX_STEPS = LeviathanAxeItem.DERIVED_CHOP_RANGE_OFFSET.length;
	/**
	 * A right click must arrive within 30 ticks after the current chop or slash 3 ends to derive
	 * the next chop.
	 */
	private static final int DERIVED_CHOP_WINDOW_TICKS = 30;
	private static final float CHOP_RECOVERY_SECONDS = 0.5F;

	/** Recovery ticks after the swing of {@code stage}, scaled by attack speed. */
	private static int stageGapTicks(Player player, int stage) {
		int gap;
		// The order matters: SNEAK_STAGE_3 and CROUCH_R_STAGE_1 are tested before the general
		// sneak range, so they get the shorter 0.2 s recovery.
		if (stage == DOUBLE_SPIN_STAGE) {
			gap = Math.round(DOUBLE_SPIN_RECOVERY_SECONDS * 20.0F);
		} else if (stage == ICE_DERIVE_STAGE) {
			gap = Math.round(ICE_DERIVE_RECOVERY_SECONDS * 20.0F);
		} else if (stage >= EMPTY_STAGE_1 && stage <= EMPTY_STAGE_3) {
			gap = Math.round(EMPTY_RECOVERY_SECONDS * 20.0F);
		} else if (stage == SNEAK_STAGE_3 || stage == CROUCH_R_STAGE_1) {
			gap = Math.round(SNEAK_STAGE3_RECOVERY_SECONDS * 20.0F);
		} else if (stage >= SNEAK_STAGE_1 && stage <= SNEAK_STAGE_4) {
			gap = Math.round(SNEAK_RECOVERY_SECONDS * 20.0F);
		} else if (stage == SPRINT_CHOP_STAGE) {
			gap = Math.round(CHOP_RECOVERY_SECONDS * 20.0F);
		} else if (stage == DASH_STAGE) {
			gap = Math.round(DASH_RECOVERY_SECONDS * 20.0F);
		} else if (isRightStage(stage)) {
			gap = rightRecoveryTicks(chainIndex(stage));
		} else {
			gap = leftRecoveryTicks(stage);
		}
		// Example: a 4-tick gap at scale 2 becomes 2 ticks; at scale 0.5 it becomes 8.
		return Math.max(0, Math.round(gap / animSpeedScale(player)));
	}

	/**
	 * Moves the blade one tick along its arc and hits every target between the previous and the current
	 * blade angle; also triggers the chop's ice spikes, the ice strike's geyser and the qi wave.
	 */
	private static void advanceSweep(ServerPlayer player, Combo combo) {
		if (combo.sweepTicks <= 0) {
			return;
		}
		// Elapsed swing time excludes ticks spent in impact holds; while a hold is running, the
		// blade stays at the elapsed value saved when the hold began.
		int elapsed = player.f_19797_ - combo.sweepStartTick - combo.sweepHold;
		if (combo.sweepHoldEndTick > player.f_19797_) {
			elapsed = combo.sweepHoldElapsed;
		}
		if (elapsed < 0) {
			return;
		}
		// Strictly greater: the tick where elapsed equals sweepTicks is still evaluated at
		// progress 1, and the sweep ends on the tick after.
		if (elapsed > combo.sweepTicks) {
			combo.sweepTicks = 0;
			combo.heavyCommitted = false;
			return;
		}
		double spanDeg = sweepSpan(combo.stage);
		double startDeg = sweepStartOffset(combo.stage);
		// Together theta and prev bound the arc the blade crossed this tick, so a fast blade does
		// not jump over targets between ticks.
		double thetaDeg = startDeg + spanDeg * sweepEase((float) ((double) elapsed / combo.sweepTicks), combo.stage);
		double prevDeg = startDeg
				+ spanDeg * sweepEase(Math.max(0.0F, (float) (elapsed - 1) / combo.sweepTicks), combo.stage);
		// Sweep plane basis: e1/e2 span the plane, n is its normal.
		double yawRad = Math.toRadians(player.m_146908_());
		Vec3 axisX = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad));
		Vec3 e2 = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
		double tilt = Math.toRadians(combo.sweepTilt);
		double tc = Math.cos(tilt), ts = Math.sin(tilt);
		// e1 is the horizontal side axis tilted by sweepTilt and flipped for mirrored stages; n is
		// perpendicular to e1 and e2, so distance along n measures how far a target is from the
		// swing plane.
		Vec3 e1 = axisX.m_82490_(combo.sweepMirrored ? -tc : tc).m_82520_(0, ts, 0).m_82541_();
		Vec3 n = axisX.m_82490_(ts).m_82520_(0, combo.sweepMirrored ? tc : -tc, 0).m_82541_();
		double pitchRad = Math.toRadians(player.m_146909_());
		// The rotation is skipped at zero pitch to avoid needless work.
		if (Math.abs(pitchRad) > 1.0e-6) {
			e1 = rotateAbout(e1, axisX, pitchRad);
			e2 = rotateAbout(e2, axisX, pitchRad);
			n = rotateAbout(n, axisX, pitchRad);
		}
		double tanRad = Math.toRadians(thetaDeg);
		// Derivative direction of cos(theta)e1 + sin(theta)e2, i.e. the way the blade is moving;
		// impactFeedback uses it for knockback and particles.
		Vec3 bladeLateral = e1.m_82490_(-Math.sin(tanRad)).m_82549_(e2.m_82490_(Math.cos(tanRad))).m_82541_();
		Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
		// Candidates come from a box around the player inflated by the radius plus 1, excluding
		// the player, dead entities and any for which m_7307_ is true.
		for (LivingEntity target : player.m_284548_().m_6443_(
				LivingEntity.class, player.m_20191_().m_82400_(combo.sweepRadius + 1.0),
				e -> e != player && e.m_6084_() && !player.m_7307_(e)
		)) {
			if (combo.sweepHit.contains(target.m_20148_())) {
				continue;
			}
			Vec3 to = target.m_20191_().m_82399_().m_82546_(center);
			// Half the target's width plus 0.5 of slack widens both the plane and the angle tests
			// for large targets.
			double halfSize = target.m_20205_() * 0.5 + 0.5;
			if (Math.abs(to.m_82526_(n)) > SWEEP_PLANE_THICKNESS + halfSize) {
				continue;
			}
			double inPlane = Math.hypot(to.m_82526_(e1), to.m_82526_(e2));
			if (inPlane > combo.sweepRadius + 1.0) {
				continue;
			}
			// Targets almost on the rotation axis are hit outright, because their angle from atan2
			// would be meaningless.
			if (inPlane < 0.1) {
				hitTarget(player, combo, target, bladeLateral);
				continue;
			}
			double phi = Math.toDegrees(Math.atan2(to.m_82526_(e2), to.m_82526_(e1)));
			// Moves phi to within 180 degrees of prevDeg, so the range test works on arcs that
			// wrap past 180 or run backwards like the ice strike.
			while (phi < prevDeg - 180.0) {
				phi += 360.0;
			}
			while (phi > prevDeg + 180.0) {
				phi -= 360.0;
			}
			// Example: a target 0.8 wide (halfSize 0.9) at 4 blocks widens the hit arc by 8 +
			// atan(0.9 / 4) ≈ 20.7 degrees on each side.
			double angleWidth = BLADE_ANGLE_HALF_WIDTH + Math.toDegrees(Math.atan2(halfSize, inPlane));
			double arcLo = Math.min(prevDeg, thetaDeg);
			double arcHi = Math.max(prevDeg, thetaDeg);
			if (phi >= arcLo - angleWidth && phi <= arcHi + angleWidth) {
				hitTarget(player, combo, target, bladeLateral);
			}
		}
		// The chop raises its spikes at the player once the blade points down (bladeDir.f_82480_
		// at most 0.001) and a ray from the center to just past the blade tip meets a block. A
		// chop that already hit a target has raised them there instead.
		if (combo.stage == SPRINT_CHOP_STAGE && !combo.iceSpawned) {
			double bladeRad = Math.toRadians(thetaDeg);
			Vec3 bladeDir = e1.m_82490_(Math.cos(bladeRad)).m_82549_(e2.m_82490_(Math.sin(bladeRad))).m_82541_();
			if (bladeDir.f_82480_ <= 0.001) {
				Vec3 tip = center.m_82549_(bladeDir.m_82490_(combo.sweepRadius + 0.5));
				BlockHitResult hit = player.m_284548_().m_45547_(
						new ClipContext(center, tip, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
				);
				if (hit.m_6662_() != HitResult.Type.MISS) {
					combo.iceSpawned = true;
					spawnIceSpikes(player, combo.chopIceStep);
				}
			}
		}
		if (combo.stage == ICE_DERIVE_STAGE && !combo.geyserSpawned) {
			double bladeRad = Math.toRadians(thetaDeg);
			Vec3 bladeDir = e1.m_82490_(Math.cos(bladeRad)).m_82549_(e2.m_82490_(Math.sin(bladeRad))).m_82541_();
			// The geyser appears once, when the blade is angled well downward and has moved to the
			// e2 side of the plane.
			if (bladeDir.f_82480_ <= -0.35 && bladeDir.m_82526_(e2) > 0.0) {
				combo.geyserSpawned = true;
				spawnFrostGeyser(player);
			}
		}
		// The qi wave leaves when the blade crosses 90 degrees.
		if (!combo.qiSpawned && (prevDeg - 90.0) * (thetaDeg - 90.0) <= 0.0
				&& (combo.stage == 4 || isFrostBuffActive(player))) {
			combo.qiSpawned = true;
			double rad = Math.toRadians(thetaDeg);
			Vec3 radial = e1.m_82490_(Math.cos(rad)).m_82549_(e2.m_82490_(Math.sin(rad))).m_82541_();
			Vec3 lateral = e1.m_82490_(-Math.sin(rad)).m_82549_(e2.m_82490_(Math.cos(rad))).m_82541_();
			spawnQi(player, player.m_21205_(), radial, lateral);
		}
	}

	/**
	 * Mob to absolute level time at which its freeze ends; dead or removed mobs are dropped in
	 * tickFrozenTargets.
	 */
	private static final Map<Mob, Long> FROZEN_TARGETS = new HashMap<>();
	public static final int SPIN_COOLDOWN_TICKS = 5;

	public static void applyFrostFreeze(LivingEntity target, int ticks) {
		// Only Mob instances can be frozen; players and other living entities are ignored.
		if (target instanceof Mob mob) {
			freezeTarget(mob, ticks);
		}
	}

	/** Keeps only the nearest of the player's axes in the level and registers it as the thrown axe. */
	public static void reRegisterStuckAxes(ServerPlayer player) {
		// An inflation of 1e6 blocks covers practically the whole level, so all of this player's
		// axes are found.
		List<LeviathanAxeThrowEntity> axes = player.m_284548_().m_6443_(
				LeviathanAxeThrowEntity.class,
				new AABB(player.m_20182_(), player.m_20182_()).m_82400_(1.0e6),
				axe -> player.m_20148_().equals(axe.getThrowerUUID())
		);
		if (axes.isEmpty()) {
			return;
		}
		LeviathanAxeThrowEntity best = axes.get(0);
		for (LeviathanAxeThrowEntity axe : axes) {
			if (axe.m_20280_(player) < best.m_20280_(player)) {
				best = axe;
			}
		}
		// Every axe except the nearest has m_146870_ called on it, so only one axe stays tracked
		// for the player.
		for (LeviathanAxeThrowEntity axe : axes) {
			if (axe != best) {
				axe.m_146870_();
			}
		}
		best.refreshOwnerId(player);
		THROWN_IN_FLIGHT.put(player.m_20148_(), best);
	}

	/** Raises a frost geyser ahead of the player. */
	private static void spawnFrostGeyser(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		Vec3 look = horizontalLook(player);
		// Placed 2.5 blocks ahead along the horizontal facing, at foot height.
		Vec3 point = player.m_20182_().m_82549_(look.m_82490_(2.5));
		level.m_7967_(new LeviathanFrostGeyserEntity(
				level, point.f_82479_, point.f_82480_, point.f_82481_));
		level.m_7967_(new LeviathanFrostRingEntity(
				level, point.f_82479_, point.f_82480_, point.f_82481_));
		// Eight particle layers from 0.5 to 4.0 blocks, thinning with height: 11 particles at 0.5
		// and 4 at 4.0.
		for (double h = 0.5; h <= 4.0; h += 0.5) {
			float fade = (float) (1.0 - h / 5.0);
			level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_ + h, point.f_82481_, (int) (10.0F * fade) + 2, 0.35, 0.2, 0.35, 0.02);
		}
		level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_ + 0.3, point.f_82481_, 26, 1.6, 0.2, 1.6, 0.04);
		level.m_8767_(toastsweapons.LEVIATHAN_SHARD.get(), point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, 30, 1.2, 0.6, 1.2, 0.25);
		level.m_6263_(null, point.f_82479_, point.f_82480_, point.m_7094_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 1.0F, 0.7F);
		level.m_6263_(null, point.f_82479_, point.f_82480_, point.m_7094_(), toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.60F);
	}

	private static void hitTarget(
			ServerPlayer player, Combo combo, LivingEntity target,
			Vec3 bladeLateral
	) {
		// Recorded before anything else, so no later check in the same sweep can hit this target
		// twice.
		combo.sweepHit.add(target.m_20148_());
		target.f_19802_ = 0;
		float damage = sweepDamage(
				player, player.m_21205_(), combo.stage, combo.chopIceStep
		);
		// Rescales the spin damage to the ice-derive ratio. Example: spin ratio 1.2 and ice ratio
		// 2.0 give weapon damage times 2.0.
		if (combo.stage == DOUBLE_SPIN_STAGE && combo.iceDeriveChop) {
			damage *= (float) (ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_DERIVE_DAMAGE_RATIO.get()
					/ ToastsWeaponsConfig.LEVIATHAN_AXE_SPIN_DAMAGE_RATIO.get());
		}
		// The air-recall chop swaps the chop ratio for the air-recall ratio the same way.
		if (combo.airRecallChop && combo.stage == SPRINT_CHOP_STAGE) {
			damage *= (float) (ToastsWeaponsConfig.LEVIATHAN_AXE_AIR_RECALL_DAMAGE_RATIO.get()
					/ ToastsWeaponsConfig.LEVIATHAN_AXE_CHOP_DAMAGE_RATIO.get());
		}
		// A chop that hits a target spawns its ice spikes at the target.
		if (combo.stage == SPRINT_CHOP_STAGE && !combo.iceSpawned) {
			combo.iceSpawned = true;
			Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
			spawnIceSpikesAt(player, target.m_20182_(), yawOf(away), combo.chopIceStep);
		}
		target.m_6469_(player.m_269291_().m_269075_(player), damage);
		// Dealing damage restarts the frost decay delay.
		combo.lastDamageTick = player.f_19797_;
		impactFeedback(player, combo, target, bladeLateral);
		// Ice-empowered hits freeze mobs for the configured ticks and give no frost.
		boolean iceEmpowered = (combo.stage == DOUBLE_SPIN_STAGE && combo.iceDeriveChop)
				|| combo.stage == ICE_DERIVE_STAGE;
		if (iceEmpowered && target instanceof Mob mob) {
			freezeTarget(
					mob, ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_DERIVE_FREEZE_TICKS.get()
			);
		}
		// Ice-derived attacks gain no frost.
		if (iceEmpowered) {
			return;
		}
		int gain = frostGain(combo.stage);
		if (combo.airRecallChop && combo.stage == SPRINT_CHOP_STAGE) {
			// The air-recall chop gives a fixed 4 frost instead of the chop's usual 3.
			gain = 4;
		}
		// Only the first target of a swing pays full frost; further targets give half.
		if (combo.frostFullPaid) {
			// Example: a base gain of 3 pays 3 for the first target and (3 + 1) / 2 = 2 for each
			// later one.
			gain = (gain + 1) / 2;
		} else {
			combo.frostFullPaid = true;
		}
		addFrost(player, combo, gain);
	}

	/**
	 * Tables indexed by impactTier, 0 (light) to 3 (ice-empowered spin): stall ticks, shake
	 * strength and duration, FOV kick, knockback, lunge, sound volume and pitch, and shard count.
	 */
	private static final int[] IMPACT_STALL = {2, 3, 5, 6};
	private static final float[] IMPACT_SHAKE = {0.6F, 1.3F, 2.4F, 2.9F};
	private static final int[] IMPACT_SHAKE_TICKS = {3, 5, 7, 8};
	private static final float[] IMPACT_FOV = {0.0F, 1.2F, 2.2F, 2.6F};
	private static final float[] IMPACT_KNOCKBACK = {0.25F, 0.85F, 1.2F, 1.5F};
	private static final float[] IMPACT_LUNGE = {0.42F, 0.62F, 0.85F, 1.0F};
	private static final float[] IMPACT_VOLUME = {0.55F, 0.72F, 0.9F, 1.0F};
	private static final float[] IMPACT_PITCH = {1.35F, 1.15F, 0.95F, 0.88F};
	private static final int[] IMPACT_SHARDS = {6, 14, 26, 34};

	/** One impact arrest: the target is held still until {@code endTick}, then knocked back. */
	private static final class ImpactStop {
		int endTick;
		float knockback;
		/** Horizontal knockback direction. */
		double dirX;
		double dirZ;
		boolean slam;
		/**
		 * True once this stop has added the speed modifier, so tickImpactFrozen knows to remove
		 * it.
		 */
		boolean speedLocked;
	}

	/**
	 * Entity to its current stop; a new hit replaces the old stop, keeping only its speedLocked
	 * flag.
	 */
	private static final Map<LivingEntity, ImpactStop> IMPACT_FROZEN = new HashMap<>();
	/**
	 * Fixed identity so the speed modifier can be found and removed again by UUID.
	 */
	private static final UUID IMPACT_SPEED_UUID = UUID.fromString("2f9a7c41-8d63-4b1e-9c05-7a1e6b3d4f58");
	/**
	 * Seven circles, matching SPIN_CIRCLE_TICKS and the LOCK_PITCH entries 0..6 used for each
	 * circle's sound.
	 */
	public static final int FROST_SPIN_CIRCLES = 7;
	public static final int FROST_SPIN_CIRCLE_TICKS = 4;

	/** Per-stage impact tier (0 = light .. 3 = ice-empowered spin). */
	private static int impactTier(int stage, boolean empoweredChop) {
		// Only the ice-empowered spin reaches tier 3; the chop and ice strike are tier 2.
		if (stage == DOUBLE_SPIN_STAGE && empoweredChop) {
			return 3;
		}
		if (stage == ICE_DERIVE_STAGE || stage == SPRINT_CHOP_STAGE) {
			return 2;
		}
		if (stage == 4 || stage == DASH_STAGE || stage == DOUBLE_SPIN_STAGE) {
			return 1;
		}
		if (isRightStage(stage)) {
			return chainIndex(stage) >= 3 ? 1 : 0;
		}
		if ((stage >= SNEAK_STAGE_1 && stage <= SNEAK_STAGE_4) || stage == CROUCH_R_STAGE_1) {
			return 1;
		}
		return 0;
	}

	public static boolean isHeavyStage(int stage) {
		// These stages cannot be cancelled by dash, throw, chop, crouch swapping or frost gestures
		// until their sweep ends.
		return stage == 4 || stage == SPRINT_CHOP_STAGE || stage == DOUBLE_SPIN_STAGE
				|| stage == ICE_DERIVE_STAGE;
	}

	private static boolean isSlamStage(int stage) {
		return stage == SPRINT_CHOP_STAGE;
	}

	/** Forward lunge impulse of a stage's swing, by impact tier. */
	public static float lungeImpulse(int stage) {
		// Unknown stages, including 0, give no lunge. Example: stage 4 is tier 1, giving 0.62.
		return !isKnownStage(stage) ? 0.0F : IMPACT_LUNGE[impactTier(stage, false)];
	}

	/** Knockback multiplier from 1.0 at no frost up to 1.9 at full frost. */
	public static float frostKnockbackScale(int frost) {
		// Frost is clamped to 0..100. Example: 50 frost gives 1.0 + 0.9 * 0.5 = 1.45.
		return 1.0F + 0.9F * Math.min(1.0F, Math.max(0, frost) / (float) FROST_MAX);
	}

	private static float yawOf(Vec3 dir) {
		double len = Math.hypot(dir.f_82479_, dir.f_82481_);
		if (len < 1.0e-6) {
			return 0.0F;
		}
		// Same convention as horizontalLook's (-sin, cos): direction (0, 0, 1) gives 0 degrees and
		// (-1, 0, 0) gives 90.
		return (float) Math.toDegrees(Math.atan2(-dir.f_82479_ / len, dir.f_82481_ / len));
	}

	/** Hit stop, knockback, sound, particles, camera shake and blade hold for a landed hit. */
	private static void impactFeedback(
			ServerPlayer player, Combo combo, LivingEntity target, Vec3 bladeLateral
	) {
		int tier = impactTier(combo.stage, combo.iceDeriveChop);
		boolean slam = isSlamStage(combo.stage);
		// Example: a tier-1 hit at 50 frost gives 0.85 * 1.45 ≈ 1.23; the chop halves its
		// knockback because it also drives the target down.
		float kb = IMPACT_KNOCKBACK[tier] * frostKnockbackScale(combo.frostValue);
		if (combo.stage == DOUBLE_SPIN_STAGE) {
			kb = Math.max(kb, DOUBLE_SPIN_KNOCKBACK);
		}
		if (slam) {
			kb *= 0.5F;
		}
		// Knock back along the blade; fall back to away-from-player when the blade moves mostly vertically.
		double dx = bladeLateral.f_82479_;
		double dz = bladeLateral.f_82481_;
		double len = Math.hypot(dx, dz);
		if (len < 0.35) {
			dx = target.m_20185_() - player.m_20185_();
			dz = target.m_20189_() - player.m_20189_();
			len = Math.hypot(dx, dz);
		}
		if (len > 1.0e-4) {
			dx /= len;
			dz /= len;
		} else {
			dx = dz = 0.0;
		}
		// Every hit target gets its own stop; the sound, particles, shake and blade hold below
		// happen only on the swing's first hit.
		beginImpactStop(
				target, IMPACT_STALL[tier], kb, dx, dz, slam, true
		);
		if (combo.impactDone) {
			return;
		}
		combo.impactDone = true;
		float frostRatio = combo.frostValue / (float) FROST_MAX;
		Vec3 at = target.m_20191_().m_82399_();
		playImpactSound(player, at, tier, frostRatio);
		spawnImpactParticles(player, at, bladeLateral, tier, player.m_20186_());
		sendImpactShake(player, tier);
		// Hold the blade briefly on the first hit of the swing.
		int elapsedNow = player.f_19797_ - combo.sweepStartTick - combo.sweepHold;
		// The hold is clamped so the blade never stops past its last tick. Example: stall 3,
		// sweepTicks 9, elapsed 7 gives min(3, 1) = 1 tick.
		int hold = Math.max(0, Math.min(IMPACT_STALL[tier], combo.sweepTicks - elapsedNow - 1));
		if (hold > 0) {
			combo.sweepHoldElapsed = elapsedNow;
			combo.sweepHoldEndTick = player.f_19797_ + hold;
			// Every timer tied to the swing's end moves back by the hold, so the orbit release and
			// the derived-chop window stay aligned with the blade.
			combo.sweepHold += hold;
			combo.animEndTick += hold;
			if (combo.orbitThrowTick > 0) {
				combo.orbitThrowTick += hold;
			}
			if (combo.derivedChopUntilTick > 0) {
				combo.derivedChopUntilTick += hold;
			}
			ModNetwork.CHANNEL.send(
					PacketDistributor.PLAYER.with(() -> player),
					new LeviathanImpactPacket(hold)
			);
		}
	}

	private static void beginImpactStop(
			LivingEntity target, int ticks, float knockback, double dirX, double dirZ, boolean slam, boolean speedLock
	) {
		// Motion is zeroed at once, and the target's tick counter measures the stop, at least 1
		// tick long.
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
		ImpactStop stop = new ImpactStop();
		stop.endTick = target.f_19797_ + Math.max(1, ticks);
		stop.knockback = knockback;
		stop.dirX = dirX;
		stop.dirZ = dirZ;
		stop.slam = slam;
		ImpactStop old = IMPACT_FROZEN.get(target);
		// Carries over an active speed lock so the modifier is neither added twice nor left behind
		// when this stop replaces the old one.
		if (old != null) {
			stop.speedLocked = old.speedLocked;
		}
		if (target instanceof Mob mob) {
			mob.m_21573_().m_26573_();
			AttributeInstance attr = mob.m_21051_(Attributes.f_22279_);
			// MULTIPLY_TOTAL with -1.0 multiplies the attribute from f_22279_ by (1 - 1) = 0 while
			// the stop lasts; it is added only if no modifier with this UUID exists yet.
			if (speedLock && !stop.speedLocked && attr != null
					&& attr.m_22111_(IMPACT_SPEED_UUID) == null) {
				attr.m_22118_(new AttributeModifier(
						IMPACT_SPEED_UUID, "leviathan_impact_stop", -1.0,
						AttributeModifier.Operation.MULTIPLY_TOTAL
				));
				stop.speedLocked = true;
			}
		}
		IMPACT_FROZEN.put(target, stop);
	}

	private static void launchTarget(
			LivingEntity target, float strength, double dirX, double dirZ, boolean slam
	) {
		// Zero strength, such as most beam pulses, leaves the target where it is.
		if (strength <= 0.0F) {
			return;
		}
		// A zero direction is passed as (0, 0) to m_147240_ instead of the given components.
		if (Math.hypot(dirX, dirZ) > 1.0e-4) {
			target.m_147240_(strength, dirX, dirZ);
		} else {
			target.m_147240_(strength, 0.0, 0.0);
		}
		if (slam) {
			Vec3 v = target.m_20184_();
			// Slam hits force vertical motion down to at most -0.72.
			target.m_20334_(v.f_82479_, Math.min(v.f_82480_, -0.72), v.f_82481_);
		}
		target.f_19864_ = true;
		// Player targets get their motion sent right away.
		if (target instanceof ServerPlayer serverTarget && target.f_19864_) {
			serverTarget.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(serverTarget));
			serverTarget.f_19864_ = false;
		}
	}

	/** Server tick: holds arrested entities in place until their window ends, then launches them. */
	private static void tickImpactFrozen() {
		if (IMPACT_FROZEN.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<LivingEntity, ImpactStop>> it = IMPACT_FROZEN.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<LivingEntity, ImpactStop> entry = it.next();
			LivingEntity target = entry.getKey();
			ImpactStop stop = entry.getValue();
			// Removed entities are dropped without launch or modifier cleanup.
			if (target.m_213877_()) {
				it.remove();
				continue;
			}
			if (target.f_19797_ < stop.endTick) {
				// Motion is zeroed and, for mobs, m_26573_ is called every tick until the stop
				// ends.
				target.m_20256_(Vec3.f_82478_);
				target.f_19864_ = true;
				if (target instanceof Mob mob) {
					mob.m_21573_().m_26573_();
				}
				continue;
			}

			// The entry is removed before launching, so launchTarget's side effects cannot touch
			// the map during iteration.
			it.remove();
			if (stop.speedLocked && target instanceof Mob mob) {
				AttributeInstance attr = mob.m_21051_(Attributes.f_22279_);
				if (attr != null) {
					attr.m_22120_(IMPACT_SPEED_UUID);
				}
			}
			// Dead targets still lose their speed modifier but get no knockback.
			if (target.m_6084_()) {
				launchTarget(target, stop.knockback, stop.dirX, stop.dirZ, stop.slam);
			}
		}
	}

	/** Layered impact sound; higher frost lowers the pitch. */
	private static void playImpactSound(ServerPlayer player, Vec3 at, int tier, float frostRatio) {
		ServerLevel level = player.m_284548_();
		float vol = IMPACT_VOLUME[tier];
		// Full frost lowers every layer's pitch by 28%, e.g. tier 0 falls from 1.35 to about 0.97.
		float pitch = IMPACT_PITCH[tier] * (1.0F - 0.28F * frostRatio);
		level.m_6263_(
			null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12008_, SoundSource.PLAYERS, vol * 0.6F, pitch * 0.85f
		);
		level.m_6263_(
			null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144242_, SoundSource.PLAYERS, vol * 0.85F, pitch * 1.15F
		);
		level.m_6263_(
			null, at.f_82479_, at.f_82480_, at.f_82481_,
			tier == 0 ? SoundEvents.f_12313_ : SoundEvents.f_12316_,
			SoundSource.PLAYERS, vol * 0.75F, pitch
		);
		if (tier >= 2) {
			level.m_6263_(
				null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, vol * 0.5F, pitch * 0.6F
			);
			level.m_6263_(
				null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, vol * 0.55F, pitch * 1.25F
			);
		}
	}

	private static void spawnImpactParticles(
			ServerPlayer player, Vec3 at, Vec3 bladeLateral, int tier, double groundY
	) {
		ServerLevel level = player.m_284548_();
		// The shard count grows with tier (6 to 34); the shards spread along the blade's motion,
		// and tiers 2 and 3 add a ground ring at the player's feet height.
		int shards = IMPACT_SHARDS[tier];
		level.m_8767_(
			toastsweapons.LEVIATHAN_SHARD.get(), at.f_82479_, at.f_82480_, at.f_82481_, shards,
			bladeLateral.f_82479_ * 0.55, 0.28, bladeLateral.f_82481_ * 0.55, 0.22 + 0.08 * tier
		);
		level.m_8767_(
			ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.15, at.f_82481_, shards, 0.45, 0.4, 0.45, 0.05
		);
		level.m_8767_(
			ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, Math.max(2, shards / 2), 0.35, 0.35, 0.35, 0.15
		);
		if (tier >= 2) {
			level.m_8767_(
				ParticleTypes.f_123796_,
				at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.6, 0.15, 0.6, 0.12
			);
			level.m_8767_(
				ParticleTypes.f_175821_,
				at.f_82479_, groundY + 0.12, at.f_82481_, 36, 1.1, 0.05, 1.1, 0.02
			);
		}
	}

	private static void sendImpactShake(ServerPlayer player, int tier) {
		// With the current table every tier has a positive shake, so the packet is always sent.
		if (IMPACT_SHAKE[tier] <= 0.0F) {
			return;
		}
		ModNetwork.CHANNEL.send(
			PacketDistributor.PLAYER.with(() -> player),
			new CameraShakePacket(
				IMPACT_SHAKE[tier], IMPACT_SHAKE_TICKS[tier], IMPACT_FOV[tier]
			)
		);
	}

	private static int frostGain(int stage) {
		// Frost per first hit: 4 for the spin and dash, 3 for heavy, right, sneak, crouched and
		// the last bare-hand stage, 2 otherwise.
		if (stage == DOUBLE_SPIN_STAGE || stage == DASH_STAGE) {
			return 4;
		}
		if (stage == 4 || stage == SPRINT_CHOP_STAGE || isRightStage(stage)
			|| (stage >= SNEAK_STAGE_1 && stage <= SNEAK_STAGE_4) || stage == CROUCH_R_STAGE_1
			|| stage == EMPTY_STAGE_3) {
			return 3;
		}
		return 2;
	}

	/** Adds frost unless the frost buff or the ice-derive window is active. */
	private static void addFrost(ServerPlayer player, Combo combo, int points) {
		// No frost is gained while the buff or the ice-derive window is running; otherwise the
		// meter is capped at 100 and synced.
		if (player.f_19797_ < combo.frostBuffEndTick) {
			return;
		}
		if (player.f_19797_ < combo.iceDeriveUntilTick) {
			return;
		}
		combo.frostValue = Math.min(FROST_MAX, combo.frostValue + points);
		sendFrostSync(player, combo);
	}

	/** Frost gesture: crouching buys the frost buff, otherwise it opens the ice-derive window. */
	public static void tryFrostGesture(ServerPlayer player, boolean crouching) {
		if (hasThrownAxe(player)) {
			return;
		}
		Combo combo = COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo());
		// Not allowed during a heavy swing or with the axe out.
		if (combo.heavyCommitted) {
			return;
		}
		if (crouching) {
			// Strictly more than the cost is needed. Example: 75 frost buys the buff and leaves
			// 15; exactly 60 is refused.
			if (combo.frostValue <= FROST_GESTURE_BUFF_COST) {
				return;
			}
			combo.frostValue -= FROST_GESTURE_BUFF_COST;
			combo.frostBuffEndTick = player.f_19797_ + FROST_BUFF_TICKS;
			// The cancel also closes any open ice-derive window, so the buff and the window never
			// run together from this path.
			cancelCurrentAction(player, combo);
			sendFrostSync(player, combo);
			player.m_284548_().m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.6F
			);
			player.m_284548_().m_8767_(
				ParticleTypes.f_175821_,
				player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
				40, 0.6, 0.8, 0.6, 0.05
			);
			return;
		}
		// The window cannot be reopened while open, and needs at least 10 frost.
		if (player.f_19797_ < combo.iceDeriveUntilTick) {
			return;
		}
		if (combo.frostValue < FROST_DERIVE_COST) {
			return;
		}
		combo.frostValue -= FROST_DERIVE_COST;
		// Must run before the window is set, because cancelCurrentAction zeroes
		// iceDeriveUntilTick.
		cancelCurrentAction(player, combo);
		combo.iceDeriveUntilTick = player.f_19797_ + ICE_DERIVE_WINDOW_TICKS;
		sendFrostSync(player, combo);
		player.m_284548_().m_6263_(
			null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
			SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.6F
		);
	}

	/**
	 * Clears every swing, schedule, frost ability and lock state, and sets the animation end to
	 * now. gestureChainBreak keeps serverTick from chaining until the left button is released.
	 */
	private static void cancelCurrentAction(ServerPlayer player, Combo combo) {
		combo.sweepTicks = 0;
		combo.orbitThrowTick = 0;
		combo.dashSlashTick = 0;
		combo.throwTick = 0;
		combo.chopTick = 0;
		combo.sneakChainDone = false;
		combo.stage = 0;
		combo.iceDeriveUntilTick = 0;
		combo.chargedThrowTick = 0;
		combo.deriveFireTick = 0;
		combo.beamActive = false;
		combo.spin7Circles = 0;
		combo.lockActive = false;
		combo.lockCount = 0;
		combo.lockMarks.clear();
		// Sends the now-empty marks so the client drops its lock indicators.
		sendLockSync(player, combo);
		combo.leapTick = 0;
		combo.leaping = false;
		combo.pulloutTick = 0;
		combo.leapAirTicks = 0;
		combo.spin7NextTick = 0;
		combo.spin7Index = 0;
		combo.spin7Finisher = false;
		combo.lockNextTick = 0;
		combo.crouchHighThrowTick = 0;
		combo.bareComboPending = false;
		combo.airRecallPending = false;
		combo.pendingChopStep = 0;
		combo.derivedChops = 0;
		combo.derivedChopUntilTick = 0;
		combo.gestureChainBreak = true;
		combo.animEndTick = player.f_19797_;
		ModNetwork.CHANNEL.send(
			PacketDistributor.PLAYER.with(() -> player),
			new LeviathanSlashPacket(0, 1, 0)
		);
	}

	/** Syncs the frost value and the remaining buff and ice-derive ticks to the client. */
	private static void sendFrostSync(ServerPlayer player, Combo combo) {
		// Remaining times go as relative ticks, clamped at 0, not as absolute server ticks.
		ModNetwork.CHANNEL.send(
			PacketDistributor.PLAYER.with(() -> player),
			new LeviathanFrostPacket(
				combo.frostValue,
				Math.max(0, combo.frostBuffEndTick - player.f_19797_),
				Math.max(0, combo.iceDeriveUntilTick - player.f_19797_)
			)
		);
	}

	private static void spawnCrouchThrow(ServerPlayer player) {
		// Launched at 30% of player height with no forward offset, unlike the other throws.
		Vec3 origin = player.m_20182_().m_82520_(0, player.m_20206_() * 0.3, 0);
		float damage = (float) (attackSpeedRatio(
			player
		) * weaponDamage(player, player.m_21205_()) * ToastsWeaponsConfig.LEVIATHAN_AXE_CROUCH_THROW_DAMAGE_RATIO.get());
		LeviathanAxeThrowEntity axe = new LeviathanAxeThrowEntity(
				player.m_284548_(),
				player,
				origin,
				player.m_20154_(),
				damage
		);
		axe.setVerticalPlane(true);
		axe.setMinOutboundTicks(crouchThrowMinOutboundTicks(player));
		player.m_284548_().m_7967_(axe);
		THROWN_IN_FLIGHT.put(player.m_20148_(), axe);
		// Recorded so serverTick can enforce the gap before the next crouched throw.
		COMBOS.computeIfAbsent(player.m_20148_(), u -> new Combo()).crouchThrowTick = player.f_19797_;
		player.m_284548_().m_6263_(
			null,
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			toastsweapons.SWIFT_SLICE_SOUND.get(),
			SoundSource.PLAYERS,
			SOUND_VOLUME,
			1.1F
		);
	}

	private static int crouchThrowMinOutboundTicks(Player player) {
		float seconds = ToastsWeaponsConfig.LEVIATHAN_AXE_CROUCH_THROW_MIN_FLIGHT.get().floatValue();
		// The minimum flight time scales with attack speed, but the gap in crouchThrowMinNextTicks
		// does not.
		return seconds <= 0.0F ? 0 : animTicks(player, seconds);
	}

	private static int crouchThrowMinNextTicks() {
		float seconds = ToastsWeaponsConfig.LEVIATHAN_AXE_CROUCH_THROW_MIN_NEXT.get().floatValue();
		// Example: 0.3 s gives 6 ticks; zero or less turns the gap off.
		return seconds <= 0.0F ? 0 : Math.max(1, Math.round(seconds * 20.0F));
	}

	public static boolean isFrostBuffActive(Player player) {
		Combo combo = COMBOS.get(player.m_20148_());
		// Strict comparison: after consumeFrostBuff sets the end to now, the buff reads inactive
		// on that same tick.
		return combo != null && player.f_19797_ < combo.frostBuffEndTick;
	}

	private static void spawnFrostRing(ServerPlayer player) {
		player.m_284548_().m_7967_(new LeviathanFrostRingEntity(
				player.m_284548_(), player.m_20185_(), player.m_20186_(),
				player.m_20189_()
		));
		player.m_284548_().m_8767_(
				ParticleTypes.f_175821_,
				player.m_20185_(),
				player.m_20186_() + 0.9,
				player.m_20189_(),
				70,
				1.4,
				0.5,
				1.4,
				0.12
		);
		player.m_284548_().m_8767_(
				ParticleTypes.f_175821_,
				player.m_20185_(),
				player.m_20186_() + 0.2,
				player.m_20189_(),
				40,
				2.2,
				0.15,
				2.2,
				0.05
		);
		player.m_284548_().m_6263_(
				null,
				player.m_20185_(),
				player.m_20186_(),
				player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(),
				SoundSource.PLAYERS,
				SOUND_VOLUME,
				0.7F
		);
	}

	public static void addFrostFromThrow(Player player, int points) {
		if (player instanceof ServerPlayer serverPlayer) {
			Combo combo = COMBOS.computeIfAbsent(serverPlayer.m_20148_(), u -> new Combo());
			// Hits from a thrown axe also restart the frost decay delay, and they follow
			// addFrost's buff and window rules.
			combo.lastDamageTick = serverPlayer.f_19797_;
			addFrost(serverPlayer, combo, points);
		}
	}

	/** Sends a qi wave along the look direction, oriented by the blade's lateral direction. */
	private static void spawnQi(
		ServerPlayer player, ItemStack stack, Vec3 bladeDir, Vec3 lateral
	) {
		Vec3 dir = player.m_20154_();
		// Removes the part of the lateral vector along the look direction, so the wave's width
		// axis is perpendicular to its travel; if nothing is left, look × up is used.
		Vec3 lat = lateral.m_82546_(dir.m_82490_(lateral.m_82526_(dir)));
		if (lat.m_82556_() < 1.0e-8) {
			lat = dir.m_82537_(new Vec3(0, 1, 0));
		}
		lat = lat.m_82541_();
		Vec3 origin = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0).m_82549_(dir.m_82490_(1.0));
		// Qi damage always uses the slash-4 ratio, whichever stage launched it, and the frost buff
		// multiplies it by 1.2.
		float qiDamage = (float) (attackSpeedRatio(
			player
		) * weaponDamage(player, stack) * stageDamageRatio(4));
		if (isFrostBuffActive(
			player
		)) {
			qiDamage *= FROST_BUFF_QI_MULTIPLIER;
		}
		LeviathanQiEntity qi = new LeviathanQiEntity(
			player.m_284548_(), player, origin, dir, lat, qiDamage
		);
		player.m_284548_().m_7967_(qi);
	}

	/** Base ticks of each of the seven frost spin circles. */
	private static final int[] SPIN_CIRCLE_TICKS = {6, 5, 4, 4, 3, 3, 3};
	private static final int SPIN_WINDUP_TICKS = 5;
	/**
	 * 360 / 7: the seven circles step the spin direction once around the player.
	 */
	public static final float SPIN_DEGREES_PER_CIRCLE = 51.42857F;
	private static final double SPIN_FINISHER_RADIUS = 8.0;
	private static final float SPIN_FINISHER_DAMAGE_RATIO = 1.0F;
	private static final int SPIN_FINISHER_TICKS = 10;
	public static final float SPIN_DRIFT_SPEED = 0.06F;
	public static final int FROST_LOCK_INTERVAL_TICKS = 10;
	public static final int FROST_LOCK_MAX = 8;
	public static final double FROST_LOCK_AXE_SPEED = 4.0;
	public static final int FROST_LEAP_WINDUP_TICKS = 10;
	public static final double FROST_LEAP_SPEED = 0.52;
	public static final double FROST_LEAP_SPIKE_RADIUS = 8.0;
	public static final double FROST_LEAP_SPIKE_MULTIPLIER = 1.5;

	public static double beamLength() {
		return ToastsWeaponsConfig.LEVIATHAN_AXE_BEAM_LENGTH.get();
	}

	public static int beamDurationTicks() {
		return ToastsWeaponsConfig.LEVIATHAN_AXE_BEAM_DURATION_TICKS.get();
	}

	public static float beamPulseDamage(ServerPlayer owner, float power) {
		return (float) (attackSpeedRatio(owner) * weaponDamage(
				owner,
				owner.m_21205_()
		) * ToastsWeaponsConfig.LEVIATHAN_AXE_BEAM_DAMAGE_RATIO.get() * power);
	}

	/** Beam power over its lifetime: ramps 0.6 to 1.0 over the first 16%, then up to 1.3. */
	public static float beamPowerFactor(float progress) {
		// Continuous at 0.16, where both pieces give 1.0. Example: progress 0.08 gives 0.8;
		// progress 1 gives 1.3.
		float t = Math.max(0.0F, Math.min(1.0F, progress));
		if (t < 0.16F) {
			return 0.6F + 0.4F * (t / 0.16F);
		}
		return 1.0F + 0.3F * ((t - 0.16F) / 0.84F);
	}

	/** Arrests a beam target; every 4th pulse also knocks it back. */
	public static void beamPulseImpact(ServerPlayer owner, LivingEntity target, Vec3 beamDir, int pulseIndex) {
		Combo combo = COMBOS.get(owner.m_20148_());
		int frost = combo == null ? 0 : combo.frostValue;
		// Only pulses 0, 4, 8 and so on carry knockback; every pulse arrests the target for 1 tick
		// without locking its speed.
		float kb = pulseIndex % 4 == 0 ? 0.35F * frostKnockbackScale(frost) : 0.0F;
		beginImpactStop(target, 1, kb, beamDir.f_82479_, beamDir.f_82481_, false, false);
	}

	public static float beamOrbDamage(ServerPlayer owner) {
		return (float) (attackSpeedRatio(owner) * weaponDamage(
			owner,
			owner.m_21205_()
		) * ToastsWeaponsConfig.LEVIATHAN_AXE_BEAM_ORB_DAMAGE_RATIO.get());
	}

	public static double leapAoeDamageRatio() {
		return ToastsWeaponsConfig.LEVIATHAN_AXE_LEAP_AOE_DAMAGE_RATIO.get();
	}

	/** Landing of the frost leap: six rays of ice spikes around the player. */
	private static void doLeapSlam(ServerPlayer player, Combo combo) {
		combo.leaping = false;
		Vec3 origin = player.m_20182_();
		// Spike damage is 1.5 times the normal ice-spike value.
		float spikeDamage = (float) (attackSpeedRatio(
				player
		) * weaponDamage(player, player.m_21205_()) * ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_SPIKE_DAMAGE_RATIO.get() * FROST_LEAP_SPIKE_MULTIPLIER);
		int rays = 6;
		// Six rays 60 degrees apart, the first along the player's yaw.
		for (int i = 0; i < rays; i++) {
			player.m_284548_().m_7967_(new LeviathanIceSpikeEntity(
					player.m_284548_(), player, origin, player.m_146908_() + i * (360.0F / rays), spikeDamage,
					FROST_LEAP_SPIKE_RADIUS
			));
		}
		player.m_284548_().m_8767_(
				ParticleTypes.f_175821_, origin.f_82479_, origin.f_82480_ + 0.3,
				origin.f_82481_, 60, 2.5, 0.3, 2.5, 0.12
		);
		player.m_284548_().m_6263_(
				null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
				toastsweapons.MEATY_SLASH_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.75F
		);
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new CameraShakePacket(2.6F, 8, 2.2F)
		);
		// The pullout is scheduled 8 scaled ticks later, the same moment the gate opens.
		combo.animEndTick = player.f_19797_ + animTicks(player, 8);
		combo.pulloutTick = player.f_19797_ + animTicks(player, 8);
	}

	/** Pulling the axe out after the leap: area damage and knockback around the player. */
	private static void doLeapPullout(ServerPlayer player, Combo combo) {
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanSlashPacket(DASH_STAGE, 6, 6, true)
		);
		// Unlike the spikes, the pullout damage is not scaled by attackSpeedRatio. It hits every
		// valid living entity in an 8-block box, not a sphere.
		float aoeDamage = (float) (weaponDamage(player, player.m_21205_()) * leapAoeDamageRatio());
		for (LivingEntity t : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8.0), e -> e != player && e.m_6084_() && !e.m_5833_() && !player.m_7307_(e))) {
			t.f_19802_ = 0;
			t.m_6469_(player.m_269291_().m_269075_(player), aoeDamage);
			double dx = t.m_20185_() - player.m_20185_();
			double dz = t.m_20189_() - player.m_20189_();
			double dist = Math.max(1.0e-4, Math.hypot(dx, dz));
			// Each target is arrested 4 ticks and then pushed straight away from the player.
			beginImpactStop(t, 4, 1.2F * frostKnockbackScale(combo.frostValue), dx / dist, dz / dist, false, true);
		}
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new CameraShakePacket(2.4F, 7, 2.0F)
		);
		player.m_284548_().m_8767_(
				ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 0.6,
				player.m_20189_(), 50, 4.0, 0.6, 4.0, 0.1
		);
		player.m_284548_().m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.1F
		);
		// The leap ends the frost buff once the pullout lands.
		consumeFrostBuff(player);
		combo.animEndTick = player.f_19797_ + animTicks(player, 15);
	}

	/** Adds a lock mark every interval while held; releases the axe when let go or at the maximum. */
	private static void tickLocks(ServerPlayer player, Combo combo) {
		// Releases the axe as soon as left is let go, m_6047_ turns false or the buff ends.
		if (!combo.holding || !player.m_6047_() || !isFrostBuffActive(player)) {
			releaseLockedAxe(player, combo);
			return;
		}
		if (player.f_19797_ < combo.lockNextTick) {
			return;
		}
		// The interval is used up even when no target is found, so a miss delays the next mark by
		// 10 ticks.
		combo.lockNextTick = player.f_19797_ + FROST_LOCK_INTERVAL_TICKS;
		UUID target = pickLockTarget(player);
		if (target == null) {
			return;
		}
		// Marking the same target again raises its count instead of adding an entry.
		combo.lockMarks.merge(target, 1, Integer::sum);
		combo.lockCount++;
		LivingEntity living = resolveUuid(player, target);
		if (living != null) {
			player.m_284548_().m_8767_(
					ParticleTypes.f_175821_,
					living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.9, living.m_20189_(),
					10, living.m_20205_() * 0.4, 0.2, living.m_20205_() * 0.4, 0.02
			);
		}
		playLockChime(player, combo.lockCount);
		sendLockSync(player, combo);
		// The eighth mark releases the axe straight away.
		if (combo.lockCount >= FROST_LOCK_MAX) {
			releaseLockedAxe(player, combo);
		}
	}

	/** Rising chime pitches for lock marks 1..8. */
	private static final float[] LOCK_PITCH = {1.0F, 1.122F, 1.26F, 1.498F, 1.682F, 2.0F, 2.245F, 2.52F};

	private static void playLockChime(ServerPlayer player, int count) {
		// The step is clamped to 1..8, indexing LOCK_PITCH; volume rises linearly from step 1 to
		// step 8.
		int step = Math.max(1, Math.min(FROST_LOCK_MAX, count));
		float pitch = LOCK_PITCH[step - 1];
		float rise = (step - 1) / 7.0F;
		player.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F + 0.45F * rise, pitch);
		player.m_6330_(SoundEvents.f_144245_, SoundSource.PLAYERS, 0.35F + 0.35F * rise, pitch * 0.5F);
		// From the third mark on, another layer is added, 0.05 louder per step; the eighth mark
		// adds two extra sounds.
		if (step >= 3) {
			player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.10F + 0.05F * (step - 3), pitch);
		}
		if (step >= FROST_LOCK_MAX) {
			player.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 0.85F, 1.45F);
			player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6F, 1.2F);
		}
	}

	/** The living entity under the crosshair within lock range and not behind a block, or null. */
	private static UUID pickLockTarget(ServerPlayer player) {
		double range = ToastsWeaponsConfig.LEVIATHAN_AXE_LOCK_RANGE.get();
		Vec3 from = player.m_146892_();
		Vec3 dir = player.m_20154_();
		Vec3 to = from.m_82549_(dir.m_82490_(range));
		BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		// A block in the way shortens the range to the block hit, so entities behind it are
		// rejected below.
		double maxDist = block.m_6662_() == HitResult.Type.MISS ? range : block.m_82450_().m_82546_(from).m_82553_();
		// Entity search along the look ray inside the player's box stretched over the full range
		// and inflated by 1, for living entities not matched by m_5833_ or m_7307_.
		EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, from, to, player.m_20191_().m_82369_(dir.m_82490_(range)).m_82400_(1.0), e -> e instanceof LivingEntity living && living.m_6084_() && !living.m_5833_() && e != player && !player.m_7307_(e));
		if (hit == null || hit.m_82450_().m_82546_(from).m_82553_() > maxDist) {
			return null;
		}
		return hit.m_82443_().m_20148_();
	}

	/** Throws the guided axe at the marked targets, nearest first, once per mark. */
	private static void releaseLockedAxe(ServerPlayer player, Combo combo) {
		combo.lockActive = false;
		combo.lockCount = 0;
		List<UUID> targets = new ArrayList<>();
		if (!combo.lockMarks.isEmpty()) {
			List<Map.Entry<UUID, Integer>> ordered = new ArrayList<>(combo.lockMarks.entrySet());
			// Sorted by m_20280_ to the player; unresolvable UUIDs sort last with Double.MAX_VALUE
			// and are then skipped.
			ordered.sort(Comparator.comparingDouble(entry -> {
				LivingEntity living = resolveUuid(player, entry.getKey());
				return living == null ? Double.MAX_VALUE : player.m_20280_(living);
			}));
			for (Map.Entry<UUID, Integer> entry : ordered) {
				if (resolveUuid(player, entry.getKey()) == null) {
					continue;
				}
				// Each target appears once per mark. Example: A with 3 marks at 4 blocks and B
				// with 1 mark at 2 blocks give [B, A, A, A].
				for (int i = 0; i < entry.getValue(); i++) {
					targets.add(entry.getKey());
				}
			}
		}
		combo.lockMarks.clear();
		sendLockSync(player, combo);
		// With no valid targets the release fizzles with a sound and the buff is spent.
		if (targets.isEmpty()) {
			player.m_284548_().m_6263_(
					null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_11937_, SoundSource.PLAYERS, 0.6F, 0.7F
			);
			consumeFrostBuff(player);
			return;
		}
		LivingEntity first = resolveUuid(player, targets.get(0));
		Vec3 origin = player.m_146892_();
		// The axe is aimed at the first target's middle; if it cannot be resolved, along the
		// player's look.
		Vec3 dir = first != null ? first.m_20182_().m_82520_(0, first.m_20206_() * 0.5, 0).m_82546_(origin).m_82541_() : player.m_20154_();
		float dmg = (float) (attackSpeedRatio(
				player
		) * weaponDamage(player, player.m_21205_()) * ToastsWeaponsConfig.LEVIATHAN_AXE_LOCK_DAMAGE_RATIO.get());
		LeviathanAxeThrowEntity axe = new LeviathanAxeThrowEntity(
				player.m_284548_(), player, origin.m_82549_(dir.m_82490_(0.6)), dir, dmg
		);
		axe.setSpeedMultiplier(FROST_LOCK_AXE_SPEED);
		axe.setSilentPath(true);
		// The target list and damage go to the axe; when its strikes end, onGuidedStrikesFinished
		// spends the buff.
		axe.setGuidedStrikes(targets, dmg);
		player.m_284548_().m_7967_(axe);
		THROWN_IN_FLIGHT.put(player.m_20148_(), axe);
		player.m_284548_().m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.8F
		);
		player.m_6330_(SoundEvents.f_12520_, SoundSource.PLAYERS, 0.8F, 0.75F);
	}

	public static void onGuidedStrikesFinished(LivingEntity owner) {
		if (owner instanceof ServerPlayer serverPlayer) {
			consumeFrostBuff(serverPlayer);
		}
	}

	private static LivingEntity resolveUuid(ServerPlayer player, UUID uuid) {
		// UUIDs that do not resolve to a living entity in the player's level give null.
		return player.m_284548_().m_8791_(uuid) instanceof LivingEntity living ? living : null;
	}

	/** Sends the lock marks to the client keyed by entity id. */
	private static void sendLockSync(ServerPlayer player, Combo combo) {
		Map<Integer, Integer> marks = new HashMap<>();
		// The client receives entity ids from m_19879_; UUIDs that no longer resolve are left out
		// of the packet but stay in lockMarks.
		combo.lockMarks.forEach((uuid, n) -> {
			Entity entity = player.m_284548_().m_8791_(uuid);
			if (entity instanceof LivingEntity living) {
				marks.put(living.m_19879_(), n);
			}
		});
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanLockPacket(marks)
		);
	}

	public static boolean isBeamActive(Player player) {
		Combo combo = COMBOS.get(player.m_20148_());
		return combo != null && combo.beamActive;
	}

	/** Ends the frost buff now. */
	public static void consumeFrostBuff(ServerPlayer player) {
		Combo combo = COMBOS.get(player.m_20148_());
		if (combo == null) {
			return;
		}
		// Ending at the current tick makes isFrostBuffActive false immediately, and the client is
		// synced.
		combo.frostBuffEndTick = player.f_19797_;
		sendFrostSync(player, combo);
	}

	public static void onBeamEnded(Player player) {
		Combo combo = COMBOS.get(player.m_20148_());
		if (combo == null) {
			return;
		}
		combo.beamActive = false;
		// A 10-tick lockout follows the beam before other actions.
		combo.animEndTick = player.f_19797_ + 10;
	}

	public static void onBeamEndedByUuid(UUID playerId) {
		Combo combo = COMBOS.get(playerId);
		if (combo == null) {
			return;
		}
		// No player tick is available here, so unlike onBeamEnded no lockout is set.
		combo.beamActive = false;
	}

	public static void consumeFrostBuffByUuid(UUID playerId) {
		Combo combo = COMBOS.get(playerId);
		if (combo == null) {
			return;
		}
		// Zeroes the end without sending a frost sync.
		combo.frostBuffEndTick = 0;
	}

	/** One circle of the frost spin: damages nearby targets and flings them along the spin. */
	private static void doSpin7Circle(ServerPlayer player, Combo combo) {
		// index runs 0..6; rise grows from 0 to 1 across the circles and scales knockback and
		// shake.
		int index = combo.spin7Index++;
		float rise = index / 6.0F;

		Vec3 tangent = spinTangent(player, index + 0.5F);

		combo.sweepHit.clear();
		int hitCount = 0;
		// Hits every valid living entity in a 2.5-block box each circle; the damage is not scaled
		// by attack speed.
		for (LivingEntity t : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(2.5), e -> e != player && e.m_6084_() && !e.m_5833_() && !player.m_7307_(e))) {
			t.f_19802_ = 0;
			t.m_6469_(
					player.m_269291_().m_269075_(player),
					(float) (weaponDamage(
							player, player.m_21205_()
					) * ToastsWeaponsConfig.LEVIATHAN_AXE_SPIN7_DAMAGE_RATIO.get())
			);
			++hitCount;
			double dx = t.m_20185_() - player.m_20185_();
			double dz = t.m_20189_() - player.m_20189_();
			double dist = Math.max(1.0e-4, Math.hypot(dx, dz));
			// Knockback is mostly along the spin tangent (0.85) with some outward push (0.35),
			// then normalised.
			double kx = tangent.f_82479_ * 0.85 + (dx / dist) * 0.35;
			double kz = tangent.f_82481_ * 0.85 + (dz / dist) * 0.35;
			double klen = Math.max(1.0e-4, Math.hypot(kx, kz));
			// Circles 0, 3 and 6 arrest targets for 3 ticks, the others for 1.
			beginImpactStop(
					t, (index % 3 == 0) ? 3 : 1,
					(float) ((0.55 + 0.45 * rise) * frostKnockbackScale(combo.frostValue)), kx / klen, kz / klen, false, true
			);
		}

		// Example: 2 hits on circle 3 give max(0.5 + 0.5, 0.5 + 0.7) = 1.2; the last circle always
		// uses 3.2.
		float shake = Math.min(3.2F, Math.max(0.5F + 0.25F * hitCount, 0.5F + 1.4F * rise));
		boolean lastCircle = index == 6;
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new CameraShakePacket(lastCircle ? 3.2F : shake, lastCircle ? 6 : 3, lastCircle ? 1.8F : 0.0F)
		);

		if (index == 0) {
			player.m_284548_().m_6263_(
					null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12008_, SoundSource.PLAYERS, 0.7F, 0.55F
			);
			ModNetwork.CHANNEL.send(
					PacketDistributor.PLAYER.with(() -> player),
					new CameraShakePacket(1.2F, 4, 0.0F)
			);
		}
		spinTrailParticles(player, index);
		// Even circles (0, 2, 4, 6) each leave a frost ring, four in all.
		if (index % 2 == 0) {
			player.m_284548_().m_7967_(new LeviathanFrostRingEntity(
					player.m_284548_(), player.m_20185_(), player.m_20186_(),
					player.m_20189_()
			));
		}

		int circleTicks = animTicks(
				player, SPIN_CIRCLE_TICKS[Math.min(index, SPIN_CIRCLE_TICKS.length - 1)]
		);
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanSlashPacket(DOUBLE_SPIN_STAGE, circleTicks, circleTicks, true)
		);

		player.m_284548_().m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, 0.7F,
				LOCK_PITCH[index] * 0.85F * (1.0F - 0.28F * combo.frostValue / (float) FROST_MAX)
		);

		combo.spin7Circles--;
		combo.spin7NextTick = player.f_19797_ + circleTicks;
		// After the seventh circle the finisher is scheduled at spin7NextTick, which serverTick
		// handles through doSpin7Finisher.
		if (combo.spin7Circles <= 0) {
			combo.spin7Finisher = true;
			combo.animEndTick = combo.spin7NextTick + animTicks(
					player, 12
			);
		}
	}

	/** Total ticks of all spin circles at the player's attack speed. */
	private static int spinTotalTicks(ServerPlayer player) {
		int total = 0;
		// Each circle is rounded separately, the same way doSpin7Circle rounds them, so the totals
		// agree.
		for (int base : SPIN_CIRCLE_TICKS) {
			total += animTicks(player, base);
		}
		return total;
	}

	private static Vec3 spinTangent(ServerPlayer player, float circlePos) {
		// circlePos is measured in circles; at position 0 the vector points along the player's
		// horizontal facing, like horizontalLook.
		double yaw = Math.toRadians(player.m_146908_() + SPIN_DEGREES_PER_CIRCLE * circlePos);
		return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
	}

	private static void spinWindupFeedback(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		level.m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12363_, SoundSource.PLAYERS, 0.55F, 0.7F
		);
		level.m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				toastsweapons.SWIFT_SLICE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.90F
		);
		level.m_7967_(new LeviathanFrostRingEntity(
				level, player.m_20185_(), player.m_20186_(), player.m_20189_()
		));
		level.m_8767_(
				ParticleTypes.f_175821_, player.m_20185_(),
				player.m_20186_() + 0.2, player.m_20189_(), 40, 1.2, 0.2, 1.2, 0.08
		);
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new CameraShakePacket(1.2F, 5, 0.6F)
		);
	}

	private static void spinTrailParticles(ServerPlayer player, int index) {
		ServerLevel level = player.m_284548_();
		// Three trail points, 0.35 circles apart, centred on the middle of the current circle and
		// 2.45 blocks out.
		for (int k = -1; k <= 1; k++) {
			Vec3 dir = spinTangent(player, index + 0.5F + k * 0.35F);
			double x = player.m_20185_() + dir.f_82479_ * 2.45;
			double z = player.m_20189_() + dir.f_82481_ * 2.45;
			level.m_8767_(toastsweapons.LEVIATHAN_SHARD.get(), x, player.m_20186_() + 0.9, z, 5, 0.2, 0.35, 0.2, 0.12);
			level.m_8767_(
					ParticleTypes.f_175821_, x,
					player.m_20186_() + 1.0, z, 4, 0.25, 0.4, 0.25, 0.05
			);
		}
	}

	/** Final burst of the frost spin; ends the frost buff. */
	private static void doSpin7Finisher(ServerPlayer player, Combo combo) {
		combo.spin7Finisher = false;
		int finisherTicks = animTicks(
				player, SPIN_FINISHER_TICKS
		);
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new LeviathanSlashPacket(
						DOUBLE_SPIN_STAGE, finisherTicks, finisherTicks, true
				)
		);

		float damage = weaponDamage(player, player.m_21205_()) * SPIN_FINISHER_DAMAGE_RATIO;
		// Hits everything valid in an 8-block box at full weapon damage, then arrests each target
		// 4 ticks and pushes it outward.
		for (LivingEntity t : player.m_284548_().m_6443_(
				LivingEntity.class, player.m_20191_().m_82400_(SPIN_FINISHER_RADIUS), e -> e != player && e.m_6084_() && !e.m_5833_() && !player.m_7307_(e)
		)) {
			t.f_19802_ = 0;
			t.m_6469_(player.m_269291_().m_269075_(player), damage);
			double dx = t.m_20185_() - player.m_20185_();
			double dz = t.m_20189_() - player.m_20189_();
			double dist = Math.max(1.0e-4, Math.hypot(dx, dz));
			beginImpactStop(
					t, 4, 1.2F * frostKnockbackScale(combo.frostValue), dx / dist, dz / dist, false, true
			);
		}

		ServerLevel level = player.m_284548_();
		level.m_7967_(new LeviathanFrostRingEntity(
				level, player.m_20185_(), player.m_20186_(), player.m_20189_()
		));
		level.m_8767_(
				toastsweapons.LEVIATHAN_SHARD.get(), player.m_20185_(), player.m_20186_() + 0.8,
				player.m_20189_(), 48, 3.0, 0.5, 3.0, 0.3
		);
		level.m_8767_(
				ParticleTypes.f_175821_,
				player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
				60, 3.5, 0.5, 3.5, 0.12
		);
		level.m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				toastsweapons.MEATY_SLASH_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.70F
		);
		level.m_6263_(
				null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11668_, SoundSource.PLAYERS, 0.6F, 0.60F
		);
		ModNetwork.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new CameraShakePacket(3.2F, 8, 2.4F)
		);
		// The finisher spends the frost buff and leaves a 12-tick scaled gate.
		consumeFrostBuff(player);
		combo.animEndTick = player.f_19797_ + animTicks(
				player, 12
		);
	}

	private static void spawnIceSpikes(ServerPlayer player, int step) {
		spawnIceSpikesAt(player, player.m_20182_(), player.m_146908_(), step);
	}

	/** Spawns a line of ice spikes; derived chop steps shorten or extend its range. */
	private static void spawnIceSpikesAt(ServerPlayer player, Vec3 origin,
										 float yaw, int step) {
		double range = 6.0;
		// Step 0, or any step outside 1..3, keeps the base range of 6 blocks.
		if (step >= 1 && step <= DERIVED_CHOP_RANGE_OFFSET.length) {
			range += DERIVED_CHOP_RANGE_OFFSET[step - 1];
		}
		float damage = (float) (
				attackSpeedRatio(player) * weaponDamage(player, player.m_21205_())
						* ToastsWeaponsConfig.LEVIATHAN_AXE_ICE_SPIKE_DAMAGE_RATIO.get()
		);
		player.m_284548_().m_7967_(new LeviathanIceSpikeEntity(
				player.m_284548_(), player, origin, yaw, damage, range
		));
		ServerLevel level = player.m_284548_();
		// The particle cloud is offset along the player's facing, not the given yaw.
		Vec3 cloud = origin.m_82549_(horizontalLook(player).m_82490_(2.0));
		level.m_8767_(toastsweapons.LEVIATHAN_SHARD.get(), origin.f_82479_, origin.f_82480_ + 0.3, origin.f_82481_, 26, 1.2, 0.4, 1.2, 0.30);
		level.m_8767_(ParticleTypes.f_175821_, cloud.f_82479_, cloud.f_82480_ + 1.0, cloud.f_82481_, 48, 1.5, 0.7, 1.5, 0.05);
		level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, toastsweapons.MEATY_SLASH_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.35F);
	}

	private static Vec3 horizontalLook(Player player) {
		double yaw = Math.toRadians(player.m_146908_());
		Vec3 look = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
		return look.m_82556_() < 1.0e-8 ? new Vec3(0, 0, 1) : look.m_82541_();
	}
}
