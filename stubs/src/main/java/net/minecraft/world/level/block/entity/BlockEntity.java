// Stand-in for the host's BlockEntity (skeleton; members follow the mod's calls).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
