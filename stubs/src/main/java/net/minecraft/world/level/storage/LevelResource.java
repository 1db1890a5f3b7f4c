// Stand-in for Minecraft's LevelResource: a named place inside the world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_ADVANCEMENTS_DIR = new LevelResource("advancements");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
