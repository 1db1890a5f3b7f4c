// Stand-in for the host's PlayerInteractEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class LeftClickBlock {
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
