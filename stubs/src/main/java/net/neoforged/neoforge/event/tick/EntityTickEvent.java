// Stand-in for the host's EntityTickEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
    public static class Post {
    }
}
