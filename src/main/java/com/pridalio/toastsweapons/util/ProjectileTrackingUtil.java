package com.pridalio.toastsweapons.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileTrackingUtil
{
    /** Maximum turn per step, in degrees, when the target is close. */
    public static final double NEAR_TURN_DEGREES = 45.0;

    /** Maximum turn per step, in degrees, at or beyond the far distance. */
    public static final double FAR_TURN_DEGREES = 10.0;

    /** Distance to the target at which guidance reaches its far values. */
    public static final double TRACKING_FAR_DISTANCE = 20.0;

    /** Near circular-arc radius, in blocks, before interpolation to the far radius. */
    public static final double TURN_RADIUS_NEAR = 1.2;

    /** Far circular-arc radius, in blocks, reached at the far distance. */
    public static final double TURN_RADIUS_FAR = 3.0;

    /** Targets within this many steps are moved to directly. */
    public static final double LANDING_CLAMP_FACTOR = 1.2;

    /** Geometric tolerance for avoiding NaN/near-NaN from collinear directions. */
    private static final double EPSILON = 1.0e-8;

    private ProjectileTrackingUtil() {}

    /**
     * Weapon-neutral lockon eligibility.
     */
    public static boolean isHittable(Entity target, Entity attacker)
    {
        if (target == null || target.m_213877_() || !target.m_6084_() || target.m_5833_()) return false;
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_()))
            return false;
        // With no attacker, only the checks above apply.
        if (attacker == null) return true;

        // The attacker itself is excluded, and so are ownable entities whose owner UUID matches
        // the attacker's.
        if (target == attacker || attacker.m_7307_(target)) return false;
        if (target instanceof OwnableEntity ownable
                && attacker.m_20148_().equals(ownable.m_21805_())) return false;

        // Players and other attackers are tested against different damage sources built from the
        // attacker.
        DamageSource source = attacker instanceof Player attackerPlayer
                ? attacker.m_269291_().m_269075_(attackerPlayer)
                : attacker.m_269291_().m_269264_();
        return !target.m_6673_(source);
    }

    /**
     * Turns a projectile toward the target along an arc whose radius grows with
     * the distance to the target.
     *
     * @param currentMotion the projectile's current delta movement
     * @param toTarget      vector from projectile to target
     * @param speed         per-tick projectile speed; pass {@code <= 0}
     *                      to use the current motion length
     */
    public static Vec3 steerTowardsRadius(Vec3 currentMotion, Vec3 toTarget, double speed)
    {
        if (currentMotion == null || toTarget == null) return currentMotion;
        return steerTowardsRadius(currentMotion, toTarget, speed, turnRadiusFor(toTarget.m_82553_()));
    }

    /**
     * {@link #steerTowardsRadius(Vec3, Vec3, double)} with an explicit circular-arc radius.
     */
    public static Vec3 steerTowardsRadius(Vec3 currentMotion, Vec3 toTarget, double speed,
            double turnRadius)
    {
        if (currentMotion == null || toTarget == null) return currentMotion;

        // step only sets the turn angle. A speed of 0 or less is passed on as is, so the current
        // length is kept.
        double step = speed > 0.0 ? speed : currentMotion.m_82553_();
        return steerTowards(currentMotion, toTarget, speed,
                degreesForRadius(step, turnRadius));
    }

    /**
     * Converts a circular-arc radius into the equivalent per-step turn angle.
     * A radius smaller than half of one step is infeasible in discrete time, so
     * it saturates at the largest turn.
     */
    public static double degreesForRadius(double stepLength, double turnRadius)
    {
        // A non-positive radius or step means the turn is unlimited.
        if (turnRadius <= 0.0 || stepLength <= 0.0) return 180.0;

        // Turn angle for a one-step chord is 2*asin(step / 2r), with step / 2r clamped at 1 so the
        // angle tops out at 180. For example, step 1 and radius 3 give about 19.2 degrees.
        double half = Math.min(1.0, stepLength / (2.0 * turnRadius));
        return Math.toDegrees(2.0 * Math.asin(half));
    }

    /** Distance-dependent arc radius, capped at the far distance. */
    public static double turnRadiusFor(double distanceToTarget)
    {
        double t = Math.max(0.0, Math.min(1.0,
                distanceToTarget / TRACKING_FAR_DISTANCE));
        // Linear from 1.2 blocks at distance 0 to 3.0 at 20 or more. At 10 blocks it is 2.1.
        return TURN_RADIUS_NEAR + (TURN_RADIUS_FAR - TURN_RADIUS_NEAR) * t;
    }

    /**
     * A fixed-angular-budget direction steer. The next direction is never
     * farther than {@code fixedMaxTurnDegrees} from the current direction, even
     * if the target is behind the projectile.
     *
     * When the target is within {@link #LANDING_CLAMP_FACTOR} steps, the
     * remaining vector is returned as is.
     */
    public static Vec3 steerTowards(Vec3 currentMotion, Vec3 toTarget, double speed,
            double fixedMaxTurnDegrees)
    {
        if (currentMotion == null || toTarget == null) return currentMotion;

        // A near-zero target vector would divide by zero below.
        if (toTarget.m_82556_() < EPSILON) return currentMotion;

        double currentLength = currentMotion.m_82553_();
        double useSpeed = speed > 0.0 ? speed : currentLength;

        // If the remaining segment is about one step long, command it exactly.
        double distance = toTarget.m_82553_();
        // Returns the raw target vector, so the step length becomes the distance, at most 1.2
        // times useSpeed.
        if (distance <= useSpeed * LANDING_CLAMP_FACTOR) return toTarget;

        // A stationary projectile has no direction to turn from; aim it straight at the target.
        if (currentLength < EPSILON) return toTarget.m_82490_(useSpeed / distance);

        double maxTurn = Math.toRadians(fixedMaxTurnDegrees);
        Vec3 desired = toTarget.m_82490_(1.0 / distance);
        Vec3 current = currentMotion.m_82490_(1.0 / currentLength);

        // The clamp keeps rounding from pushing acos outside its domain and returning NaN.
        double dot = Math.max(-1.0, Math.min(1.0, current.m_82526_(desired)));
        double angle = Math.acos(dot);
        // Within budget, the direction snaps fully onto the target.
        if (angle <= maxTurn) return desired.m_82490_(useSpeed);

        // Opposite/collinear directions have no stable shared plane, so pick
        // an arbitrary perpendicular axis.
        Vec3 axis = current.m_82537_(desired);
        if (axis.m_82556_() < EPSILON) axis = anyPerpendicular(current);
        axis = axis.m_82541_();
        // Rotating by maxTurn about current x desired turns current toward desired.
        return rotateAroundAxis(current, axis, maxTurn).m_82490_(useSpeed);
    }

    /** Steers with no turn limit. */
    public static Vec3 steerDirectly(Vec3 currentMotion, Vec3 toTarget, double speed)
    {
        // A 180 degree budget lets every angle pass, so this always snaps to the target direction.
        return steerTowards(currentMotion, toTarget, speed, 180.0D);
    }

    public static Vec3 steerTowards(Vec3 currentMotion, Vec3 toTarget, double speed)
    {
        if (currentMotion == null || toTarget == null) return currentMotion;
        return steerTowards(currentMotion, toTarget, speed,
                maxTurnDegrees(toTarget.m_82553_()));
    }

    /** Only bends toward targets that are visible from {@code from}. */
    public static Vec3 steerWithLineOfSight(Level level, Vec3 from, Vec3 targetCenter,
            Vec3 currentMotion, Vec3 toTarget, double speed)
    {
        // When blocked, the motion is returned unchanged, including its speed.
        if (!hasLineOfSight(level, from, targetCenter)) return currentMotion;
        return steerTowardsRadius(currentMotion, toTarget, speed);
    }

    /**
     * Line-of-sight check against colliding blocks; fluids are ignored.
     * Without a level the line is treated as clear.
     */
    public static boolean hasLineOfSight(Level level, Vec3 from, Vec3 to)
    {
        if (level == null) return true;
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, null));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Distance-dependent maximum angular correction for each simulation step.
     * Near the target the projectile may turn sharply; far away it can only
     * drift.
     */
    public static double maxTurnDegrees(double distanceToTarget)
    {
        double t = Math.max(0.0, Math.min(1.0,
                distanceToTarget / TRACKING_FAR_DISTANCE));
        // Linear from 45 degrees at distance 0 to 10 at 20 or more. At 10 blocks it is 27.5.
        return NEAR_TURN_DEGREES
                + (FAR_TURN_DEGREES - NEAR_TURN_DEGREES) * t;
    }

    /** Rodrigues' rotation of {@code v} around a unit {@code axis}. */
    private static Vec3 rotateAroundAxis(Vec3 v, Vec3 axis, double angle)
    {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // The axis must be unit length, or the result is distorted.
        return v.m_82490_(cos)
                .m_82549_(axis.m_82537_(v).m_82490_(sin))
                .m_82549_(axis.m_82490_(axis.m_82526_(v) * (1.0 - cos)));
    }

    private static Vec3 anyPerpendicular(Vec3 v)
    {
        // The reference is chosen so it is never nearly parallel to v, which keeps the cross
        // product away from zero. The caller normalizes it.
        Vec3 reference = Math.abs(v.f_82480_) < 0.99 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        return v.m_82537_(reference);
    }

}
