// Stand-in for the host's ItemLike (skeleton; members follow the mod's calls).
package net.minecraft.world.level;

public class ItemLike {
}
