// Stand-in for the host's RenderPlayerEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderPlayerEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
