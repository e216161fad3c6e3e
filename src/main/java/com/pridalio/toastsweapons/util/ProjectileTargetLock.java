/*
 * Holds one target UUID for a projectile and turns it back into a living entity. current resolves
 * it only on a ServerLevel and only while ProjectileTrackingUtil.isHittable still accepts it for
 * the attacker. resolve, adopt and adoptEntity call current first and replace the lock only when
 * it gives null. save and load keep the UUID in a tag under a key chosen by the caller.
 */
package com.pridalio.toastsweapons.util;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ProjectileTargetLock
{
    /**
     * Null means unlocked. isLocked checks only this field, so it can be true while current
     * returns null.
     */
    @Nullable private UUID targetUUID;

    /** The locked target if it is still hittable; only resolved on the server. */
    @Nullable public LivingEntity current(Level level, @Nullable Entity attacker)
    {
        if (targetUUID == null) return null;
        if (level instanceof ServerLevel serverLevel)
        {
            Entity entity = serverLevel.m_8791_(targetUUID);
            return entity instanceof LivingEntity living
                    && ProjectileTrackingUtil.isHittable(living, attacker) ? living : null;
        }
        // On a level that is not a ServerLevel the result is always null, even when locked.
        return null;
    }

    public boolean isLocked() { return targetUUID != null; }

    @Nullable public UUID getTargetUUID() { return targetUUID; }

    /** Forces the locked target, replacing any existing lock. */
    public void force(@Nullable Entity target)
    {
        // Skips the hittable check, unlike the search in resolve.
        targetUUID = target == null ? null : target.m_20148_();
    }

    public void setTargetUUID(@Nullable UUID uuid) { targetUUID = uuid; }

    public void clear() { targetUUID = null; }

    @Nullable
    public LivingEntity resolve(Level level, @Nullable Entity attacker,
            Vec3 from, double radius, boolean requireLineOfSight)
    {
        LivingEntity locked = current(level, attacker);
        if (locked != null) return locked;

        // The scan is a cube with half-size radius; candidates in its corners beyond radius are
        // removed by the distance test below.
        AABB scanBox = new AABB(from, from).m_82400_(radius);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, scanBox,
                e -> ProjectileTrackingUtil.isHittable(e, attacker));
        LivingEntity best = null;
        // Starting at radius squared rejects anything at or beyond radius, and the strict test
        // keeps the earlier of two equally distant candidates.
        double bestDistSqr = radius * radius;
        for (LivingEntity candidate : candidates)
        {
            double distSqr = candidate.m_20182_().m_82557_(from);
            if (distSqr >= bestDistSqr) continue;
            // Line of sight is tested only for candidates that are closer, which saves block
            // clips.
            if (requireLineOfSight && !ProjectileTrackingUtil.hasLineOfSight(
                    level, from, candidate.m_20191_().m_82399_())) continue;
            best = candidate;
            bestDistSqr = distSqr;
        }
        // Finding nothing clears the lock, including a UUID that no longer resolves.
        targetUUID = best == null ? null : best.m_20148_();
        return best;
    }

    /** Adopts a supplied candidate only when there is no valid target yet. */
    @Nullable
    public LivingEntity adopt(Level level, @Nullable Entity attacker, @Nullable LivingEntity candidate)
    {
        LivingEntity locked = current(level, attacker);
        if (locked != null) return locked;
        // A null candidate clears the lock.
        targetUUID = candidate == null ? null : candidate.m_20148_();
        return candidate;
    }

    /** Entity-typed adoption for candidates that are not always living. */
    @Nullable
    public LivingEntity adoptEntity(Level level, @Nullable Entity attacker, @Nullable Entity candidate)
    {
        LivingEntity locked = current(level, attacker);
        if (locked != null) return locked;
        targetUUID = candidate == null ? null : candidate.m_20148_();
        // A non-living candidate is still locked by UUID but gives null here, and current will
        // also give null for it.
        return candidate instanceof LivingEntity living ? living : null;
    }

    public void save(CompoundTag tag, String key)
    {
        // When unlocked nothing is written, so any value already in the tag under key stays.
        if (targetUUID != null) tag.m_128362_(key, targetUUID);
    }

    public void load(CompoundTag tag, String key)
    {
        // A missing key leaves the current lock in place instead of clearing it.
        if (tag.m_128403_(key)) targetUUID = tag.m_128342_(key);
    }
}
