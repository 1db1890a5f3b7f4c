// Stand-in for the host's PacketDistributor (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
