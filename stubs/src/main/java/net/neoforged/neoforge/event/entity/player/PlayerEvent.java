// Stand-in for the host's PlayerEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
    public static class Clone {
    }
    public static class PlayerChangedDimensionEvent {
    }
    public static class PlayerLoggedInEvent {
    }
    public static class PlayerLoggedOutEvent {
    }
    public static class PlayerRespawnEvent {
    }
    public static class StartTracking {
    }
    public static class TabListNameFormat {
    }
}
