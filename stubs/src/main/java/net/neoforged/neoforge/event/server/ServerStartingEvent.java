// Stand-in for the host's ServerStartingEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
