// Stand-in for the host's LevelEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.level;

public class LevelEvent {
    public static class Unload {
    }
}
