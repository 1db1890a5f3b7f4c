// Stand-in for the host's MoverType (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class MoverType {
}
