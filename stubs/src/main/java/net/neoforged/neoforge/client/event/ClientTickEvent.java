// Stand-in for the host's ClientTickEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
