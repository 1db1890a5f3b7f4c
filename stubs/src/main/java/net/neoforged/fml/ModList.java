// Stand-in for FML's ModList: the ids of the mods loaded in this run.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // Called by the start for each mod it loads.
    public void addLoaded(String modId) {
        loaded.add(modId);
    }
}
