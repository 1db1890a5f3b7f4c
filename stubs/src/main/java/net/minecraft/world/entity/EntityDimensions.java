// Stand-in for the host's EntityDimensions (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class EntityDimensions {
}
