// Stand-in for the host's ByteBufCodecs (skeleton; members follow the mod's calls).
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
