// Stand-in for Minecraft's BlockItem: the item form of a block; keeps the block and, used on a block, places it
// (in the clicked block if that can be replaced, else beside it on the clicked face), with the host's placing event.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Places the block; BlockEvent.EntityPlaceEvent (as the host's placing hook fires it on the placing side)
     * cancelled puts the old block back. A placed block costs one of the stack unless the player builds instantly.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = level.getBlockState(context.getClickedPos()).canBeReplaced() ? context.getClickedPos()
                : context.getClickedPos().relative(context.getClickedFace());
        BlockState old = level.getBlockState(pos);
        if (!old.isAir() && !old.canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        BlockState placed = block.defaultBlockState();
        level.setBlock(pos, placed, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, context.getPlayer())).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
