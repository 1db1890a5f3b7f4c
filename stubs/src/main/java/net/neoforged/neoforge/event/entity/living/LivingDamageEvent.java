// Stand-in for the host's LivingDamageEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent {
    public static class Pre {
    }
}
