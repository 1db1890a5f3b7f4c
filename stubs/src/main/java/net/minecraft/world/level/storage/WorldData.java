// Stand-in for Minecraft's WorldData: the save's name and world generation options.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldData {
    private final String levelName;
    private final WorldOptions worldGenOptions;

    public WorldData(String levelName, WorldOptions worldGenOptions) {
        this.levelName = levelName;
        this.worldGenOptions = worldGenOptions;
    }

    public String getLevelName() {
        return levelName;
    }

    public WorldOptions worldGenOptions() {
        return worldGenOptions;
    }
}
