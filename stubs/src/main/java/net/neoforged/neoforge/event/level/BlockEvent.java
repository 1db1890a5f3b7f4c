// Stand-in for the host's BlockEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
    public static class EntityPlaceEvent {
    }
    public static class FluidPlaceBlockEvent {
    }
}
