/*
 * Drives a thrown projectile on the server. Each tick it adds its motion length to a running
 * distance and fades once the configured maximum is reached. It then checks blocks along its
 * motion and sweeps its flight segment for living entities, and otherwise moves straight to the
 * next position. A hit deals thrower-based damage, stacks the burning effect and spawns four
 * horizontal cutting projectiles that share this entity's id as their volley id. In normal mode at
 * most one target is hit per tick and up to three distinct targets are pierced; with the Dante
 * flag it steers toward a locked target from its sixth tick and is removed on its first entity hit
 * or block contact.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.effect.HellfireBurningEffect;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Hellfire Cutter projectile.
 *
 * Flight: constant speed, travels up to the configured max distance then fades.
 * After running into a block it keeps going for 3 more blocks, then is removed.
 *
 * Damage: (attack + smite) * ratio on hit. Applies HellfireBurning and spawns
 * four cutting projectiles. Pierces up to 3 entities before stopping.
 *
 * Dante's Symphony: homes toward targets, stops on the first hit or on any block.
 */
public class HellfireCutterProjectileEntity extends ClientSimulatedProjectile {
	// ─── Server-side homing target lock ─────────────
	private final ProjectileTargetLock targetLock = new ProjectileTargetLock();
	/**
	 * Synced so the client can render the item; registered with an empty stack in m_8097_ before
	 * any setItem call.
	 */
	private static final EntityDataAccessor<ItemStack> DATA_ITEM =
			SynchedEntityData.m_135353_(HellfireCutterProjectileEntity.class, EntityDataSerializers.f_135033_);
	/**
	 * Synced Dante flag: false by default from m_8097_, set from the thrower's enchantment in the
	 * player constructor, and restored from the tag on load.
	 */
	private static final EntityDataAccessor<Boolean> DATA_DANTE =
			SynchedEntityData.m_135353_(HellfireCutterProjectileEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Filled at construction, backfilled from the owner on the first server tick if still null,
	 * and saved under "Thrower".
	 */
	private UUID throwerUUID;
	/**
	 * Sum of motion lengths over all ticks; compared with getMaxDistance() each tick.
	 */
	private double distanceTraveled;      // total distance from spawn

	// Block penetration state
	private boolean hasPenetratedBlock;   // ran into a block
	/**
	 * Reset to 0 on the first block contact and grown by the motion length on each later tick; at
	 * 3.0 the projectile is removed.
	 */
	private double postPenetrationDistance; // blocks traveled after running into a block

	// Entity hit tracking
	private final Set<UUID> hitEntities = new HashSet<>();
	/**
	 * Counts distinct living targets damaged; hitEntities keeps the same target from being counted
	 * twice.
	 */
	private int hitCount;

	// Dante's Symphony — homing
	private int lifeTicks;

	public HellfireCutterProjectileEntity(EntityType<? extends HellfireCutterProjectileEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Starts at the thrower's x and z with y set 0.3 below the value of m_20188_. The Dante flag
	 * is true only for a Player whose m_21205_ stack has the Dante Symphony enchantment at level 1
	 * or above, so non-player throwers start in normal mode.
	 */
	public HellfireCutterProjectileEntity(Level level, LivingEntity thrower) {
		super(toastsweapons.HELLFIRE_CUTTER_PROJECTILE.get(), level);
		m_5602_(thrower);
		this.throwerUUID = thrower.m_20148_();
		m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.3, thrower.m_20189_());
		m_20242_(true);
		if (thrower instanceof Player p) {
			setDanteSymphony(EnchantmentHelper.m_44843_(toastsweapons.DANTE_SYMPHONY.get(), p.m_21205_()) > 0);
		}
	}

	// ---- Synced item for rendering ----

	public void setItem(ItemStack stack) {
		this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
	}

	public ItemStack getItem() {
		return this.f_19804_.m_135370_(DATA_ITEM);
	}

	public void setDanteSymphony(boolean dante) {
		this.f_19804_.m_135381_(DATA_DANTE, dante);
	}

	public boolean isDanteSymphony() {
		return this.f_19804_.m_135370_(DATA_DANTE);
	}

	// ---- Config ----

	private static float getSpeed() {
		// Divides the configured speed by 20 to get a per-tick step: a setting of 30 gives 1.5 per
		// tick, the magnitude handed to the Dante steering.
		return ToastsWeaponsConfig.HELLFIRE_CUTTER_SPEED.get().floatValue() / 20f;
	}

	private float getDamage(Player thrower) {
		return getDamage(thrower, MobType.f_21640_);
	}

	/**
	 * Damage is (thrower's attack attribute + the held stack's enchantment bonus against mobType)
	 * times the configured ratio; for example attack 8, bonus 2 and ratio 0.75 give (8 + 2) * 0.75
	 * = 7.5.
	 */
	private float getDamage(Player thrower, MobType mobType) {
		ItemStack weaponStack = thrower.m_21205_();
		float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
		float enchDamage = EnchantmentHelper.m_44833_(weaponStack, mobType);
		float ratio = ToastsWeaponsConfig.HELLFIRE_CUTTER_DAMAGE_RATIO.get().floatValue();
		return (attrDamage + enchDamage) * ratio;
	}

	private static float getMaxDistance() {
		return ToastsWeaponsConfig.HELLFIRE_CUTTER_MAX_DISTANCE.get().floatValue();
	}

	/**
	 * Both synced values must be registered here with defaults before any getter or setter touches
	 * them.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
		this.f_19804_.m_135372_(DATA_DANTE, false);
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	/**
	 * Distance is counted and the fade check runs before steering, block or entity handling, so a
	 * projectile that reaches its limit neither hits nor moves on that tick.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		// Client copies return here, so steering, hits and removal are decided only by the server.
		if (this.m_9236_().f_46443_) return;
		if (isFading()) return;

		Entity ownerEntity = this.m_19749_();
		// Without a Player owner there is no source for damage or credit, so the projectile is
		// removed at once.
		if (!(ownerEntity instanceof Player thrower)) {
			this.m_146870_();
			return;
		}
		if (this.throwerUUID == null) {
			this.throwerUUID = thrower.m_20148_();
		}

		Vec3 motion = this.m_20184_();
		distanceTraveled += motion.m_82553_();

		// Max distance reached → begin fade instead of instant remove
		if (distanceTraveled >= getMaxDistance()) {
			beginFade();
			return;
		}

		// ─── Dante's Symphony: steer toward target, removed on any block ──
		if (isDanteSymphony()) {
			lifeTicks++;
			// The first five ticks fly straight; steering begins on the sixth.
			if (lifeTicks > 5) {
				// The nearest candidate from findTrackingTarget is passed to targetLock, and
				// whatever it returns is steered at; null keeps the current motion.
				Entity tracking = targetLock.adoptEntity(this.m_9236_(), this.m_19749_(), findTrackingTarget(thrower));
				if (tracking != null) {
					// Aims at the target's vertical middle, its y plus half its height.
					Vec3 toTarget = new Vec3(
							tracking.m_20185_() - m_20185_(),
							(tracking.m_20186_() + tracking.m_20206_() * 0.5) - m_20186_(),
							tracking.m_20189_() - m_20189_()
					);
					// Steering is skipped when the squared distance is 0.0025 or less (within
					// 0.05), so a near-zero vector is never used as a direction.
					if (toTarget.m_82556_() > 0.0025) {
						motion = ProjectileTrackingUtil.steerWithLineOfSight(
								this.m_9236_(), this.m_20182_(), this.m_20182_().m_82549_(toTarget), motion, toTarget, getSpeed());
						this.m_20256_(motion);
					}
				}
			}
			// The bounding box is stretched by this tick's motion; any block collision inside it
			// removes the Dante projectile before the entity sweep, so it hits no entity on that
			// tick.
			AABB danteSweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
			if (this.m_9236_().m_186434_(this, danteSweepBox).iterator().hasNext()) {
				this.m_146870_();
				return;
			}
		} else {
			// ─── Block collision: keep going for 3 more blocks after running into one ─
			if (hasPenetratedBlock) {
				// Counting starts the tick after first contact, because the flag is set further
				// down: at 1.5 per tick, contact on tick N gives 1.5 on N+1 and 3.0 on N+2, when
				// it is removed.
				postPenetrationDistance += motion.m_82553_();
				if (postPenetrationDistance >= 3.0) {
					this.m_146870_();
					return;
				}
			}

			AABB sweepBox = this.m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);

			// Check if moving into blocks — if so, start counting the penetration distance
			if (this.m_9236_().m_186434_(this, sweepBox).iterator().hasNext()) {
				// Only the first contact resets the counter; later contacts leave it running, and
				// contact never blocks the move below.
				if (!hasPenetratedBlock) {
					hasPenetratedBlock = true;
					postPenetrationDistance = 0;
				}
			}
		}

		// ─── Entity collision — sweep ──────────────────────────────────────
		Vec3 from = this.m_20182_();
		// The segment from the current position to the next one feeds both the broad entity search
		// and the precise clip test.
		Vec3 to = from.m_82549_(motion);
		// Inflated corridor for the broad entity search
		AABB entitySweepBox = new AABB(from, to).m_82400_(0.5);

		// A hit skips the move, so the projectile stays in place this tick; the target just hit is
		// in hitEntities and is excluded when flight continues next tick.
		EntityHitResult hitResult = findHitEntity(entitySweepBox, from, to);
		if (hitResult != null) {
			onHitEntity(hitResult, thrower);
			return;
		}

		// ─── Move ──────────────────────────────────────────────────────────
		this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
	}

	/**
	 * Broad-phase gathers entities in sweepBox that are alive, pass m_6087_, are not the owner and
	 * are not already hit. It clips the from-to segment against each living one's box grown by 0.3
	 * and keeps the entry point nearest to from by squared distance, or null when nothing is
	 * crossed.
	 */
	private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
		EntityHitResult closest = null;
		double closestDistSq = Double.MAX_VALUE;

		for (Entity entity : this.m_9236_().m_6249_(this, sweepBox,
				e -> e.m_6084_() && e.m_6087_() && e != this.m_19749_() && !hitEntities.contains(e.m_20148_()))) {
			if (entity instanceof LivingEntity) {
				AABB targetBox = entity.m_20191_().m_82400_(0.3);
				Optional<Vec3> hit = targetBox.m_82371_(from, to);
				if (hit.isPresent()) {
					double distSq = from.m_82557_(hit.get());
					if (distSq < closestDistSq) {
						closestDistSq = distSq;
						closest = new EntityHitResult(entity, hit.get());
					}
				}
			}
		}
		return closest;
	}

	/**
	 * Scans a box grown by 8 on every side of this projectile's box for living entities that
	 * ProjectileTrackingUtil counts as hittable and that are neither thrower nor owner. It returns
	 * the one with the smallest m_20280_ value, keeping the first found on ties, or null if none.
	 */
	private Entity findTrackingTarget(Player thrower) {
		double trackRange = 8.0;
		AABB scanBox = this.m_20191_().m_82400_(trackRange);
		List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, scanBox,
				e -> ProjectileTrackingUtil.isHittable(e, thrower) && e != thrower
						&& e != this.m_19749_());
		if (entities.isEmpty()) return null;

		LivingEntity closest = null;
		double minDist = Double.MAX_VALUE;
		for (LivingEntity e : entities) {
			double d = this.m_20280_(e);
			if (d < minDist) {
				minDist = d;
				closest = e;
			}
		}
		return closest;
	}

	private void onHitEntity(EntityHitResult hitResult, Player thrower) {
		Entity target = hitResult.m_82443_();

		if (target instanceof LivingEntity living) {
			this.hitEntities.add(living.m_20148_());
			this.hitCount++;

			// Reset iframes
			living.f_19802_ = 0;
			// The bonus in getDamage uses the struck target's m_6336_ value, so the enchantment
			// part of the damage depends on the kind of target.
			living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower, living.m_6336_()));

			// Hellfire Burning
			int durationTicks = (int) (ToastsWeaponsConfig.HELLFIREBURNING_DURATION.get() * 20);
			// The configured duration is multiplied by 20, so 2.5 gives 50 ticks; a result of 0 or
			// less skips the burning entirely.
			if (durationTicks > 0) {
				HellfireBurningEffect.storePlayerOnEntity(living, thrower);
				MobEffectInstance existing = living.m_21124_(toastsweapons.HELLFIRE_BURNING.get());
				// Each reapplication raises the amplifier by one, capped at max level minus one:
				// with a max level of 3 the amplifier goes 0, 1, 2, 2, and a fresh target starts
				// at 0.
				int amplifier = existing != null
						? Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.HELLFIREBURNING_MAX_LEVEL.get() - 1)
						: 0;
				living.m_7292_(new MobEffectInstance(toastsweapons.HELLFIRE_BURNING.get(), durationTicks, amplifier));
			}

			// Spawn cutting projectiles at 4 cardinal directions — in Dante they prefer the hit target
			if (this.m_9236_() instanceof ServerLevel serverLevel) {
				spawnCuttingProjectiles(serverLevel, thrower, target);
			}

			// In Dante mode stop on the first hit; otherwise stop after 3 hits
			if (isDanteSymphony() || hitCount >= 3) {
				this.m_146870_();
			}
		}
	}

	/**
	 * Spawns four cutting projectiles, each 0.5 out from the target's centre along +X, -X, +Z or
	 * -Z at half its height, moving outward horizontally at the configured cutting speed divided
	 * by 20.
	 */
	private void spawnCuttingProjectiles(ServerLevel serverLevel, Player thrower, Entity target) {
		// Fixed horizontal cardinal directions
		double[][] directions = { {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1} }; // +X, -X, +Z, -Z
		double speed = ToastsWeaponsConfig.HELLFIRE_CUTTING_SPEED.get() / 20.0;
		boolean dante = isDanteSymphony();

		for (double[] dir : directions) {
			HellfireCuttingProjectileEntity cutting = new HellfireCuttingProjectileEntity(
					this.m_9236_(), thrower,
					target.m_20185_() + dir[0] * 0.5,
					target.m_20186_() + target.m_20206_() * 0.5,
					target.m_20189_() + dir[2] * 0.5,
					dir[0], dir[1], dir[2], speed
			);
			cutting.setItem(new ItemStack(toastsweapons.HELLFIRE_CUTTING_ITEM.get()));
			cutting.setVolleyId(this.m_19879_()); // this cutter's entity ID groups the volley

			// Each Dante cutting projectile gets the struck target's UUID, which its tracking then
			// prefers over the nearest entity.
			if (dante) {
				cutting.setDanteSymphony(true);
				cutting.setDanteTargetUUID(target.m_20148_());
			}

			serverLevel.m_7967_(cutting);
		}
	}

	/**
	 * The argument is compared with 70 squared, so it acts as a squared distance: 4761 (69 blocks)
	 * renders, while 4900 and above do not.
	 */
	@Override
	public boolean m_6783_(double distance) {
		double renderDist = 70.0;
		return distance < renderDist * renderDist;
	}

	// ---- NBT ----

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
		tag.m_128347_("Distance", this.distanceTraveled);
		tag.m_128379_("Penetrated", this.hasPenetratedBlock);
		tag.m_128347_("PostPenDist", this.postPenetrationDistance);
		tag.m_128405_("HitCount", this.hitCount);
		tag.m_128379_("DanteSymphony", this.isDanteSymphony());
		tag.m_128405_("LifeTicks", this.lifeTicks);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Keys missing from the tag read back as 0 or false, while Thrower is read only when
		// present and is otherwise backfilled by the tick.
		super.m_7378_(tag);
		if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
		this.distanceTraveled = tag.m_128459_("Distance");
		this.hasPenetratedBlock = tag.m_128471_("Penetrated");
		this.postPenetrationDistance = tag.m_128459_("PostPenDist");
		this.hitCount = tag.m_128451_("HitCount");
		this.setDanteSymphony(tag.m_128471_("DanteSymphony"));
		this.lifeTicks = tag.m_128451_("LifeTicks");
	}

	/**
	 * Uses Forge's entity spawning packet so the client can create this entity type.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
