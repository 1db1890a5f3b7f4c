// Stand-in for the host's HumanoidArm (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class HumanoidArm {
}
