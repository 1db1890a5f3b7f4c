// Stand-in for the host's NonNullList (skeleton; members follow the mod's calls).
package net.minecraft.core;

public class NonNullList<T> {
}
