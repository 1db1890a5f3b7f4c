// Stand-in for the host's Vindicator (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.monster;

public class Vindicator {
}
