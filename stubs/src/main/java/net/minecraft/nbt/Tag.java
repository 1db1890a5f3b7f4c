// Stand-in for the host's Tag (skeleton; members follow the mod's calls).
package net.minecraft.nbt;

public class Tag {
}
