// Stand-in for the host's NbtAccounter (skeleton; members follow the mod's calls).
package net.minecraft.nbt;

public class NbtAccounter {
}
