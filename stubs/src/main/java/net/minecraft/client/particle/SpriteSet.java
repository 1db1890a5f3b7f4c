// Stand-in for Minecraft's SpriteSet: declaration only (a particle type's sprites).
package net.minecraft.client.particle;

public interface SpriteSet {
}
