// Stand-in for the host's ScreenEffectRenderer (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class ScreenEffectRenderer {
}
