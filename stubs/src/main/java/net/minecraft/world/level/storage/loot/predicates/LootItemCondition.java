// Stand-in for Minecraft's LootItemCondition: a condition on a loot context, read from data by its "condition" type;
// the one type known here is NeoForge's neoforge:loot_table_id.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;

public interface LootItemCondition extends Predicate<LootContext> {
    Map<String, Codec<? extends LootItemCondition>> TYPES = Map.of("neoforge:loot_table_id", LootTableIdCondition.CODEC);

    String type();

    @SuppressWarnings("unchecked")
    Codec<LootItemCondition> DIRECT_CODEC = Codec.of(condition -> {
        var json = ((Codec<LootItemCondition>) TYPES.get(condition.type())).encode(condition).getAsJsonObject();
        json.addProperty("condition", condition.type());
        return json;
    }, json -> {
        String type = json.getAsJsonObject().get("condition").getAsString();
        if (!TYPES.containsKey(type)) throw new JsonParseException("Unknown loot condition " + type);
        return TYPES.get(type).decode(json);
    });
}
