// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    String vanillaName; // set by ParticleTypes; mod types are named by the particle registry

    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter, null); }
    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public void m_7711_(FriendlyByteBuf buf) { }
    @Override public String m_5942_() { return vanillaName != null ? vanillaName : String.valueOf(BuiltInRegistries.f_257034_.m_7981_(this)); }
    @Override public Codec<SimpleParticleType> m_7652_() { return null; } // particles never leave this JVM
}
