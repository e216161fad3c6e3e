/*
 * A server-driven orb that, while its target is alive, moves to three quarters of that target's
 * height and sizes itself to the target's smallest dimension. Once its age reaches the configured
 * lifetime in seconds times 20, it detonates once. The blast damages living entities near its
 * bounding box, reports the kill count to CalamitySeedRitual when an owner is found, plays two
 * sounds and sends distance-faded camera shake packets to nearby players. Target, seed, diameter,
 * the detonating flag and the flash count are synced entity data, while the owner UUID and the
 * detonation start tick are plain fields. After detonation the update only advances the flash
 * count until DETONATE_FLASH_TICKS and then despawns the entity.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.CalamitySeedRitual;
import com.pridalio.toastsweapons.networking.CameraShakePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * An orb that follows its target entity at three quarters of its height.
 * After {@link ToastsWeaponsConfig#CALAMITOUS_MARK_LIFETIME_SECONDS} it detonates, damaging
 * living entities within the lightning radius, with flash, camera shake, and sounds.
 */
public class CalamitousMarkEntity extends Entity {

    /**
     * Entity id of the followed target, or -1 for none; it is not restored from saved data, so
     * after a reload the orb no longer follows anything.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
            SynchedEntityData.m_135353_(CalamitousMarkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Random long drawn once in the spawning constructor and exposed through getSeed; it stays at
     * the default 0 for instances built by the type-only constructor until saved data supplies
     * one.
     */
    private static final EntityDataAccessor<Long> DATA_SEED =
            SynchedEntityData.m_135353_(CalamitousMarkEntity.class, EntityDataSerializers.f_244073_);
    /**
     * Orb diameter, default 1.5; while a target resolves it is overwritten on every update with
     * the target's smallest dimension, floored at 0.4.
     */
    private static final EntityDataAccessor<Float> DATA_ORB_DIAMETER =
            SynchedEntityData.m_135353_(CalamitousMarkEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Saved and restored, so a reloaded orb that had already detonated resumes the flash phase
     * instead of dealing damage again.
     */
    private static final EntityDataAccessor<Boolean> DATA_DETONATING =
            SynchedEntityData.m_135353_(CalamitousMarkEntity.class, EntityDataSerializers.f_135035_);
    /** Ticks elapsed since detonation began, synced for the client flash. */
    private static final EntityDataAccessor<Integer> DATA_FLASH_TICKS =
            SynchedEntityData.m_135353_(CalamitousMarkEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Length of the flash phase; the entity despawns once its age is this many ticks past
     * detonateTick.
     */
    public static final int DETONATE_FLASH_TICKS = 12;
    /**
     * Peak shake strength, scaled by distance down to no less than 30 percent within
     * DETONATE_SHAKE_RADIUS blocks.
     */
    private static final float DETONATE_SHAKE_STRENGTH = 1.8f;
    private static final int DETONATE_SHAKE_TICKS = 14;
    private static final double DETONATE_SHAKE_RADIUS = 24.0;

    /**
     * Owner used for the damage source and for damage scaling; null when no owner was given or the
     * saved tag lacked one.
     */
    private UUID ownerUUID;
    /** Server tick when detonation began; -1 before detonation. */
    private int detonateTick = -1;

    /**
     * Type-only constructor; ownerUUID stays null and the seed stays 0 unless saved data is read
     * afterwards.
     */
    public CalamitousMarkEntity(EntityType<? extends CalamitousMarkEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawning constructor: places the orb, records the owner and draws the seed from the level's
     * random.
     */
    public CalamitousMarkEntity(Level level, Vec3 pos, UUID ownerUUID) {
        super(toastsweapons.CALAMITOUS_MARK.get(), level);
        this.m_146884_(pos);
        this.ownerUUID = ownerUUID;
        this.m_20242_(true);
        this.f_19804_.m_135381_(DATA_SEED, level.f_46441_.m_188505_());
    }

    /**
     * Passing null stores -1, which stops following, but the lifetime still counts down and
     * detonation still happens.
     */
    public void setTarget(Entity target) {
        this.f_19804_.m_135381_(DATA_TARGET_ID, target == null ? -1 : target.m_19879_());
    }

    public int getTargetId() {
        return this.f_19804_.m_135370_(DATA_TARGET_ID);
    }

    public float getOrbDiameter() {
        return this.f_19804_.m_135370_(DATA_ORB_DIAMETER);
    }

    public void setOrbDiameter(float diameter) {
        this.f_19804_.m_135381_(DATA_ORB_DIAMETER, diameter);
    }

    public long getSeed() {
        return this.f_19804_.m_135370_(DATA_SEED);
    }

    public boolean isDetonating() {
        return this.f_19804_.m_135370_(DATA_DETONATING);
    }

    public int getFlashTicks() {
        return this.f_19804_.m_135370_(DATA_FLASH_TICKS);
    }

    public int getDetonateFlashTicks() {
        return DETONATE_FLASH_TICKS;
    }

    /**
     * Config seconds times 20, so 5 seconds gives 100; the update computes the same value inline
     * instead of calling this.
     */
    public int getMarkLifetimeTicks() {
        return ToastsWeaponsConfig.CALAMITOUS_MARK_LIFETIME_SECONDS.get() * 20;
    }

    @Override
    protected void m_8097_() {
        // The -1 target and 1.5 diameter defaults match the fallbacks used when reading saved
        // data.
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
        this.f_19804_.m_135372_(DATA_SEED, 0L);
        this.f_19804_.m_135372_(DATA_ORB_DIAMETER, 1.5f);
        this.f_19804_.m_135372_(DATA_DETONATING, false);
        this.f_19804_.m_135372_(DATA_FLASH_TICKS, 0);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Returns the target only if its id resolves to an entity that reports alive; otherwise null,
     * and the orb stays where it last was.
     */
    private Entity resolveAnchor(ServerLevel serverLevel) {
        int targetId = this.getTargetId();
        if (targetId != -1) {
            Entity target = serverLevel.m_6815_(targetId);
            if (target != null && target.m_6084_()) {
                return target;
            }
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Once detonateTick is set, the orb no longer follows or detonates again; with
        // detonateTick 200 and age 207 it syncs a flash of 7, and at 12 or more it despawns.
        if (this.detonateTick >= 0) {
            int flash = this.f_19797_ - this.detonateTick;
            this.f_19804_.m_135381_(DATA_FLASH_TICKS, flash);
            if (flash >= DETONATE_FLASH_TICKS) {
                this.m_146870_();
            }
            return;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity anchor = this.resolveAnchor(serverLevel);
            if (anchor != null) {
                // Target position raised by 0.75 of its height: a target 1.8 tall puts the orb
                // 1.35 above its position.
                Vec3 pos = anchor.m_20182_().m_82520_(0.0, (double) anchor.m_20206_() * 0.75, 0.0);
                this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                // Width serves for both horizontal sides, so the minimum is min(width, height): a
                // target 0.6 wide and 1.8 tall gives 0.6, and any value under 0.4 is raised to
                // 0.4.
                float w = anchor.m_20205_();
                float h = anchor.m_20206_();
                float d = anchor.m_20205_();
                float minSize = Math.min(w, Math.min(h, d));
                this.f_19804_.m_135381_(DATA_ORB_DIAMETER, Math.max(0.4f, minSize));
            }
        }

        // Checked after following, so the blast starts at the anchor's current spot; it is reached
        // even with no target.
        int lifetime = ToastsWeaponsConfig.CALAMITOUS_MARK_LIFETIME_SECONDS.get() * 20;
        if (this.f_19797_ >= lifetime) {
            this.detonate();
        }
    }

    private void detonate() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Recorded first, so the next update takes the flash branch and detonation runs only once.
        this.detonateTick = this.f_19797_;

        // The owner counts only if its UUID names a loaded entity that is a Player; otherwise
        // damage falls back to the bare ratio.
        Entity resolved = this.ownerUUID != null ? serverLevel.m_8791_(this.ownerUUID) : null;
        Player owner = resolved instanceof Player player ? player : null;
        double radius = ToastsWeaponsConfig.CALAMITOUS_MARK_LIGHTNING_RADIUS.get();

        this.f_19804_.m_135381_(DATA_DETONATING, true);

        // With an owner, damage is the owner's f_22281_ attribute value times the ratio, so 8 and
        // 1.5 give 12; without one, the ratio itself is the damage.
        float damage = owner == null
                ? ToastsWeaponsConfig.CALAMITOUS_MARK_LIGHTNING_DAMAGE_RATIO.get().floatValue()
                : (float) owner.m_21133_(Attributes.f_22281_)
                        * ToastsWeaponsConfig.CALAMITOUS_MARK_LIGHTNING_DAMAGE_RATIO.get().floatValue();

        // The hit area is the bounding box grown by the radius on every side, a cube, so its
        // corners reach further than the radius.
        AABB box = this.m_20191_().m_82400_(radius);
        int killed = 0;
        for (Entity entity : serverLevel.m_6249_(null, box,
                e -> e instanceof LivingEntity && e.m_6084_() && e != owner)) {
            // A kill counts only when an entity that was alive before the hit is not alive after
            // it; the filter already excludes the owner.
            boolean wasAlive = entity.m_6084_();
            entity.f_19802_ = 0;
            entity.m_6469_(owner != null ? owner.m_269291_().m_269075_(owner) : serverLevel.m_269111_().m_269425_(), damage);
            if (wasAlive && !entity.m_6084_()) {
                killed++;
            }
        }

        // The ritual hook runs only when an owner was found and at least one entity died.
        if (owner != null && killed > 0) {
            CalamitySeedRitual.onMarkDetonation(
                    serverLevel, owner, this.m_20182_(), killed);
        }

        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12090_, SoundSource.WEATHER, 0.3f, 1.4f);
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12521_, SoundSource.WEATHER, 0.5f, 1.2f);

        // Each server player in the 24-block grown box gets its own packet. Fade is 1 -
        // distance/24, floored at 0.3: at 12 blocks the strength is 0.9, and at 20 blocks it is
        // 0.54.
        for (ServerPlayer nearby : serverLevel.m_45976_(ServerPlayer.class,
                this.m_20191_().m_82400_(DETONATE_SHAKE_RADIUS))) {
            double dist = nearby.m_20182_().m_82554_(this.m_20182_());
            float fade = (float) Math.max(0.3, 1.0 - dist / DETONATE_SHAKE_RADIUS);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> nearby),
                    new CameraShakePacket(DETONATE_SHAKE_STRENGTH * fade, DETONATE_SHAKE_TICKS));
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 10000.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
        // The target id is written but ignored on read, while the seed and diameter are restored.
        tag.m_128405_("TargetId", this.getTargetId());
        tag.m_128356_("Seed", this.getSeed());
        tag.m_128350_("OrbDiameter", this.getOrbDiameter());
        tag.m_128379_("Detonating", this.isDetonating());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
        }
        // Entity ids are assigned per session, so a saved id does not name the same entity here.
        this.f_19804_.m_135381_(DATA_TARGET_ID, -1);
        this.f_19804_.m_135381_(DATA_SEED, tag.m_128454_("Seed"));
        // A missing diameter falls back to 1.5, the same default as the synced field.
        this.f_19804_.m_135381_(DATA_ORB_DIAMETER,
                tag.m_128441_("OrbDiameter") ? tag.m_128457_("OrbDiameter") : 1.5f);
        this.f_19804_.m_135381_(DATA_DETONATING, tag.m_128471_("Detonating"));
        // The flash count restarts from the current age, and no damage is applied again.
        if (this.isDetonating()) {
            this.detonateTick = this.f_19797_;
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet carries this custom entity type to clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
