// Stand-in for the host's LightTexture (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class LightTexture {
}
