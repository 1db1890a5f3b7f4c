// Stand-in for Minecraft's ServerPlayerGameMode: the game mode a server player is in, and the server side of a
// right-click (the held item's use, or the clicked block's use) and of breaking a block, with the host's events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        this.gameModeForPlayer = gameType;
        return true;
    }

    /** A right-click with the stack in the hand: RightClickItem (cancelled: nothing), then the item's use; the stack it returns is put back in that hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        ItemStack after = result.getObject();
        if (after != stack) {
            player.setItemInHand(hand, after);
        }
        return result.getResult();
    }

    /**
     * A right-click on a block: RightClickBlock (cancelled: nothing), then the block's own use (main hand, unless
     * sneaking with an item in hand), else the held item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled()) {
            return InteractionResult.PASS;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holding) && hand == InteractionHand.MAIN_HAND) {
            InteractionResult blockResult = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (blockResult.consumesAction()) {
                return blockResult;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** The player broke the block: BreakEvent (cancelled: the block stays), then the block is removed. */
    public boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        return level.destroyBlock(pos, !player.isCreative());
    }
}
