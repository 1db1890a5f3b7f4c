// Stand-in for the host's ItemEntity (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.item;

public class ItemEntity {
}
