// Stand-in for the host's StringTag (skeleton; members follow the mod's calls).
package net.minecraft.nbt;

public class StringTag {
}
