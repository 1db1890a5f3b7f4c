// Stand-in for the host's Util (skeleton; members follow the mod's calls).
package net.minecraft;

public class Util {
}
