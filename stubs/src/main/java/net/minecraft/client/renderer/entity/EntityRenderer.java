// Stand-in for the host's EntityRenderer (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T> {
}
