// Stand-in for the host's EntityRendererProvider (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {
    }
}
