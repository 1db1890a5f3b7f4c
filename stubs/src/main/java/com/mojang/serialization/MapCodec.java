// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Takes a JsonObject and throws on failure, where DataFixerUpper's MapCodec returns a
     * DataResult.
     */
    public abstract A decode(JsonObject object);

    public abstract void encode(A value, JsonObject object);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            self.encode(value, object);
            return object;
        }, json -> {
            if (!json.isJsonObject()) throw new JsonParseException("Not a JSON object: " + json);
            return self.decode(json.getAsJsonObject());
        });
    }
}
