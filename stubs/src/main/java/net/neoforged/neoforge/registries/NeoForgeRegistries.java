// Stand-in for the host's NeoForgeRegistries (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
