// Stand-in for the host's MultiBufferSource (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource {
    }
}
