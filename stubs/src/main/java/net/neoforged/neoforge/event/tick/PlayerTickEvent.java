// Stand-in for the host's PlayerTickEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
