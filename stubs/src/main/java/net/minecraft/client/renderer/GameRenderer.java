// Stand-in for the host's GameRenderer (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class GameRenderer {
}
