// Stand-in for the host's RenderLayerParent (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T, U> {
}
