// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** Turns values into JSON and back (the game's codecs work on any format; JSON is the one used here). */
public interface Codec<A> {
    JsonElement encode(A value);
    A decode(JsonElement json);

    Codec<Float> FLOAT = new Codec<>() {
        @Override public JsonElement encode(Float value) { return new JsonPrimitive(value); }
        @Override public Float decode(JsonElement json) { return json.getAsFloat(); }
    };

    /** This codec as the value of a named field of an object. */
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
