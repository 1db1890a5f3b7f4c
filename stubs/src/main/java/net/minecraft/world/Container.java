// Stand-in for Minecraft's Container: numbered item slots that can be read, set and taken from.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default int getMaxStackSize() {
        return 99;
    }

    /** Takes up to amount from the slot; the slot keeps the rest. */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(amount, stack.getCount()));
        ItemStack rest = stack.copy();
        rest.shrink(taken.getCount());
        setItem(slot, rest.isEmpty() ? ItemStack.EMPTY : rest);
        setChanged();
        return taken;
    }

    /** True while the block entity is still the one at its position and the player is within 8 blocks of it. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        if (blockEntity == null || blockEntity.getLevel() == null
                || blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) != blockEntity) {
            return false;
        }
        return player.distanceToSqr(blockEntity.getBlockPos().getX() + 0.5, blockEntity.getBlockPos().getY() + 0.5,
                blockEntity.getBlockPos().getZ() + 0.5) <= 64.0;
    }
}
