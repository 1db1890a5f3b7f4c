// Stand-in for the host's KeyConflictContext (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.settings;

public class KeyConflictContext {
}
