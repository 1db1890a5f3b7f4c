// Stand-in for the host's Packet (skeleton; members follow the mod's calls).
package net.minecraft.network.protocol;

public class Packet {
}
