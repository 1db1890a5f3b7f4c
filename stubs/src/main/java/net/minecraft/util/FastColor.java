// Stand-in for the host's FastColor (skeleton; members follow the mod's calls).
package net.minecraft.util;

public class FastColor {
}
