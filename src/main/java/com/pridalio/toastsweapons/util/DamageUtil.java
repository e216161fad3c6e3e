package com.pridalio.toastsweapons.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class DamageUtil
{
    /** Fraction of knockback kept for needle hits. */
    public static final double NEEDLE_KNOCKBACK_SCALE = 0.7D;
    /** Fraction of knockback kept for thunder hits. */
    public static final double THUNDER_KNOCKBACK_SCALE = 0.2D;
    /** Keeps full damage and suppresses only the velocity push. */
    public static final double NO_KNOCKBACK = 0.0D;
    public static final double FULL_KNOCKBACK = 1.0D;

    private DamageUtil() {}

    /**
     * Applies a damage source to a living entity and keeps only the requested
     * fraction of the resulting velocity push.
     */
    public static boolean hurt(LivingEntity target, DamageSource source, float damage, double knockbackScale)
    {
        target.f_19802_ = 0;
        // A scale of 1 or more takes this path, so scales above 1 never amplify knockback.
        if (knockbackScale >= FULL_KNOCKBACK) return target.m_6469_(source, damage);

        Vec3 before = target.m_20184_();
        boolean hurt = target.m_6469_(source, damage);
        Vec3 after = target.m_20184_();
        // Keeps the old velocity plus scale times the change the hit made, with negative scales
        // treated as 0. For example, a change of (1, 0.4, 0) at 0.2 keeps (0.2, 0.08, 0).
        target.m_20256_(before.m_82549_(after.m_82546_(before).m_82490_(Math.max(0.0D, knockbackScale))));
        target.f_19864_ = true;
        return hurt;
    }
}
