/*
 * Describes one calamity-arc particle as seven floats: a direction vector, a length and an RGB
 * color. These values travel three ways, and each must keep the same field order. CODEC reads and
 * writes them by name. DESERIALIZER parses them from command text or reads them from a network
 * buffer. m_7711_ writes the buffer form that DESERIALIZER reads back. The direction, length, red,
 * green and blue accessors expose the values to readers, and m_6012_ ties every instance to the
 * CALAMITY_ARC type.
 */
package com.pridalio.toastsweapons.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public class CalamityArcParticleOptions implements ParticleOptions {
    /**
     * Maps the named fields dx, dy, dz, length, r, g and b, in that order, onto the seven-float
     * constructor.
     */
    public static final Codec<CalamityArcParticleOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("dx").forGetter(o -> o.dirX),
            Codec.FLOAT.fieldOf("dy").forGetter(o -> o.dirY),
            Codec.FLOAT.fieldOf("dz").forGetter(o -> o.dirZ),
            Codec.FLOAT.fieldOf("length").forGetter(o -> o.length),
            Codec.FLOAT.fieldOf("r").forGetter(o -> o.r),
            Codec.FLOAT.fieldOf("g").forGetter(o -> o.g),
            Codec.FLOAT.fieldOf("b").forGetter(o -> o.b)
    ).apply(instance, (dx, dy, dz, len, rr, gg, bb) -> new CalamityArcParticleOptions(dx, dy, dz, len, rr, gg, bb)));

    public static final ParticleOptions.Deserializer<CalamityArcParticleOptions> DESERIALIZER =
            new ParticleOptions.Deserializer<>() {
                // Parses the text after the particle name, where each of the seven floats must be
                // preceded by one space. For example, " 0 1 0 2.5 1 0.5 0" gives direction
                // (0,1,0), length 2.5 and color (1,0.5,0). A missing space or number throws
                // CommandSyntaxException.
                @Override
                public CalamityArcParticleOptions m_5739_(ParticleType<CalamityArcParticleOptions> type, StringReader reader) throws CommandSyntaxException {
                    reader.expect(' ');
                    float dx = reader.readFloat();
                    reader.expect(' ');
                    float dy = reader.readFloat();
                    reader.expect(' ');
                    float dz = reader.readFloat();
                    reader.expect(' ');
                    float len = reader.readFloat();
                    reader.expect(' ');
                    float r = reader.readFloat();
                    reader.expect(' ');
                    float g = reader.readFloat();
                    reader.expect(' ');
                    float b = reader.readFloat();
                    return new CalamityArcParticleOptions(dx, dy, dz, len, r, g, b);
                }

                // Reads seven floats in the order m_7711_ writes them. Java evaluates the
                // arguments from left to right, which lines them up with the constructor's
                // parameters.
                @Override
                public CalamityArcParticleOptions m_6507_(ParticleType<CalamityArcParticleOptions> type, FriendlyByteBuf buf) {
                    return new CalamityArcParticleOptions(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
                }
            };

    private final float dirX;
    private final float dirY;
    private final float dirZ;
    private final float length;
    private final float r;
    private final float g;
    private final float b;

    /**
     * Narrows each double component of dir to float, so any precision beyond float is lost.
     */
    public CalamityArcParticleOptions(Vec3 dir, float length, float r, float g, float b) {
        this((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_, length, r, g, b);
    }

    public CalamityArcParticleOptions(float dirX, float dirY, float dirZ, float length, float r, float g, float b) {
        this.dirX = dirX;
        this.dirY = dirY;
        this.dirZ = dirZ;
        this.length = length;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Builds a fresh Vec3 from the stored floats on every call, widening each one to double.
     */
    public Vec3 direction() {
        return new Vec3(this.dirX, this.dirY, this.dirZ);
    }

    public float length() {
        return this.length;
    }

    public float red() {
        return this.r;
    }

    public float green() {
        return this.g;
    }

    public float blue() {
        return this.b;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return toastsweapons.CALAMITY_ARC.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(this.dirX);
        buf.writeFloat(this.dirY);
        buf.writeFloat(this.dirZ);
        buf.writeFloat(this.length);
        buf.writeFloat(this.r);
        buf.writeFloat(this.g);
        buf.writeFloat(this.b);
    }

    /**
     * Prints what the registry returns for this particle's type, then the values: direction to
     * three decimals, and length and color to two. Locale.ROOT keeps the decimal mark a dot
     * whatever the default locale.
     */
    @Override
    public String m_5942_() {
        return String.format(Locale.ROOT, "%s[%.3f %.3f %.3f len=%.2f %.2f %.2f %.2f]",
                BuiltInRegistries.f_257034_.m_7981_(this.m_6012_()),
                dirX, dirY, dirZ, length, r, g, b);
    }
}
