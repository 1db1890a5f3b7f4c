// Stand-in for Minecraft's ScreenEffectRenderer: only the mixin target type; it keeps nothing.
package net.minecraft.client.renderer;

public class ScreenEffectRenderer {
}
