package com.melrovan.ultraman.block;

import com.melrovan.ultraman.block.entity.PlasmaSparkBlockEntity;
import com.melrovan.ultraman.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Plasma Spark block; its block entity plays the "on" loop and, now and then, the "open" clip.
 */
public class PlasmaSparkBlock extends Block implements EntityBlock {

    public PlasmaSparkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlasmaSparkBlockEntity(pos, state);
    }

    /**
     * The animation schedule lives on the client only, so the server gets no ticker.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (!level.isClientSide || type != ModBlockEntities.PLASMA_SPARK_BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                ((PlasmaSparkBlockEntity) blockEntity).tick(tickLevel, pos, tickState);
    }

    /**
     * The GeckoLib block entity renderer draws the model, so no block model is drawn.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
