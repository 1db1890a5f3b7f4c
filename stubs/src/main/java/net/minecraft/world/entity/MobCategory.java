// Stand-in for the host's MobCategory (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class MobCategory {
}
