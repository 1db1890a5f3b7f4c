// Stand-in for the host's RenderGuiLayerEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderGuiLayerEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
