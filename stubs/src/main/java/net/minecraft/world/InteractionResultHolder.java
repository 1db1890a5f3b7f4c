// Stand-in for the host's InteractionResultHolder (skeleton; members follow the mod's calls).
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
