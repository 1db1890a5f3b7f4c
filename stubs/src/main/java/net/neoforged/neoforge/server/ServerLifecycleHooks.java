// Stand-in for the host's ServerLifecycleHooks (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
