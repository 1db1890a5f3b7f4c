// Stand-in for the host's Options (skeleton; members follow the mod's calls).
package net.minecraft.client;

public class Options {
}
