// Stand-in for the host's ClientboundCustomPayloadPacket (skeleton; members follow the mod's calls).
package net.minecraft.network.protocol.common;

public class ClientboundCustomPayloadPacket {
}
