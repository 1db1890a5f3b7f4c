// Stand-in for the host's Block (skeleton; members follow the mod's calls).
package net.minecraft.world.level.block;

public class Block {
}
