// Stand-in for the host's MapColor (skeleton; members follow the mod's calls).
package net.minecraft.world.level.material;

public class MapColor {
}
