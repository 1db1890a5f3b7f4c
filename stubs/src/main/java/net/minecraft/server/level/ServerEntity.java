// Stand-in for the host's ServerEntity (skeleton; members follow the mod's calls).
package net.minecraft.server.level;

public class ServerEntity {
}
