// Stand-in for the host's DeferredHolder (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
