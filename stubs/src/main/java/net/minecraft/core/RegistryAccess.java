// Stand-in for the host's RegistryAccess (skeleton; members follow the mod's calls).
package net.minecraft.core;

public class RegistryAccess {
}
