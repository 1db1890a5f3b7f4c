// Stand-in for NeoForge's LootTableIdCondition (neoforge:loot_table_id): holds when the table rolled is the one named.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootTableIdCondition(String lootTableId) implements LootItemCondition {
    public static final Codec<LootTableIdCondition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("loot_table_id").forGetter(LootTableIdCondition::lootTableId)
    ).apply(instance, LootTableIdCondition::new));

    @Override
    public String type() {
        return "neoforge:loot_table_id";
    }

    @Override
    public boolean test(LootContext context) {
        // Unlike NeoForge, the id stays a string parsed on every test, so a bad id fails only
        // then.
        return ResourceLocation.parse(lootTableId).equals(context.getQueriedLootTableId());
    }
}
