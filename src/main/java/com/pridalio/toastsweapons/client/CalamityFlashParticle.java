/*
 * A stationary, always full-bright flash that is fully opaque when spawned, fades in even steps
 * and is removed after three ticks. Its tick never calls the superclass tick, so no velocity or
 * gravity is ever applied and age advances only here.
 */
package com.pridalio.toastsweapons.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** The strike moment: one short-lived bright pink flash that fades out over its lifetime. */
@OnlyIn(Dist.CLIENT)
public class CalamityFlashParticle extends TextureSheetParticle {

    private static final float SIZE = 3.0F;
    private static final int LIFETIME = 3;

    public CalamityFlashParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.pickSprite(sprites);
        this.setColor(1.0F, 0.62F, 0.82F);
        this.quadSize = SIZE;
        this.lifetime = LIFETIME;
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
        this.alpha = 1.0F; // fully opaque from the first frame
    }

    @Override
    public void tick() {
        this.age++;
        // The removal check runs before the alpha update, so the last visible alpha is at age 2.
        if (this.age >= this.lifetime) {
            this.remove();
            return;
        }
        // With a lifetime of 3, age 1 gives alpha 1 - 1/3 ≈ 0.67, age 2 gives ≈ 0.33, and age 3
        // removes the particle.
        this.alpha = this.age <= 0 ? 1.0F : Math.max(0.0F, 1.0F - (float) this.age / (float) this.lifetime);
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
