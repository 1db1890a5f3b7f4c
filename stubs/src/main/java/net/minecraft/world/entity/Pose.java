// Stand-in for the host's Pose (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class Pose {
}
