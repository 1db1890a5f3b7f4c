// Stand-in for the host's EntityDataAccessor (skeleton; members follow the mod's calls).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
