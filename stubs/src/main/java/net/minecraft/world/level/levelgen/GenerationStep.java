// Stand-in for the host's GenerationStep (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public static class Carving {
    }
}
