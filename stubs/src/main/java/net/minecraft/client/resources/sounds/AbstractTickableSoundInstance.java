// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound the sound manager ticks each client tick until it stops. */
public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent f_119570_;
    protected final SoundSource f_119571_;
    protected float f_119573_ = 1F;   // volume
    protected boolean f_119578_;      // looping
    protected boolean f_119582_;      // relative

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.f_119570_ = sound;
        this.f_119571_ = source;
    }

    public abstract void m_7788_();   // tick

    @Override public ResourceLocation m_7904_() { return f_119570_.m_11660_(); }
    @Override public boolean m_7775_() { return f_119578_; }
    @Override public float m_7769_() { return f_119573_; }
}
