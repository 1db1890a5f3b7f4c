// Stand-in for Minecraft's ServerPlayerGameMode: the game mode a server player is in, and the server side of a
// right-click (the held item's use, or the clicked block's use).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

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

    /** A right-click with the stack in the hand: the item's use; the stack it returns is put back in that hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        ItemStack after = result.getObject();
        if (after != stack) {
            player.setItemInHand(hand, after);
        }
        return result.getResult();
    }

    /** A right-click on a block: the block's own use (unless sneaking with an item in hand), then the item's use. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (!(player.isShiftKeyDown() && !stack.isEmpty()) && hand == InteractionHand.MAIN_HAND) {
            InteractionResult blockResult = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (blockResult != InteractionResult.PASS) {
                return blockResult;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : useItem(player, level, stack, hand);
    }
}
