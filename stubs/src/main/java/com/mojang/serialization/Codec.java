// Stand-in for DataFixerUpper's Codec: converts a value to and from a JSON tree (gson), the format of the mod's data files; bad input throws JsonParseException. Not the full DynamicOps machinery.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Both methods return the plain value, where DataFixerUpper's encode and decode return a
     * DataResult that carries any error instead of throwing.
     */
    JsonElement encode(A value);

    A decode(JsonElement json);

    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) throw new JsonParseException("Not a string: " + json);
        return json.getAsString();
    });

    Codec<Integer> INT = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) throw new JsonParseException("Not a number: " + json);
        return json.getAsInt();
    });

    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean()) throw new JsonParseException("Not a boolean: " + json);
        return json.getAsBoolean();
    });

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A a : list) array.add(element.encode(a));
            return array;
        }, json -> {
            if (!json.isJsonArray()) throw new JsonParseException("Not a list: " + json);
            List<A> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(element.decode(e));
            return list;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                if (!object.has(name)) throw new JsonParseException("No key " + name + " in " + object);
                return self.decode(object.get(name));
            }

            @Override
            public void encode(A value, JsonObject object) {
                object.add(name, self.encode(value));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public Optional<A> decode(JsonObject object) {
                return object.has(name) ? Optional.of(self.decode(object.get(name))) : Optional.empty();
            }

            @Override
            public void encode(Optional<A> value, JsonObject object) {
                value.ifPresent(v -> object.add(name, self.encode(v)));
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return object.has(name) ? self.decode(object.get(name)) : defaultValue;
            }

            @Override
            public void encode(A value, JsonObject object) {
                if (!value.equals(defaultValue)) object.add(name, self.encode(value));
            }
        };
    }
}
