// Stand-in for the host's BlockState (skeleton; members follow the mod's calls).
package net.minecraft.world.level.block.state;

public class BlockState {
}
