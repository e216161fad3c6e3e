// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19564_() { return amplifier; }
    public boolean m_267577_() { return duration == -1; }

    // a stronger effect replaces this one; an equal one only extends the duration
    public boolean m_19558_(MobEffectInstance other) {
        boolean longer = !m_267577_() && (other.m_267577_() || other.duration > duration);
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; }
        else if (other.amplifier == amplifier && longer) duration = other.duration;
        else return false;
        ambient = other.ambient; visible = other.visible; showIcon = other.showIcon;
        return true;
    }

    // applies the effect on its ticks and counts down; false once it has run out
    public boolean m_19552_(LivingEntity entity) {
        if (!m_267577_() && duration <= 0) return false;
        if (effect.m_6584_(m_267577_() ? entity.f_19797_ : duration, amplifier)) effect.m_6742_(entity, amplifier);
        if (!m_267577_()) duration--;
        return m_267577_() || duration > 0;
    }

    @Override public String toString() { return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + (m_267577_() ? "infinite" : duration); }
}
