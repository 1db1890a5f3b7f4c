// Stand-in for Minecraft's LevelChunk: a chunk of a live level; reads and writes go straight to the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    private BlockPos world(BlockPos pos) {
        return new BlockPos(getPos().x * 16 + (pos.getX() & 15), pos.getY(), getPos().z * 16 + (pos.getZ() & 15));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(world(pos));
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockPos at = world(pos);
        BlockState old = level.getBlockState(at);
        // Returns the old state even when it is unchanged, unlike Minecraft's LevelChunk, which
        // returns null then.
        level.setBlock(at, state, 3);
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(world(pos));
    }
}
