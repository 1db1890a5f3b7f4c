// Stand-in for the host's LivingEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.living;

public class LivingEvent {
    public static class LivingJumpEvent {
    }
}
