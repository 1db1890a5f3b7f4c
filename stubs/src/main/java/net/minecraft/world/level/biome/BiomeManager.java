// Stand-in for the host's BiomeManager (skeleton; members follow the mod's calls).
package net.minecraft.world.level.biome;

public class BiomeManager {
}
