// Stand-in for the host's Heightmap (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types {
    }
}
