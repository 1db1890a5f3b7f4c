// Stand-in for the host's NbtIo (skeleton; members follow the mod's calls).
package net.minecraft.nbt;

public class NbtIo {
}
