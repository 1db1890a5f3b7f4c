// Stand-in for the host's RenderStateShard (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static class TextureStateShard {
    }
}
