// Stand-in for the host's InventoryScreen (skeleton; members follow the mod's calls).
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
