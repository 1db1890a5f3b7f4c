// Stand-in for the host's StructureType (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen.structure;

public class StructureType<T> {
}
