// Stand-in for Minecraft's EntityPredicate: the codec of the "player" condition of advancement triggers; any JSON
// object reads as a condition that always holds.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

public class EntityPredicate {
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = Codec.of(
            predicate -> new JsonObject(),
            json -> {
                if (!json.isJsonObject()) {
                    throw new JsonParseException("Not an entity predicate: " + json);
                }
                return new ContextAwarePredicate();
            });
}
