// Stand-in for the host's PiglinBrute (skeleton; members follow the mod's calls).
package net.minecraft.world.entity.monster.piglin;

public class PiglinBrute {
}
