// Stand-in for Minecraft's BiomeManager: biome look-up for a level; not consulted here.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
