// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// Vanilla sounds the mod plays, named by their SRG field names.
public class SoundEvents {
    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11676_ = of("f_11676_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11738_ = of("f_11738_");
    public static final SoundEvent f_11739_ = of("f_11739_");
    public static final SoundEvent f_11871_ = of("f_11871_");
    public static final SoundEvent f_11897_ = of("f_11897_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11937_ = of("f_11937_");
    public static final SoundEvent f_11983_ = of("f_11983_");
    public static final SoundEvent f_11986_ = of("f_11986_");
    public static final SoundEvent f_12001_ = of("f_12001_");
    public static final SoundEvent f_12008_ = of("f_12008_");
    public static final SoundEvent f_12090_ = of("f_12090_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12313_ = of("f_12313_");
    public static final SoundEvent f_12316_ = of("f_12316_");
    public static final SoundEvent f_12363_ = of("f_12363_");
    public static final SoundEvent f_12404_ = of("f_12404_");
    public static final SoundEvent f_12513_ = of("f_12513_");
    public static final SoundEvent f_12520_ = of("f_12520_");
    public static final SoundEvent f_12521_ = of("f_12521_");
    public static final SoundEvent f_144167_ = of("f_144167_");
    public static final SoundEvent f_144242_ = of("f_144242_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final SoundEvent f_144245_ = of("f_144245_");
    public static final Holder<SoundEvent> f_12210_ = Holder.direct(of("f_12210_"));

    /**
     * Each id here is minecraft: plus the field's own name, not the game's dotted sound path, so
     * code that reads or compares a sound's id sees other values than in the game.
     */
    private static SoundEvent of(String name) { return SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("minecraft", name)); }
}
