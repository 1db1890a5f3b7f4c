// Stand-in for Minecraft's CraftingMenu: the crafting table's menu, the result (slot 0) and the 3x3 grid (slots 1-9)
// above the player's inventory (10-45). On the server, a change in the grid shows the result of the crafting recipe
// that matches the whole grid; taking the result takes one item from each filled grid slot and puts back the recipe's
// remaining items (into a slot left empty, else into the player's inventory). Closing it hands the grid's items back.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

public class CraftingMenu extends AbstractContainerMenu {
    private final Player player;
    private final BlockPos pos;
    private final Grid grid = new Grid(9);
    private final Grid result = new Grid(1);
    private CraftingRecipe recipe;

    /** The menu of the crafting table at pos (null: a menu that stays valid anywhere). */
    public CraftingMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(MenuType.CRAFTING, containerId);
        this.player = playerInventory.player;
        this.pos = pos;
        addSlot(new Slot(result, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player taker, ItemStack stack) {
                takeResult();
            }
        });
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(grid, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        }
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(playerInventory, (i + 9) % 36, 8 + i % 9 * 18, i < 27 ? 84 + i / 9 * 18 : 142));
        }
    }

    public CraftingMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null);
    }

    private CraftingInput input() {
        return CraftingInput.of(3, 3, grid.items);
    }

    private void gridChanged() {
        recipe = player.level() instanceof ServerLevel level
                ? level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input(), level).orElse(null) : null;
        result.items.set(0, recipe == null ? ItemStack.EMPTY : recipe.assemble(input(), player.level().registryAccess()));
    }

    private void takeResult() {
        NonNullList<ItemStack> remaining = recipe.getRemainingItems(input());
        for (int i = 0; i < 9; i++) {
            if (!grid.items.get(i).isEmpty()) {
                grid.items.get(i).shrink(1);
            }
            if (grid.items.get(i).isEmpty()) {
                grid.items.set(i, remaining.get(i));
            } else if (!remaining.get(i).isEmpty()) {
                player.getInventory().add(remaining.get(i));
            }
        }
        gridChanged();
    }

    /** Shift-click: the result or a grid stack into the inventory, an inventory stack into the grid. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = slot.getItem().copy();
        if (!(index < 10 ? moveItemStackTo(slot.getItem(), 10, 46, index == 0) : moveItemStackTo(slot.getItem(), 1, 10, false))) {
            return ItemStack.EMPTY;
        }
        if (index == 0) {
            slot.onTake(player, taken);
        } else {
            slot.setChanged();
        }
        return taken;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = grid.items.set(i, ItemStack.EMPTY);
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return pos == null || player.level().getBlockState(pos).is(Blocks.CRAFTING_TABLE) && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    /** The grid's or the result's stacks; a change in the grid finds the recipe again. */
    private final class Grid implements Container {
        final NonNullList<ItemStack> items;

        Grid(int size) {
            items = NonNullList.withSize(size, ItemStack.EMPTY);
        }

        @Override
        public int getContainerSize() {
            return items.size();
        }

        @Override
        public ItemStack getItem(int slot) {
            return items.get(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
        }

        @Override
        public void setChanged() {
            if (this == grid) {
                gridChanged();
            }
        }
    }
}
