// Stand-in for DataFixerUpper's RecordCodecBuilder: one field (its MapCodec and getter) of a record codec; group(...) of 1, 2 or 5 fields (or 1 and one more) then apply(instance, constructor) gives the record's MapCodec.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    private F read(JsonObject object) {
        return codec.decode(object);
    }

    private void write(O value, JsonObject object) {
        codec.encode(getter.apply(value), object);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private static <O> MapCodec<O> record(Function<JsonObject, O> read, java.util.function.BiConsumer<O, JsonObject> write) {
        return new MapCodec<>() {
            @Override
            public O decode(JsonObject object) {
                return read.apply(object);
            }

            @Override
            public void encode(O value, JsonObject object) {
                write.accept(value, object);
            }
        };
    }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> b1) {
            return new P1<>(b1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2) {
            return new P2<>(b1, b2);
        }



        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2,
                                                                    RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4,
                                                                    RecordCodecBuilder<O, T5> b5) {
            return new P5<>(b1, b2, b3, b4, b5);
        }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> b1) {
        /** One more field after this one (as NeoForge's LootModifier.codecStart is followed by the modifier's own). */
        public <T2> P2<O, T1, T2> and(RecordCodecBuilder<O, T2> b2) {
            return new P2<>(b1, b2);
        }

        /**
         * Here and in P2 and P5, instance is ignored and the MapCodec is returned directly,
         * whereas DataFixerUpper's apply combines the fields through the instance and returns an
         * App.
         */
        public MapCodec<O> apply(Instance<O> instance, Function<T1, O> f) {
            return record(o -> f.apply(b1.read(o)), (v, o) -> b1.write(v, o));
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> f) {
            return record(o -> f.apply(b1.read(o), b2.read(o)), (v, o) -> {
                b1.write(v, o);
                b2.write(v, o);
            });
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3,
                                            RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5) {
        public MapCodec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> f) {
            return record(o -> f.apply(b1.read(o), b2.read(o), b3.read(o), b4.read(o), b5.read(o)), (v, o) -> {
                b1.write(v, o);
                b2.write(v, o);
                b3.write(v, o);
                b4.write(v, o);
                b5.write(v, o);
            });
        }
    }

    @FunctionalInterface
    public interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }
}
