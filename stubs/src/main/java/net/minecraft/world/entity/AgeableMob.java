// Stand-in for the host's AgeableMob (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class AgeableMob {
}
