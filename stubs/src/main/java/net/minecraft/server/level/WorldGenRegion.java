// Stand-in for Minecraft's WorldGenRegion: the level view a chunk generator works on; only named by the mod.
package net.minecraft.server.level;

public class WorldGenRegion {
}
