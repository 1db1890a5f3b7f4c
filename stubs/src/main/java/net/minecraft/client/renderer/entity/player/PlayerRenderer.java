// Stand-in for the host's PlayerRenderer (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
