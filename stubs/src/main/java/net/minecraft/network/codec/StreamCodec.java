// Stand-in for the host's StreamCodec (skeleton; members follow the mod's calls).
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
