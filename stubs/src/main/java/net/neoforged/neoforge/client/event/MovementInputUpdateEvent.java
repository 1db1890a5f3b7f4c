// Stand-in for the host's MovementInputUpdateEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class MovementInputUpdateEvent {
}
