// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.core.particles;

import java.util.Locale;
import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    /**
     * Scale is kept as given; the game clamps it to between 0.01 and 4.
     */
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }
    @Override public ParticleType<?> m_6012_() { return ParticleTypes.DUST; }
    @Override public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(color.x()); buf.writeFloat(color.y()); buf.writeFloat(color.z()); buf.writeFloat(scale);
    }
    @Override public String m_5942_() { return String.format(Locale.ROOT, "minecraft:dust %.2f %.2f %.2f %.2f", color.x(), color.y(), color.z(), scale); }
}
