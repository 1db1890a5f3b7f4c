// Stand-in for the host's RegisterPayloadHandlersEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
