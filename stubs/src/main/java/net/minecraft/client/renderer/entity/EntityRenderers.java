// Stand-in for the host's EntityRenderers (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.entity;

public class EntityRenderers {
}
