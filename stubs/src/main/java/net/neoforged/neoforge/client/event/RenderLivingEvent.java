// Stand-in for the host's RenderLivingEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderLivingEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
