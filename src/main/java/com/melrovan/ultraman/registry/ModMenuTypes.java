/*
 * Registers two menu types whose factories rebuild the matching menu on the client when the server
 * opens it.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.client.gui.ScienceConsoleMenu;
import com.melrovan.ultraman.client.gui.UltramanPanelMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "ultraman_mod");

    /**
     * The factory ignores the server's extra-data buffer, so the panel menu is rebuilt from the
     * window id and player inventory alone.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<UltramanPanelMenu>> ULTRAMAN_PANEL_MENU =
            MENU_TYPES.register("ultraman_panel",
                    () -> IMenuTypeExtension.create((windowId, inv, data) ->
                            new UltramanPanelMenu(windowId, inv)));

    /**
     * Here the constructor also receives the extra-data buffer, so whatever it reads must match
     * exactly what the server writes when it opens this menu.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<MenuType<?>, MenuType<ScienceConsoleMenu>> SCIENCE_CONSOLE_MENU =
            MENU_TYPES.register("science_console",
                    () -> IMenuTypeExtension.create(ScienceConsoleMenu::new));
}
