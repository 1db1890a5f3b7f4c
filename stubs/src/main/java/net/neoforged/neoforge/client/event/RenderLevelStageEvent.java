// Stand-in for the host's RenderLevelStageEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage {
    }
}
