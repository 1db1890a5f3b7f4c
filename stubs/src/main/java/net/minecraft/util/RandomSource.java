// Stand-in for the host's RandomSource (skeleton; members follow the mod's calls).
package net.minecraft.util;

public class RandomSource {
}
