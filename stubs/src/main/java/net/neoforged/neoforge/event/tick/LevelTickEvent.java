// Stand-in for the host's LevelTickEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent {
    public static class Post {
    }
}
