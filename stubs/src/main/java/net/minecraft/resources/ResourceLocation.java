// Stand-in for the host's ResourceLocation (skeleton; members follow the mod's calls).
package net.minecraft.resources;

public class ResourceLocation {
}
