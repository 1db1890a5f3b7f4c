// Stand-in for the host's Frustum (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
