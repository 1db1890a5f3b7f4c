// Stand-in for Minecraft's StructurePiece: one piece of a generated structure; nothing is generated here.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
}
