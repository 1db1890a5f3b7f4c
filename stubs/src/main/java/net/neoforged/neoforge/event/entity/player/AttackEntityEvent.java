// Stand-in for the host's AttackEntityEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent {
}
