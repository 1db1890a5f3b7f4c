// Stand-in for the host's DeferredRegister (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Blocks {
    }
    public static class Items {
    }
}
