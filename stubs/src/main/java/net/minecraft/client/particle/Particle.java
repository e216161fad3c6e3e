// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

// The mod writes these fields under both their SRG and their Mojang names; sync() carries the value
// written last into both (the engine calls it around tick and render).
public abstract class Particle {
    protected final RandomSource random = RandomSource.m_216327_();
    protected final RandomSource f_107223_ = random;
    protected double f_107209_, f_107210_, f_107211_; // xo, yo, zo
    protected double f_107212_, f_107213_, f_107214_; // x, y, z
    protected double xd, yd, zd, f_107215_, f_107216_, f_107217_;
    protected int age, lifetime, f_107224_, f_107225_;
    protected float gravity, f_107226_;
    protected float friction = 0.98F, f_172258_ = 0.98F;
    protected boolean hasPhysics = true, f_107219_ = true;
    protected float f_107227_ = 1F, f_107228_ = 1F, f_107229_ = 1F; // rCol, gCol, bCol
    protected float alpha = 1F, f_107230_ = 1F;
    protected float roll, oRoll, f_107231_, f_107204_;
    protected boolean removed;
    private final double[] seen = new double[12];

    protected Particle(ClientLevel level, double x, double y, double z) {
        f_107209_ = f_107212_ = x;
        f_107210_ = f_107213_ = y;
        f_107211_ = f_107214_ = z;
        lifetime = f_107225_ = (int) (4.0F / (random.m_188501_() * 0.9F + 0.1F));
        sync();
    }

    protected final double pick(int i, double mojang, double srg) {
        double v = mojang != seen[i] ? mojang : srg;
        seen[i] = v;
        return v;
    }

    public void sync() {
        xd = f_107215_ = pick(0, xd, f_107215_);
        yd = f_107216_ = pick(1, yd, f_107216_);
        zd = f_107217_ = pick(2, zd, f_107217_);
        age = f_107224_ = (int) pick(3, age, f_107224_);
        lifetime = f_107225_ = (int) pick(4, lifetime, f_107225_);
        gravity = f_107226_ = (float) pick(5, gravity, f_107226_);
        friction = f_172258_ = (float) pick(6, friction, f_172258_);
        hasPhysics = f_107219_ = pick(7, hasPhysics ? 1 : 0, f_107219_ ? 1 : 0) != 0;
        alpha = f_107230_ = (float) pick(8, alpha, f_107230_);
        roll = f_107231_ = (float) pick(9, roll, f_107231_);
        oRoll = f_107204_ = (float) pick(10, oRoll, f_107204_);
    }

    public void m_107253_(float r, float g, float b) { setColor(r, g, b); }

    public void setColor(float r, float g, float b) {
        f_107227_ = r;
        f_107228_ = g;
        f_107229_ = b;
    }

    public void m_5989_() { tick(); }

    public void tick() {
        sync();
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (age++ >= lifetime) {
            remove();
        } else {
            yd -= 0.04 * gravity;
            // no block collisions here: the stand-in's particles only drift
            f_107212_ += xd;
            f_107213_ += yd;
            f_107214_ += zd;
            xd *= friction;
            yd *= friction;
            zd *= friction;
        }
        sync();
    }

    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    public ParticleRenderType m_7556_() { return getRenderType(); }

    // overridden under one name or the other; m_7556_ is what the engine asks
    public ParticleRenderType getRenderType() { return null; }

    protected int m_6355_(float partialTick) { return getLightColor(partialTick); }

    // open sky, no block light (the stand-in level has no light engine)
    protected int getLightColor(float partialTick) { return 15 << 20; }

    public void remove() { removed = true; }

    public boolean m_107276_() { return !removed; }
}
