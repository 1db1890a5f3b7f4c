// Stand-in for the host's HolderLookup (skeleton; members follow the mod's calls).
package net.minecraft.core;

public class HolderLookup {
    public static class Provider {
    }
    public static class RegistryLookup {
    }
}
