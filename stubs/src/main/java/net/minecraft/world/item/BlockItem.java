// Stand-in for the host's BlockItem (skeleton; members follow the mod's calls).
package net.minecraft.world.item;

public class BlockItem {
}
