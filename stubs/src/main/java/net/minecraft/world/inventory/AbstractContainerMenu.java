// Stand-in for Minecraft's AbstractContainerMenu: an open menu, keeping its type and container id; the mod's menus
// say what shift-click moves and while which player it stays open.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public final java.util.List<Slot> slots = new java.util.ArrayList<>();

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /**
     * Moves the stack into slots start..end-1 (from the end with reverse): first onto matching stacks, then into the
     * first empty slot that takes it; the stack keeps what did not fit. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int move = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (move > 0) {
                        here.setCount(here.getCount() + move);
                        stack.shrink(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    ItemStack placed = stack.copy();
                    placed.setCount(Math.min(stack.getCount(), slot.getMaxStackSize(stack)));
                    stack.shrink(placed.getCount());
                    slot.setByPlayer(placed);
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);
}
