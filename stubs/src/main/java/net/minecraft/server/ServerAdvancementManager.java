// Stand-in for Minecraft's ServerAdvancementManager: the advancements the server read from data/<namespace>/advancement.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/**
 * Filled only by add calls, whereas Minecraft's loads advancements from data packs on reload.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public void add(AdvancementHolder advancement) {
        advancements.put(advancement.id(), advancement);
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }
}
