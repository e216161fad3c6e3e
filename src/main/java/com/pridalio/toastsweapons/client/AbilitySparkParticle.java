/*
 * Client-only textured particle that stores the given sprites, colour, velocity, size and
 * lifetime, then on each m_5989_ call sets f_107230_ from the squared remaining fraction of that
 * lifetime.
 */
package com.pridalio.toastsweapons.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AbilitySparkParticle extends TextureSheetParticle {
    public AbilitySparkParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz,
                                SpriteSet sprites, float r, float g, float b,
                                int lifetimeTicks, float size) {
        super(level, x, y, z);
        m_108335_(sprites);
        m_107253_(r, g, b);
        // Scales the size by 0.85 plus 0.4 times the value from m_188501_; a value of 0.5 gives
        // 1.05 × size.
        this.f_107663_ = size * (0.85F + this.f_107223_.m_188501_() * 0.4F);
        // Zero or negative lifetimes become 1, which also keeps the divisor in m_5989_ from being
        // zero.
        this.f_107225_ = Math.max(1, lifetimeTicks);
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.9F;
        this.f_107219_ = false;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        // Starts at 1 and is overwritten after each super.m_5989_ call.
        this.f_107230_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // Fade out quadratically over the particle's lifetime
        float progress = 1.0F - (float) this.f_107224_ / (float) this.f_107225_;
        // With f_107224_ = 5 and f_107225_ = 10, progress is 0.5 and the value is 0.25; the clamp
        // keeps it at 0 or above.
        this.f_107230_ = Math.max(0.0F, progress * progress);
    }

    // Always rendered at full brightness
    @Override
    protected int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
