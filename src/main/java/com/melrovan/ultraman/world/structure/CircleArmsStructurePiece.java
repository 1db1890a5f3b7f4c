package com.melrovan.ultraman.world.structure;

import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The one piece of the Circle Arms structure: its bounding box is the single block it places, so
 * the saved box is all it needs to be read back.
 */
public class CircleArmsStructurePiece extends StructurePiece {

    public CircleArmsStructurePiece(BlockPos pos) {
        super(ModStructures.CIRCLE_ARMS_PIECE_TYPE.get(), 0, new BoundingBox(pos));
    }

    public CircleArmsStructurePiece(CompoundTag tag) {
        super(ModStructures.CIRCLE_ARMS_PIECE_TYPE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Nothing beyond the bounding box.
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        BlockPos pos = new BlockPos(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ());
        // Placed only while the chunk holding it is decorated; the block makes its own block entity.
        if (box.isInside(pos)) {
            level.setBlock(pos, ModBlocks.CIRCLE_ARMS_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
