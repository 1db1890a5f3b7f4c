// Stand-in for the host's DeferredItem (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.registries;

public class DeferredItem<T> {
}
