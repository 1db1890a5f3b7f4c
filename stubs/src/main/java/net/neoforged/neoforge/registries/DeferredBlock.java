// Stand-in for the host's DeferredBlock (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredBlock<T> {
}
