// Stand-in for Minecraft's LootContext: the context a loot table is rolled in; it carries the id of the table rolled
// (NeoForge's queried loot table id), which loot conditions test.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class LootContext {
    private final ResourceLocation queriedLootTableId;

    public LootContext(ResourceLocation queriedLootTableId) {
        this.queriedLootTableId = queriedLootTableId;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
