// Stand-in for Minecraft's AbstractContainerMenu: an open menu, keeping its type and container id; the mod's menus
// say what shift-click moves and while which player it stays open. A plain click picks up, puts down or swaps stacks
// through the stack the mouse carries; closing the menu hands the carried stack back to the player.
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

    private ItemStack carried = ItemStack.EMPTY;

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /**
     * A plain click on slot slotId (left, button 0: the whole stack; right: half of it, or one of the carried): on an
     * empty slot puts the carried down; else with nothing carried picks up; else adds the carried to the same item,
     * swaps it for another, or (where nothing may be placed, e.g. a result) takes the slot's stack onto it.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                ItemStack placed = carried.copy();
                placed.setCount(count);
                carried.shrink(count);
                slot.setByPlayer(placed);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                ItemStack taken = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
                carried = taken;
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - here.getCount());
                    if (count > 0) {
                        here.grow(count);
                        carried.shrink(count);
                        slot.setByPlayer(here);
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack held = carried;
                    carried = slot.remove(here.getCount());
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried) && here.getCount() + carried.getCount() <= carried.getMaxStackSize()) {
                ItemStack taken = slot.remove(here.getCount());
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        }
    }

    /** The menu closes: the carried stack goes back to the player's inventory (dropped if it is full). */
    public void removed(Player player) {
        player.getInventory().add(carried);
        if (!carried.isEmpty()) {
            player.drop(carried, false);
        }
        carried = ItemStack.EMPTY;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);
}
