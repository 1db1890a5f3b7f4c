// Stand-in for Minecraft's GameRenderer: only the mixin target type; it keeps nothing.
package net.minecraft.client.renderer;

public class GameRenderer {
}
