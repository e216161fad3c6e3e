// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Function;

/** One field of a record codec (field codec + getter); create() joins the fields into a Codec of O. */
public class RecordCodecBuilder<O, F> {
    final MapCodec<F> field;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; this.getter = getter; }

    void encodeInto(O value, JsonObject json) { field.encode(getter.apply(value), json); }

    public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
        Built<O> b = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override public JsonElement encode(O value) {
                JsonObject json = new JsonObject();
                for (RecordCodecBuilder<O, ?> f : b.fields) f.encodeInto(value, json);
                return json;
            }
            // Fields are decoded through MapCodec.decode, so a missing key throws
            // IllegalArgumentException here, where DataFixerUpper returns an error DataResult
            // instead.
            @Override public O decode(JsonElement json) { return b.decoder.apply(json.getAsJsonObject()); }
        };
    }

    /** The finished record: its fields and how to make O from a JSON object. */
    public static final class Built<O> {
        final List<RecordCodecBuilder<O, ?>> fields;
        final Function<JsonObject, O> decoder;
        Built(List<RecordCodecBuilder<O, ?>> fields, Function<JsonObject, O> decoder) { this.fields = fields; this.decoder = decoder; }
    }

    public static final class Instance<O> {
        /**
         * This stub has only the seven-field group, where DataFixerUpper's Instance has group
         * overloads for one to sixteen fields.
         */
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
                RecordCodecBuilder<O, T7> f7) {
            return new P7<>(f1, f2, f3, f4, f5, f6, f7);
        }
    }

    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> { R apply(T1 a, T2 b, T3 c, T4 d, T5 e, T6 f, T7 g); }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
            RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
        public Built<O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> fn) {
            return new Built<>(List.of(f1, f2, f3, f4, f5, f6, f7), j -> fn.apply(f1.field.decode(j), f2.field.decode(j), f3.field.decode(j),
                f4.field.decode(j), f5.field.decode(j), f6.field.decode(j), f7.field.decode(j)));
        }
    }
}
