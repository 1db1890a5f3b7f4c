// Stand-in for the host's RandomState (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen;

public class RandomState {
}
