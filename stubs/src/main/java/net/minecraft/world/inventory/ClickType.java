// Stand-in for Minecraft's ClickType: the kind of a click on a menu slot (only the plain pick-up/place click here).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
