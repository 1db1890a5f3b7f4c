// Stand-in for the host's SimplexNoise (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen.synth;

public class SimplexNoise {
}
