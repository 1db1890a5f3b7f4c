// Stand-in for the host's RenderType (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class RenderType {
    public static class CompositeState {
    }
}
