// Stand-in for the host's ServerTickEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
    public static class Post {
    }
}
