// Stand-in for NeoForge's SlotItemHandler: a menu slot showing one slot of an item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final ItemStackHandler itemHandler;
    private final int handlerSlot;

    public SlotItemHandler(ItemStackHandler itemHandler, int index, int xPosition, int yPosition) {
        super(null, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.handlerSlot = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Unlike NeoForge, this stub skips the handler's isItemValid check and accepts any
        // non-empty stack.
        return !stack.isEmpty();
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(handlerSlot);
    }

    @Override
    public void set(ItemStack stack) {
        itemHandler.setStackInSlot(handlerSlot, stack);
        setChanged();
    }

    /** The handler reports its own changes, through onContentsChanged. */
    @Override
    public void setChanged() {
    }

    @Override
    public int getMaxStackSize() {
        // A fixed 99 here, where NeoForge asks the handler's slot limit.
        return 99;
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(handlerSlot, amount, false);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }
}
