// Stand-in for the host's StructurePieceType (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceType {
    public static class ContextlessType {
    }
}
