// Stand-in for the host's ListTag (skeleton; members follow the mod's calls).
package net.minecraft.nbt;

public class ListTag {
}
