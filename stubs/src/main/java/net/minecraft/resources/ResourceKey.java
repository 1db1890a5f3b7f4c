// Stand-in for the host's ResourceKey (skeleton; members follow the mod's calls).
package net.minecraft.resources;

public class ResourceKey<T> {
}
