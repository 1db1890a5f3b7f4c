// Stand-in for the host's ServerPlayer (skeleton; members follow the mod's calls).
package net.minecraft.server.level;

public class ServerPlayer {
}
