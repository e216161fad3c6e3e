/*
 * A mark that sits on the center of its target's bounding box and explodes when its age reaches
 * the fuze, a tick count read from config when the mark is spawned. setTarget stores both the
 * session entity id and the target UUID. The id drives following, and after a reload, when the id
 * has been reset to -1, the UUID is used to look the target up again. If no target resolves, or
 * the target is not alive, the mark despawns without exploding. Detonation damages hittable living
 * entities within a sphere around the blast center inside CalamitySeedHandler.runSuppressed, then
 * spawns particles and sounds and sends faded camera shake. The flash count then runs up to
 * DETONATE_FLASH_TICKS before the mark despawns.
 */
package com.pridalio.toastsweapons.entity;

import com.pridalio.toastsweapons.CalamitySeedHandler;
import com.pridalio.toastsweapons.config.CalamitySeedConfig;
import com.pridalio.toastsweapons.networking.CameraShakePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileTrackingUtil;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Follows the center of a marked enemy. When the fuze runs out it explodes,
 * damaging nearby living entities, and despawns after a short flash.
 */
public class CalamitySeedMarkEntity extends Entity {

    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
            SynchedEntityData.m_135353_(CalamitySeedMarkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Fuze length in ticks, default 60; the player constructor overwrites it from config, and
     * reading saved data overwrites it when present.
     */
    private static final EntityDataAccessor<Integer> DATA_FUZE =
            SynchedEntityData.m_135353_(CalamitySeedMarkEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DETONATING =
            SynchedEntityData.m_135353_(CalamitySeedMarkEntity.class, EntityDataSerializers.f_135035_);
    /** Ticks elapsed since detonation, synced for the client flash. */
    private static final EntityDataAccessor<Integer> DATA_FLASH_TICKS =
            SynchedEntityData.m_135353_(CalamitySeedMarkEntity.class, EntityDataSerializers.f_135028_);

    public static final int DETONATE_FLASH_TICKS = 10;
    /**
     * Shake strength at the blast point, faded linearly to a 30 percent floor within SHAKE_RADIUS
     * blocks.
     */
    private static final float SHAKE_STRENGTH = 1.4f;
    private static final int SHAKE_TICKS = 12;
    private static final double SHAKE_RADIUS = 20.0;

    /**
     * Owner for isOwnedBy checks, the damage source and the hittable filter; null if none was
     * saved or resolved.
     */
    private UUID ownerUUID;
    /** Persistent id of the target, used to find it again after loading. */
    private UUID targetUUID;
    /** Base hit damage that the explosion damage is scaled from. */
    private float hitDamage;
    /** Server tick when detonated; -1 while ticking down. */
    private int detonateTick = -1;
    /**
     * Last observed target center; the fallback blast point when the target cannot be resolved at
     * detonation, and saved with the entity.
     */
    private Vec3 lastCenter;

    public CalamitySeedMarkEntity(EntityType<? extends CalamitySeedMarkEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts at the owner's position until setTarget moves it; the fuze is read from config once
     * here, so later config changes do not alter existing marks.
     */
    public CalamitySeedMarkEntity(Level level, Player owner) {
        super(toastsweapons.CALAMITY_SEED_MARK.get(), level);
        this.ownerUUID = owner.m_20148_();
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        this.m_20242_(true);
        this.f_19804_.m_135381_(DATA_FUZE, fuzeTicksFromConfig());
    }

    /**
     * Config seconds times 20, rounded and at least 1: 2.5 seconds gives 50 ticks, while 0.01
     * seconds rounds to 0 and becomes 1.
     */
    public static int fuzeTicksFromConfig() {
        return Math.max(1, (int) Math.round(CalamitySeedConfig.FUZE_SECONDS.get() * 20.0));
    }

    /**
     * Besides the synced id, keeps the UUID for reloads and moves the mark to the target's box
     * center at once, so lastCenter is set before the first update.
     */
    public void setTarget(Entity target) {
        this.f_19804_.m_135381_(DATA_TARGET_ID, target == null ? -1 : target.m_19879_());
        this.targetUUID = target == null ? null : target.m_20148_();
        if (target != null) {
            Vec3 center = target.m_20191_().m_82399_();
            this.lastCenter = center;
            this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        }
    }

    public int getTargetId() {
        return this.f_19804_.m_135370_(DATA_TARGET_ID);
    }

    /**
     * Floored at 1, so a zero or negative stored fuze still ends in detonation.
     */
    public int getFuzeTicks() {
        return Math.max(1, this.f_19804_.m_135370_(DATA_FUZE));
    }

    public boolean isDetonating() {
        return this.f_19804_.m_135370_(DATA_DETONATING);
    }

    public int getFlashTicks() {
        return this.f_19804_.m_135370_(DATA_FLASH_TICKS);
    }

    /**
     * Negative values become 0; the explosion deals this times DAMAGE_RATIO, so a mark never given
     * a damage deals 0.
     */
    public void setHitDamage(float damage) {
        this.hitDamage = Math.max(0.0f, damage);
    }

    /**
     * False for a mark with no owner; compares UUIDs, not session entity ids.
     */
    public boolean isOwnedBy(Player player) {
        return this.ownerUUID != null && this.ownerUUID.equals(player.m_20148_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
        this.f_19804_.m_135372_(DATA_FUZE, 60);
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

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // With detonateTick 80 and age 85 the mark syncs a flash of 5, and at 10 or more it
        // despawns.
        if (this.detonateTick >= 0) {
            int flash = this.f_19797_ - this.detonateTick;
            this.f_19804_.m_135381_(DATA_FLASH_TICKS, flash);
            if (flash >= DETONATE_FLASH_TICKS) {
                this.m_146870_();
            }
            return;
        }

        // After a reload the id is -1. The saved UUID is looked up here and the id restored, so
        // following resumes only if the target is loaded on this update.
        int targetId = this.getTargetId();
        if (targetId == -1 && this.targetUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity found = serverLevel.m_8791_(this.targetUUID);
            if (found != null) {
                targetId = found.m_19879_();
                this.f_19804_.m_135381_(DATA_TARGET_ID, targetId);
            }
        }
        // With no resolvable target, including a target that was never set, the mark despawns
        // instead of exploding.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || targetId == -1) {
            this.m_146870_();
            return;
        }

        Entity target = serverLevel.m_6815_(targetId);
        // A missing or dead target also removes the mark without a blast.
        if (target == null || !target.m_6084_()) {
            this.m_146870_();
            return;
        }

        Vec3 center = target.m_20191_().m_82399_();
        this.lastCenter = center;
        this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);

        // Compared with the mark's age after the position update, so with a fuze of 60 the blast
        // starts at age 60 on the target's current center.
        if (this.f_19797_ >= this.getFuzeTicks()) {
            this.detonate();
        }
    }

    /** Center of the live target, else the last known center, else the mark's own position. */
    private Vec3 detonationCenter() {
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.getTargetId() != -1) {
            Entity target = serverLevel.m_6815_(this.getTargetId());
            if (target != null && target.m_6084_()) {
                return target.m_20191_().m_82399_();
            }
        }
        return this.lastCenter != null ? this.lastCenter : this.m_20182_();
    }

    private void detonate() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Set before the blast, so later updates only run the flash branch.
        this.detonateTick = this.f_19797_;
        this.f_19804_.m_135381_(DATA_DETONATING, true);

        Entity resolved = this.ownerUUID != null ? serverLevel.m_8791_(this.ownerUUID) : null;
        Player owner = resolved instanceof Player player ? player : null;
        double radius = CalamitySeedConfig.EXPLOSION_RADIUS.get();
        // hitDamage times DAMAGE_RATIO, so 10 and 0.6 give 6; the owner's attributes play no part.
        float damage = (float) (this.hitDamage * CalamitySeedConfig.DAMAGE_RATIO.get());
        Vec3 center = this.detonationCenter();
        // Moves the mark onto the blast point so its synced position matches the explosion.
        this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);

        // Victims come from ProjectileTrackingUtil.isHittable given the possibly null owner, and
        // all damage is applied inside CalamitySeedHandler.runSuppressed.
        CalamitySeedHandler.runSuppressed(() -> {
            // The box query is trimmed to a sphere by the distance check below.
            for (LivingEntity victim : serverLevel.m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    e -> ProjectileTrackingUtil.isHittable(e, owner))) {
                // Distance is measured from the victim's box center, so a large entity that
                // overlaps the sphere but is centered outside it is skipped.
                if (victim.m_20191_().m_82399_().m_82554_(center) > radius) {
                    continue;
                }
                victim.f_19802_ = 0;
                victim.m_6469_(owner != null ? owner.m_269291_().m_269075_(owner) : serverLevel.m_269111_().m_269425_(), damage);
            }
        });

        // Dust spreads 0.45 of the radius per axis, so a radius of 4 gives 1.8.
        serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.2f, 0.62f), 1.8f),
                center.f_82479_, center.f_82480_, center.f_82481_, 70, radius * 0.45, radius * 0.45, radius * 0.45, 0.0);
        serverLevel.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                3, 0.3, 0.3, 0.3, 0.0);
        serverLevel.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 1.3f);
        serverLevel.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 0.7f);

        // The shake box is centered on the blast point; a player 10 blocks away gets 1.4 * 0.5 =
        // 0.7.
        for (ServerPlayer nearby : serverLevel.m_45976_(ServerPlayer.class,
                new AABB(center, center).m_82400_(SHAKE_RADIUS))) {
            double dist = nearby.m_20182_().m_82554_(center);
            float fade = (float) Math.max(0.3, 1.0 - dist / SHAKE_RADIUS);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> nearby),
                    new CameraShakePacket(SHAKE_STRENGTH * fade, SHAKE_TICKS));
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 9216.0;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
        if (this.targetUUID != null) {
            tag.m_128362_("Target", this.targetUUID);
        }
        tag.m_128405_("TargetId", this.getTargetId());
        // Saves the floored fuze, so a stored 0 comes back as 1.
        tag.m_128405_("Fuze", this.getFuzeTicks());
        tag.m_128350_("HitDamage", this.hitDamage);
        if (this.lastCenter != null) {
            tag.m_128347_("CenterX", this.lastCenter.f_82479_);
            tag.m_128347_("CenterY", this.lastCenter.f_82480_);
            tag.m_128347_("CenterZ", this.lastCenter.f_82481_);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
        }
        // The session id is always cleared; the update resolves it again from the Target UUID.
        this.f_19804_.m_135381_(DATA_TARGET_ID, -1);
        if (tag.m_128403_("Target")) {
            this.targetUUID = tag.m_128342_("Target");
        }
        // Without a saved Fuze value, the synced default of 60 remains.
        if (tag.m_128441_("Fuze")) {
            this.f_19804_.m_135381_(DATA_FUZE, tag.m_128451_("Fuze"));
        }
        this.hitDamage = tag.m_128457_("HitDamage");
        // lastCenter is restored only when CenterX exists, and the Y and Z keys are read alongside
        // it.
        if (tag.m_128441_("CenterX")) {
            this.lastCenter = new Vec3(tag.m_128459_("CenterX"), tag.m_128459_("CenterY"), tag.m_128459_("CenterZ"));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet carries this custom entity type to clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
