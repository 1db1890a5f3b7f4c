package com.melrovan.ultraman.block;

import com.melrovan.ultraman.block.entity.CircleArmsBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Circle Arms block; its block entity carries the GeckoLib model.
 */
public class CircleArmsBlock extends Block implements EntityBlock {

    public CircleArmsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CircleArmsBlockEntity(pos, state);
    }

    /**
     * The GeckoLib block entity renderer draws the model, so no block model is drawn.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
