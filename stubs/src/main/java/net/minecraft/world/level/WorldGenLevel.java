// Stand-in for Minecraft's WorldGenLevel: the level a structure piece writes its blocks into while generating.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
}
