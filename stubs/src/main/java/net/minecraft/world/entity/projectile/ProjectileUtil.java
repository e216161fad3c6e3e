// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    // the entity in box whose box the segment start..end meets first, within maxDistSqr (0 = no limit)
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        // The game inflates each box by the entity's pick radius; here the box stays unchanged.
        return nearest(shooter.m_9236_(), shooter, start, end, box, filter, 0.0, maxDistSqr);
    }

    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
        // The game's version picks by clip distance alone and reports the entity's position.
        return nearest(level, projectile, start, end, box, filter, 0.3, Double.MAX_VALUE);
    }

    private static EntityHitResult nearest(Level level, Entity self, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double inflate, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(self, box, filter)) {
            AABB bb = e.m_20191_().m_82400_(inflate);
            Optional<Vec3> clip = bb.m_82371_(start, end);
            if (bb.m_82390_(start)) {
                if (best >= 0.0) { hit = e; at = clip.orElse(start); best = 0.0; }
            } else if (clip.isPresent()) {
                double d = start.m_82557_(clip.get());
                if (d < best || best == 0.0) { hit = e; at = clip.get(); best = d; }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
