// Stand-in for the host's Blender (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
