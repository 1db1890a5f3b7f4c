package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.block.entity.ScienceConsoleBlockEntity;
import com.melrovan.ultraman.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Menu of the science console: the console's ten slots (nine inputs and the result preview in
 * slot 3) above the player's inventory.
 */
public class ScienceConsoleMenu extends AbstractContainerMenu {

    private static final int CONSOLE_SLOTS = 10;
    private static final int RESULT_SLOT = 3;
    private static final int PLAYER_SLOTS = 36;

    private final ScienceConsoleBlockEntity blockEntity;

    /**
     * Server side, from ScienceConsoleBlockEntity.createMenu.
     */
    public ScienceConsoleMenu(int containerId, Inventory playerInventory, ScienceConsoleBlockEntity blockEntity) {
        super(ModMenuTypes.SCIENCE_CONSOLE_MENU.get(), containerId);
        this.blockEntity = blockEntity;

        // Inputs in a 3x3 grid: slots 0-2 on the top row, slot 4 in the middle of the second row.
        int[][] inputs = {{0, 1, 2}, {5, 4, 6}, {7, 8, 9}};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new SlotItemHandler(blockEntity.getItemHandler(), inputs[row][col],
                        30 + col * 18, 17 + row * 18));
            }
        }

        // Slot 3 only shows the preview; taking it uses up the matched recipe's materials.
        addSlot(new SlotItemHandler(blockEntity.getItemHandler(), RESULT_SLOT, 124, 35) {
            @Override
            public boolean mayPlace(@NotNull ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(@NotNull Player player, @NotNull ItemStack stack) {
                ScienceConsoleMenu.this.blockEntity.consumeMatchedRecipeMaterials();
                super.onTake(player, stack);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * Client side, from the menu type: the server writes the console's position when it opens the
     * menu.
     */
    public ScienceConsoleMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory,
                (ScienceConsoleBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos()));
    }

    /**
     * Console slots go to the player's inventory; the player's items go to the input slots, never
     * to the result slot.
     */
    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index < CONSOLE_SLOTS) {
            if (!moveItemStackTo(stack, CONSOLE_SLOTS, CONSOLE_SLOTS + PLAYER_SLOTS, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, CONSOLE_SLOTS - 1, false)) {
            // Menu slots 0-8 are the nine inputs; menu slot 9 is the result.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    /**
     * Open while the console is still in place and the player stands near it.
     */
    @Override
    public boolean stillValid(@NotNull Player player) {
        return Container.stillValidBlockEntity(blockEntity, player);
    }
}
