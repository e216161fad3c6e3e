// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.util;

import java.util.Random;

/**
 * A class wrapping java.util.Random here, while the game's RandomSource is an interface with its
 * own generators.
 */
public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) { random = new Random(seed); }
    public static RandomSource m_216327_() { return new RandomSource(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().getId()); }
    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }

    public void m_188584_(long seed) { random.setSeed(seed); }
    public boolean m_188499_() { return random.nextBoolean(); }
    public boolean nextBoolean() { return m_188499_(); }
    public double m_188500_() { return random.nextDouble(); }
    public float m_188501_() { return random.nextFloat(); }
    public float nextFloat() { return m_188501_(); }
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public long m_188505_() { return random.nextLong(); }
    public double m_188583_() { return random.nextGaussian(); }
}
