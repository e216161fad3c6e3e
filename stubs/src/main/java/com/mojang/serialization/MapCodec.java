// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** A codec for one named field of a JSON object. */
public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) { this.name = name; this.codec = codec; }

    public void encode(A value, JsonObject into) { into.add(name, codec.encode(value)); }
    public A decode(JsonObject from) {
        if (!from.has(name)) throw new IllegalArgumentException("No key " + name + " in " + from);
        return codec.decode(from.get(name));
    }
    /** This field of a record O, read with getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }
}
