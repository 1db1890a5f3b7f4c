// Stand-in for the host's EntityRenderersEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {
    }
    public static class RegisterRenderers {
    }
}
