// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress, the criteria awarded per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    /** Awards the advancement's criterion; true if it was not awarded before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }
}
