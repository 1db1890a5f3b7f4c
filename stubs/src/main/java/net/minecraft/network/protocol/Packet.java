// Stand-in for Minecraft's Packet: marker for a packet handled by a listener of type T; nothing is sent over a wire.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
