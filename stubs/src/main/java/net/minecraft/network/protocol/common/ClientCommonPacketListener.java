// Stand-in for Minecraft's ClientCommonPacketListener: the client-side listener type of common packets.
package net.minecraft.network.protocol.common;

public interface ClientCommonPacketListener {
}
