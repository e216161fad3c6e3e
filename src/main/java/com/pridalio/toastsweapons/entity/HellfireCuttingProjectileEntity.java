/*
 * Drives a small projectile that flies at a fixed velocity, counts its travelled distance and
 * fades after 30 units. From its sixth tick it steers toward a target picked by
 * resolveTrackingTarget and filtered through targetLock, but only while it has line of sight. Each
 * tick it clips its flight segment against nearby living entities. The first hit deals
 * thrower-based damage inside HellTearsRitual.runAsKunaiHit with its volley and entity ids, stacks
 * the burning effect with the same attribution, and removes the projectile. Volley id, Dante flag
 * and Dante target are plain fields, set by the spawning cutter before the entity is added to the
 * level.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.HellTearsRitual;
import com.pridalio.toastsweapons.effect.HellfireBurningEffect;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTargetLock;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.List;
import java.util.Optional;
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

/** Hellfire Cutting projectile — homes toward nearby targets, deals damage and applies burning. */
public class HellfireCuttingProjectileEntity extends ClientSimulatedProjectile {
	// ─── Server-side homing target lock ─────────────
	private final ProjectileTargetLock targetLock = new ProjectileTargetLock();
	private static final EntityDataAccessor<ItemStack> DATA_ITEM =
			SynchedEntityData.m_135353_(HellfireCuttingProjectileEntity.class, EntityDataSerializers.f_135033_);
	/**
	 * Limit in the same units as motion length; at 1.0 per tick the fade begins after 30 ticks.
	 */
	private static final double MAX_FLIGHT_DISTANCE = 30.0;

	private UUID throwerUUID;
	private int lifeTicks;
	private double distanceTraveled;
	private boolean danteSymphony;
	/**
	 * UUID of the entity the spawning cutter struck; in Dante mode it is tried before any
	 * nearest-entity search.
	 */
	private UUID danteTargetUUID;
	/**
	 * Stays -1 until setVolleyId is called; passed to both the damage wrapper and the burning
	 * attribution so hits from one volley are grouped.
	 */
	private int volleyId = -1;

	public void setVolleyId(int volleyId) { this.volleyId = volleyId; }

	public HellfireCuttingProjectileEntity(EntityType<? extends HellfireCuttingProjectileEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Velocity is direction times speed, so a unit direction yields exactly speed per tick; the
	 * cutter passes unit axis directions.
	 */
	public HellfireCuttingProjectileEntity(Level level, LivingEntity thrower,
			double spawnX, double spawnY, double spawnZ,
			double dirX, double dirY, double dirZ, double speed) {
		super(toastsweapons.HELLFIRE_CUTTING_PROJECTILE.get(), level);
		m_5602_(thrower);
		this.throwerUUID = thrower.m_20148_();
		m_6034_(spawnX, spawnY, spawnZ);
		m_20334_(dirX * speed, dirY * speed, dirZ * speed);
		m_20242_(true); // no gravity
	}

	public void setItem(ItemStack stack) {
		this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
	}

	public ItemStack getItem() {
		return this.f_19804_.m_135370_(DATA_ITEM);
	}

	public void setDanteSymphony(boolean dante) {
		this.danteSymphony = dante;
	}

	public void setDanteTargetUUID(UUID targetUUID) {
		this.danteTargetUUID = targetUUID;
	}

	/**
	 * Configured cutting speed divided by 20, the per-tick magnitude handed to steerDirectly.
	 */
	private static float getSpeed() {
		return ToastsWeaponsConfig.HELLFIRE_CUTTING_SPEED.get().floatValue() / 20f;
	}

	/**
	 * Damage is (attack attribute + the held stack's enchantment bonus against the fixed f_21640_
	 * type) times the cutting ratio, times the Dante multiplier when the flag is set: attack 10,
	 * bonus 0, ratio 0.4 and multiplier 1.5 give 6.0.
	 */
	private float getDamage(Player thrower) {
		ItemStack weaponStack = thrower.m_21205_();
		float attrDamage = (float) thrower.m_21133_(Attributes.f_22281_);
		float enchDamage = EnchantmentHelper.m_44833_(weaponStack, MobType.f_21640_);
		float ratio = ToastsWeaponsConfig.HELLFIRE_CUTTING_DAMAGE_RATIO.get().floatValue();
		float danteMultiplier = danteSymphony
				? ToastsWeaponsConfig.DANTE_SYMPHONY_CUTTING_DAMAGE_MULTIPLIER.get().floatValue()
				: 1.0f;
		return (attrDamage + enchDamage) * ratio * danteMultiplier;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().f_46443_) return;
		if (isFading()) return;

		Entity ownerEntity = this.m_19749_();
		if (!(ownerEntity instanceof Player thrower)) {
			this.m_146870_();
			return;
		}
		if (this.throwerUUID == null) {
			this.throwerUUID = thrower.m_20148_();
		}

		// lifeTicks rises before the check below, so steering begins on the sixth tick.
		lifeTicks++;
		Vec3 motion = this.m_20184_();
		distanceTraveled += motion.m_82553_();

		// Max distance reached → begin fade instead of instant remove
		if (distanceTraveled >= MAX_FLIGHT_DISTANCE) {
			beginFade();
			return;
		}

		if (lifeTicks > 5) {
			// The candidate from resolveTrackingTarget goes through targetLock, and only its
			// result is steered at.
			LivingEntity target = targetLock.adopt(this.m_9236_(), thrower, resolveTrackingTarget(thrower));
			if (target != null) {
				Vec3 targetCenter = target.m_20191_().m_82399_();
				Vec3 toTarget = targetCenter.m_82546_(this.m_20182_());
				if (toTarget.m_82556_() > 0.0025) {
					// Without line of sight the motion is kept as it was, so the projectile holds
					// its heading instead of turning toward a blocked target.
					motion = ProjectileTrackingUtil.hasLineOfSight(this.m_9236_(), this.m_20182_(), targetCenter)
							? ProjectileTrackingUtil.steerDirectly(motion, toTarget, getSpeed())
							: motion;
					this.m_20256_(motion);
				}
			}
		}

		Vec3 from = this.m_20182_();
		Vec3 to = from.m_82549_(motion);
		AABB sweepBox = new AABB(from, to).m_82400_(0.5);
		// Movement is a direct position set, so blocks along the segment do not stop it; the
		// flight ends only on a hit, the distance limit or a non-player owner.
		EntityHitResult hitResult = findHitEntity(sweepBox, from, to);
		if (hitResult != null) {
			onHitEntity(hitResult, thrower);
			return;
		}

		this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
	}

	/**
	 * With Dante on, a stored target UUID and a server level, the stored entity is used while it
	 * is living, hittable and neither thrower nor owner. In every other case, including when that
	 * entity cannot be found, the nearest candidate from findTarget is used.
	 */
	private LivingEntity resolveTrackingTarget(Player thrower) {
		if (danteSymphony && this.danteTargetUUID != null
				&& this.m_9236_() instanceof ServerLevel serverLevel) {
			Entity tracked = serverLevel.m_8791_(this.danteTargetUUID);
			if (tracked instanceof LivingEntity living
					&& ProjectileTrackingUtil.isHittable(living, thrower)
					&& living != thrower && living != this.m_19749_()) {
				return living;
			}
		}
		return findTarget(thrower);
	}

	/**
	 * Nearest hittable living entity, other than thrower and owner, within a box grown by 8 around
	 * this projectile; null when none qualify.
	 */
	private LivingEntity findTarget(Player thrower) {
		double trackRange = 8.0;
		AABB scanBox = this.m_20191_().m_82400_(trackRange);
		List<LivingEntity> entities = this.m_9236_().m_6443_(LivingEntity.class, scanBox,
				e -> ProjectileTrackingUtil.isHittable(e, thrower) && e != thrower
						&& e != this.m_19749_());
		LivingEntity closest = null;
		double minDist = Double.MAX_VALUE;
		for (LivingEntity e : entities) {
			double d = this.m_20280_(e);
			if (d < minDist) { minDist = d; closest = e; }
		}
		return closest;
	}

	private EntityHitResult findHitEntity(AABB sweepBox, Vec3 from, Vec3 to) {
		EntityHitResult closest = null;
		double closestDistSq = Double.MAX_VALUE;
		// There is no per-target exclusion here, since the projectile is removed on its first hit.
		for (Entity entity : this.m_9236_().m_6249_(this, sweepBox,
				e -> e.m_6084_() && e.m_6087_() && e != this.m_19749_())) {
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

	private void onHitEntity(EntityHitResult hitResult, Player thrower) {
		if (hitResult.m_82443_() instanceof LivingEntity living) {
			// Reset iframes, then deal the damage attributed to this volley
			living.f_19802_ = 0;
			// The damage call runs inside runAsKunaiHit, which receives this volley's id and this
			// projectile's entity id with it.
			HellTearsRitual.runAsKunaiHit(this.volleyId, this.m_19879_(), () ->
					living.m_6469_(thrower.m_269291_().m_269075_(thrower), getDamage(thrower)));

			int durationTicks = (int) (ToastsWeaponsConfig.HELLFIREBURNING_DURATION.get() * 20);
			if (durationTicks > 0) {
				HellfireBurningEffect.storePlayerOnEntity(living, thrower);
				// Records the same volley and entity ids on the target next to the thrower.
				HellfireBurningEffect.storeKunaiAttribution(living, this.volleyId, this.m_19879_());
				MobEffectInstance existing = living.m_21124_(toastsweapons.HELLFIRE_BURNING.get());
				// The amplifier grows by one per reapplication up to max level minus one: with a
				// max level of 4, a target already at 3 stays at 3.
				int amplifier = existing != null
						? Math.min(existing.m_19564_() + 1, ToastsWeaponsConfig.HELLFIREBURNING_MAX_LEVEL.get() - 1)
						: 0;
				living.m_7292_(new MobEffectInstance(toastsweapons.HELLFIRE_BURNING.get(), durationTicks, amplifier));
			}
		}
		// Removal follows any hit result, whether or not the entity was living.
		this.m_146870_();
	}

	@Override
	public boolean m_6783_(double distance) {
		// Compared with 70 squared (4900), so the argument acts as a squared distance.
		double renderDist = 70.0;
		return distance < renderDist * renderDist;
	}

	// ---- NBT ----

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (this.throwerUUID != null) tag.m_128362_("Thrower", this.throwerUUID);
		tag.m_128405_("LifeTicks", this.lifeTicks);
		tag.m_128347_("Distance", this.distanceTraveled);
		tag.m_128379_("DanteSymphony", this.danteSymphony);
		if (this.danteTargetUUID != null) tag.m_128362_("DanteTarget", this.danteTargetUUID);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Missing keys read as 0 or false; Thrower and DanteTarget are read only when present, and
		// volleyId keeps its default of -1 after loading.
		if (tag.m_128403_("Thrower")) this.throwerUUID = tag.m_128342_("Thrower");
		this.lifeTicks = tag.m_128451_("LifeTicks");
		this.distanceTraveled = tag.m_128459_("Distance");
		this.danteSymphony = tag.m_128471_("DanteSymphony");
		if (tag.m_128403_("DanteTarget")) this.danteTargetUUID = tag.m_128342_("DanteTarget");
	}

	/**
	 * Uses Forge's entity spawning packet so the client can create this entity type.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
