// Stand-in for Minecraft's ChunkAccess: a 16x16 column of blocks with its position and height range; blocks are
// addressed by chunk-local x and z (the low four bits of any x and z).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    private final ChunkPos chunkPos;
    private final LevelHeightAccessor heightAccessor;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    /** Stores the state at the chunk-local position and returns the previous one. */
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    @Override
    public int getMinBuildHeight() {
        return heightAccessor.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }
}
