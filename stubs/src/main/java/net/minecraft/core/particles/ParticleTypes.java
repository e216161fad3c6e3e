// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.core.particles;

// Vanilla particles the mod sends, named by their SRG field names.
public class ParticleTypes {
    public static final SimpleParticleType f_123767_ = of("f_123767_");
    public static final SimpleParticleType f_123796_ = of("f_123796_");
    public static final SimpleParticleType f_123797_ = of("f_123797_");
    public static final SimpleParticleType f_123810_ = of("f_123810_");
    public static final SimpleParticleType f_123813_ = of("f_123813_");
    public static final SimpleParticleType f_175821_ = of("f_175821_");
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false, null) {
        @Override public com.mojang.serialization.Codec<DustParticleOptions> m_7652_() { return null; }
    };

    private static SimpleParticleType of(String name) {
        SimpleParticleType t = new SimpleParticleType(false);
        t.vanillaName = "minecraft:" + name;
        return t;
    }
}
