package com.melrovan.ultraman.block;

import com.melrovan.ultraman.block.entity.TriggerBlockEntity;
import com.melrovan.ultraman.common.handlers.TriggerRuinsBattleHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
 * Trigger statue block of the Trigger ruins; right-clicking it starts the ruins challenge.
 */
public class TriggerBlock extends Block implements EntityBlock {

    public TriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TriggerBlockEntity(pos, state);
    }

    /**
     * A player already in the arena starts the boss battle. Otherwise, while the arena is free,
     * the player's battle is registered around this statue.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            if (TriggerRuinsBattleHandler.isPlayerInBattle(serverPlayer.getUUID())) {
                TriggerRuinsBattleHandler.startBattle(serverLevel, serverPlayer);
            } else if (!TriggerRuinsBattleHandler.isArenaOccupied()) {
                TriggerRuinsBattleHandler.registerBattleFromBlock(serverPlayer, pos);
            }
        }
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
