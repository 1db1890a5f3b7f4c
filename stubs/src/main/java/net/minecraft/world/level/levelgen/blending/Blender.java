// Stand-in for Minecraft's Blender: blending with old terrain; nothing is blended here.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
