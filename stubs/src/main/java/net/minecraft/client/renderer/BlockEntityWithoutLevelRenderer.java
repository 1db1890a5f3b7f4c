// Stand-in for the host's BlockEntityWithoutLevelRenderer (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
