/*
 * Gives each placed console a block entity and, on a use with an empty hand, opens that entity's
 * menu from the server, sending the clicked position along for the client.
 */
package com.melrovan.ultraman.block;

import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Science console block; using it opens its block entity's menu.
 */
public class ScienceConsoleBlock extends Block implements EntityBlock {

    public ScienceConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed console gets its own block entity, which also serves as the menu provider in
        // useWithoutItem.
        return new ScienceConsoleBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client and any non-server player open nothing, as does a position whose block entity
        // is missing or of another type.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ScienceConsoleBlockEntity console) {
            // ScienceConsoleMenu's client constructor reads this position back.
            serverPlayer.openMenu(console, buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides even when no menu opened, so the click counts as
        // handled either way.
        return InteractionResult.SUCCESS;
    }

    /**
     * The GeckoLib block entity renderer draws the model, so no block model is drawn.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
