// Stand-in for the host's FriendlyByteBuf (skeleton; members follow the mod's calls).
package net.minecraft.network;

public class FriendlyByteBuf {
}
