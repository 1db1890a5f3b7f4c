// Stand-in for the host's Mth (skeleton; members follow the mod's calls).
package net.minecraft.util;

public class Mth {
}
