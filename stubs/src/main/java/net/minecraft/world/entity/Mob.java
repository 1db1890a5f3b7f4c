// Stand-in for the host's Mob (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class Mob {
}
