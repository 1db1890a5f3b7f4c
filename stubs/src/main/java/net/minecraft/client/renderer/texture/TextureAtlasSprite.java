// Stand-in for Minecraft's TextureAtlasSprite: declaration only (one sprite of a texture atlas).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
