// Stand-in for the host's BuiltInRegistries (skeleton; members follow the mod's calls).
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
