// Stand-in for the host's RegisterCommandsEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
