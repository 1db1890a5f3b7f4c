// Stand-in for the host's Tuple (skeleton; members follow the mod's calls).
package net.minecraft.util;

public class Tuple<T, U> {
}
