// Stand-in for Minecraft's ChunkAccess: one chunk's block states (default air), addressed by chunk-local x and z.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess implements BlockGetter {
    private final ChunkPos chunkPos;
    private final LevelHeightAccessor heightAccessor;
    private final Map<BlockPos, BlockState> states = new HashMap<>();

    public ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    private static BlockPos local(BlockPos pos) {
        return new BlockPos(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(local(pos));
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Stores the state at the chunk-local position and returns the previous one. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) {
            states.remove(local(pos));
        } else {
            states.put(local(pos), state);
        }
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public int getMinBuildHeight() {
        return heightAccessor.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }
}
