// Stand-in for the host's LivingBreatheEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.living;

public class LivingBreatheEvent {
}
