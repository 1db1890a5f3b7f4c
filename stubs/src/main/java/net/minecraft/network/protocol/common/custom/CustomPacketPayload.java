// Stand-in for the host's CustomPacketPayload (skeleton; members follow the mod's calls).
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
