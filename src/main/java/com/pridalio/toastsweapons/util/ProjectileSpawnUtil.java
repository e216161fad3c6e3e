/*
 * Picks points around a player where projectiles can appear. findSpawnPositions samples directions
 * on a Fibonacci sphere, rotated by one random angle per call, and places each at a random
 * distance from the centre of the player's AABB. collect keeps a point only if it lies outside the
 * slightly grown box, stays apart from points already kept and, when asked, has clear block lines
 * from the centre and on to the aim point. Up to four passes drop these checks one by one, all
 * adding to the same list. findSpawnPosition asks for a single point.
 */
package com.pridalio.toastsweapons.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileSpawnUtil
{
    /**
     * Outer spawn distance; with MIN_RADIUS_RATIO the points fall between 1.05 and 1.5 from the
     * centre.
     */
    public static final double SPAWN_RADIUS = 1.5;

    private static final double MIN_SEPARATION = 0.05;
    /**
     * Squared so that it can be compared with squared distances.
     */
    private static final double MIN_SEPARATION_SQ = MIN_SEPARATION * MIN_SEPARATION;
    /**
     * Samples tried per pass, so four passes test at most 640 candidates; a count above what is
     * accepted returns a shorter list.
     */
    private static final int    SAMPLE_COUNT = 160;
    /**
     * About 2.39996 radians; turning each sample by this angle spreads neighbouring samples evenly
     * around the vertical axis.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));
    /** Smallest spawn radius as a fraction of SPAWN_RADIUS. */
    private static final double MIN_RADIUS_RATIO = 0.7;

    private ProjectileSpawnUtil() {}

    public static Vec3 computeAimPoint(Player player)
    {
        HitResult hit = player.m_19907_(200.0, 1.0F, false);
        if (hit.m_6662_() != HitResult.Type.MISS) return hit.m_82450_();
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(200.0));
    }

    public static List<Vec3> findSpawnPositions(Level level, Player player, Vec3 aimPoint,
            int count, RandomSource random)
    {
        List<Vec3> result = new ArrayList<>();
        // A count of zero or less returns an empty list before any random value is drawn.
        if (count <= 0) return result;
        if (aimPoint == null) aimPoint = computeAimPoint(player);

        // Growing the box by MIN_SEPARATION also rejects points that only touch the player.
        AABB box = player.m_20191_().m_82400_(MIN_SEPARATION);
        Vec3 center = player.m_20191_().m_82399_();
        // One rotation is shared by all passes, so later passes try the same directions again with
        // new random radii.
        double rotation = random.m_188500_() * Math.PI * 2.0;

        // Each pass is less demanding than the last. The final pass ignores the
        // player's box and line of sight, keeping only mutual separation.
        collect(level, center, box, aimPoint, count, result, rotation, random, true, true);
        if (result.size() < count) collect(level, center, box, aimPoint, count, result, rotation, random, true, false);
        if (result.size() < count) collect(level, center, box, aimPoint, count, result, rotation, random, false, false);
        // With no box and no line checks, only mutual separation is left; the first sample of this
        // pass is always accepted while the list is still empty.
        if (result.size() < count) collect(level, center, null, aimPoint, count, result, rotation, random, false, false);
        return result;
    }

    public static Vec3 findSpawnPosition(Level level, Player player, Vec3 aimPoint, RandomSource random)
    {
        List<Vec3> points = findSpawnPositions(level, player, aimPoint, 1, random);
        return points.isEmpty() ? player.m_20191_().m_82399_() : points.get(0);
    }

    private static void collect(Level level, Vec3 center, AABB box, Vec3 aimPoint,
            int count, List<Vec3> result, double rotation, RandomSource random,
            boolean requireCenterLos, boolean requireAimLos)
    {
        for (int i = 0; i < SAMPLE_COUNT && result.size() < count; i++)
        {
            Vec3 dir = sampleDirection(i, rotation);
            // Radius example: a random draw of 0.5 gives 1.5 * (0.7 + 0.3 * 0.5) = 1.275.
            double radius = SPAWN_RADIUS * (MIN_RADIUS_RATIO + (1.0 - MIN_RADIUS_RATIO) * random.m_188500_());
            Vec3 point = center.m_82549_(dir.m_82490_(radius));
            // The && binds first, so a point is skipped if it lies inside a given box or within
            // MIN_SEPARATION of a kept point.
            if (box != null && box.m_82390_(point) || !isSeparated(point, result)) continue;
            if (requireCenterLos && !hasClearLine(level, center, point, null)) continue;
            // This check runs from the candidate point to the aim point, not from the player.
            if (requireAimLos && !hasClearLine(level, point, aimPoint, null)) continue;
            result.add(point);
        }
    }

    /** Evenly spread direction on the unit sphere (Fibonacci lattice). */
    private static Vec3 sampleDirection(int index, double rotation)
    {
        // y runs from 0.99375 at index 0 down to -0.99375 at index 159; the half-step offset keeps
        // samples off the poles.
        double y = 1.0 - ((index + 0.5) / SAMPLE_COUNT) * 2.0;
        // Clamped so that rounding cannot pass a negative value to sqrt.
        double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        double theta = rotation + index * GOLDEN_ANGLE;
        return new Vec3(Math.cos(theta) * r, y, Math.sin(theta) * r);
    }

    private static boolean isSeparated(Vec3 point, List<Vec3> existing)
    {
        for (Vec3 p : existing)
            if (p.m_82557_(point) < MIN_SEPARATION_SQ) return false;
        return true;
    }

    private static boolean hasClearLine(Level level, Vec3 from, Vec3 to, Entity context)
    {
        // Points that almost coincide count as a clear line, and no clip is run for them.
        if (from.m_82557_(to) < 1.0e-8) return true;
        ClipContext clip = new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, context);
        return level.m_45547_(clip).m_6662_() == HitResult.Type.MISS;
    }
}
