// Stand-in for the host's ScreenEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
    public static class Opening {
    }
}
