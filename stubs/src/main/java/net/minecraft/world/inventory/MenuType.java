// Stand-in for Minecraft's MenuType: a registered kind of menu, keeping the factory that builds its menus.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>(CraftingMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    /** The client's copy of a menu, built from the data the server wrote when it opened the menu. */
    public T create(int containerId, Inventory playerInventory, net.minecraft.network.RegistryFriendlyByteBuf data) {
        return constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> factory
                ? factory.create(containerId, playerInventory, data) : constructor.create(containerId, playerInventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
