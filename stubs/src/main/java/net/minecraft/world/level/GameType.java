// Stand-in for Minecraft's GameType: the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /** The mode's command name, e.g. "survival". */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
