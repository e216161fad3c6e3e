package com.pridalio.toastsweapons.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A tumbling ice shard particle. It carries an extra {@link #spin} added to its
 * roll every tick so it tumbles while drifting, and fades out near the end of its life.
 */
@OnlyIn(Dist.CLIENT)
public class IceShardParticle extends TextureSheetParticle {

    private final float spin;

    public IceShardParticle(ClientLevel level, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed,
                            SpriteSet sprites) {
        super(level, x, y, z);
        this.m_108335_(sprites);

        // The size comes out between 0.0525 and 0.1125.
        this.f_107663_ = 0.075F * (0.7F + this.f_107223_.m_188501_() * 0.8F);
        // The lifetime comes out between 18 and 33 ticks.
        this.f_107225_ = 18 + this.f_107223_.m_188503_(16);
        this.f_107226_ = 0.7F;
        this.f_172258_ = 0.96F;
        this.f_107219_ = false;

        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;

        // Start at a random phase; initialise prev==current so frame one
        // doesn't lerp from zero and pop the shard's facing.
        this.f_107231_ = f_107204_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2F);
        // The spin is fixed per shard, in [-1.3, 1.3) radians added to the roll each tick.
        this.spin = (this.f_107223_.m_188501_() - 0.5F) * 2.6F;
        this.f_107230_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        // The previous roll is saved before adding spin, so rendering interpolates between the
        // last and the new roll.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spin;
        super.m_5989_(); // advances motion and ages the particle
        // Fade out over the last 40% of its life, staying fully opaque until then.
        float k = 1.0F - (float) this.f_107224_ / (float) this.f_107225_;
        // k is the fraction of life left. At lifetime 20 and age 16, k=0.2 gives alpha 0.5, and up
        // to age 12 alpha stays 1.
        this.f_107230_ = Math.min(1.0F, k / 0.40F);
    }

    /**
     * The floor is packed block light 5 and sky light 5.
     */
    @Override
    protected int m_6355_(float partialTick) {
        // Never darker than block/sky light 5 so the shard stays visible in the dark.
        int packed = super.m_6355_(partialTick);
        int block = Math.max((packed & 0xFFFF) >> 4, 5);
        int sky = Math.max(packed >> 20 & 0xFFFF, 5);
        return LightTexture.m_109885_(block, sky);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
