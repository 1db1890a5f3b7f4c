// Stand-in for the host's FallingBlockEntity (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.item;

public class FallingBlockEntity {
}
