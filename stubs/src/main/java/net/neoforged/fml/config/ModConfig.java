// Stand-in for the host's ModConfig (skeleton; members follow the mod's calls).
package net.neoforged.fml.config;

public class ModConfig {
    public static class Type<T> {
    }
}
