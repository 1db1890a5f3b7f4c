// Stand-in for the host's WorldGenRegion (skeleton; members follow the mod's calls).
package net.minecraft.server.level;

public class WorldGenRegion {
}
