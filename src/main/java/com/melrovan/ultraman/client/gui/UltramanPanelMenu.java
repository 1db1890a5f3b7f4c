/*
 * Provides a container menu for the Ultraman panel that holds no slots, so it only exists to tie
 * the panel to its player. The menu stays valid while the player is alive.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class UltramanPanelMenu extends AbstractContainerMenu {
    
    private final Player player;
    
    public UltramanPanelMenu(int containerId, Inventory playerInventory) {
        super(ModMenuTypes.ULTRAMAN_PANEL_MENU.get(), containerId);
        this.player = playerInventory.player;
    }
    
    public Player getPlayer() {
        return player;
    }
    
    /**
     * The menu has no slots, so shift-clicking never moves anything.
     */
    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        // 这个GUI不处理物品栏，所以不做任何操作
        return ItemStack.EMPTY;
    }
    
    @Override
    public boolean stillValid(@NotNull Player player) {
        return player.isAlive();
    }
}
