// Stand-in for Minecraft's GameRenderer: the mixin target type and the renderer the view events name; it keeps nothing.
package net.minecraft.client.renderer;

public class GameRenderer {
}
