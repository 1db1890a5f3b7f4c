// Stand-in for the host's ViewportEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
    public static class ComputeCameraAngles {
    }
    public static class ComputeFogColor {
    }
    public static class RenderFog {
    }
}
