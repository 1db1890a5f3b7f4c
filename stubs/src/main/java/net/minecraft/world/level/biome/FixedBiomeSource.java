// Stand-in for the host's FixedBiomeSource (skeleton; members follow the mod's calls).
package net.minecraft.world.level.biome;

public class FixedBiomeSource {
}
