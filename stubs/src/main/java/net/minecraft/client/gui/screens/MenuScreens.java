// Stand-in for Minecraft's MenuScreens: the factories that build menus' screens, by menu type; opens a menu's screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MenuScreens {
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    /** The registered screen factories: the host's crafting screen, then those of RegisterMenuScreensEvent (the start fills them). */
    public static final java.util.Map<net.minecraft.world.inventory.MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new java.util.HashMap<>(
            java.util.Map.of(net.minecraft.world.inventory.MenuType.CRAFTING,
                    (ScreenConstructor<net.minecraft.world.inventory.CraftingMenu, ?>) net.minecraft.client.gui.screens.inventory.CraftingScreen::new));

    /** The client side of an opened menu: its copy built from the opening data, shown in its registered screen. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(net.minecraft.world.inventory.MenuType<T> type,
            net.minecraft.client.Minecraft mc, int containerId, Component title, net.minecraft.network.RegistryFriendlyByteBuf data) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null || mc.player == null) {
            return;
        }
        T menu = type.create(containerId, mc.player.getInventory(), data);
        mc.player.containerMenu = menu;
        mc.setScreen(constructor.create(menu, mc.player.getInventory(), title));
    }
}
