// Stand-in for Minecraft's GenerationStep: the carving stages.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving {
        AIR,
        LIQUID
    }
}
