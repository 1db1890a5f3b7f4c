// Stand-in for Minecraft's SpriteSet: a particle type's sprites, picked by age (interface only).
package net.minecraft.client.particle;

public interface SpriteSet {
    /** The sprite for the given age out of the lifetime. */
    net.minecraft.client.renderer.texture.TextureAtlasSprite get(int age, int lifetime);
}
