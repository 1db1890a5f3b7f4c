// Stand-in for the host's InputEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class InputEvent {
    public static class InteractionKeyMappingTriggered {
    }
    public static class Key {
    }
    public static class MouseButton {
        public static class Pre {
        }
    }
    public static class MouseScrollingEvent {
    }
}
