package com.pridalio.toastsweapons.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * One rune of the Calamity Seed's sigil: a randomly sized, slowly spinning
 * sprite tinted either hot pink or orange at random. No gravity; it drifts with
 * its given velocity, eases in and then fades out.
 */
@OnlyIn(Dist.CLIENT)
public class CalamitySigilParticle extends TextureSheetParticle {

    private static final float SIZE = 2.0F;
    private static final float FADE_IN_TICKS = 2.0F;
    private static final int LIFETIME = 20;
    private static final float FADE_OUT_TICKS = 10.0F;

    public CalamitySigilParticle(ClientLevel level, double x, double y, double z, double vx, double vy,
            double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.pickSprite(sprites);
        if (this.random.nextBoolean()) {
            this.setColor(1.0F, 0.22F, 0.52F); // hot pink
        } else {
            this.setColor(1.0F, 0.55F, 0.12F); // orange
        }
        // Size is randomised to between 1.5 and 2.5.
        this.quadSize = SIZE * (0.75F + this.random.nextFloat() * 0.5F);
        this.lifetime = LIFETIME;
        this.gravity = 0.0F;
        // Below 1, the drift slows a little every tick.
        this.friction = 0.9F;
        this.hasPhysics = false;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.roll = this.random.nextFloat() * ((float) Math.PI * 2.0F);
        // oRoll matches roll, so the first frame does not interpolate a spin from zero.
        this.oRoll = this.roll;
    }

    @Override
    public void tick() {
        super.tick();
        // Example: age 0 gives alpha 0 and age 1 gives 0.5. Alpha is full from age 2 until the
        // last 10 ticks, reaching 0.5 at age 15.
        float fadeIn = Math.min(1.0F, (float) this.age / FADE_IN_TICKS);
        float fadeOut = Math.min(1.0F, (float) (this.lifetime - this.age) / FADE_OUT_TICKS);
        this.alpha = fadeIn * fadeOut;
        // slow spin (radians per tick)
        this.roll += 0.035F;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0; // full brightness
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
