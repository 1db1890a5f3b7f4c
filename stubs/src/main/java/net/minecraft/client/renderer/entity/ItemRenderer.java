// Stand-in for the host's ItemRenderer (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
