package com.pridalio.toastsweapons.util;

/**
 * Every animation-driven speed and duration in one place.
 * <p>
 * Durations are multiplied by the slowdown factors and speeds divided by them,
 * so changing a factor here rescales every dependent timing together.
 */
public final class AnimSpeed
{
    /** General animation slowdown factor. */
    public static final float SLOWDOWN = 1.0F;

    /** Slowdown factor for slash animations. */
    public static final float SLASH_SLOWDOWN = 1.0F;

    public static final double PROJECTILE_SPEED = -1.0;

    private AnimSpeed() {}

    public static float seconds(double seconds)  { return (float) (seconds * SLOWDOWN); }

    /**
     * Rounds the scaled count and floors it at 1, so zero or negative input still gives one tick.
     * For example, 3 ticks at a factor of 1.5 is 4.5, which rounds to 5.
     */
    public static int ticks(int ticks)          { return Math.max(1, Math.round(ticks * SLOWDOWN)); }

    public static int slashTicks(int ticks)     { return Math.max(1, Math.round(ticks * SLASH_SLOWDOWN)); }

    public static long slashMillis(long millis) { return Math.max(1L, Math.round(millis * (double) SLASH_SLOWDOWN)); }

    public static double speed(double speed) { return speed / SLOWDOWN; }

    /**
     * Converts a configured speed in blocks/second, scaled by the slowdown,
     * to blocks/tick.
     */
    public static double projectileSpeedPerTick(double configuredBlocksPerSecond)
    {
        double blocksPerSecond = configuredBlocksPerSecond / SLOWDOWN;
        // Twenty ticks per second, so 10 blocks/second becomes 0.5 blocks/tick at a factor of 1.
        return blocksPerSecond / 20.0d;
    }
}
