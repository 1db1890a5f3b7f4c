// Stand-in for the host's LivingDeathEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
