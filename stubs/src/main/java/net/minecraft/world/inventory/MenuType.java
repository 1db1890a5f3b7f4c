// Stand-in for the host's MenuType (skeleton; members follow the mod's calls).
package net.minecraft.world.inventory;

public class MenuType<T> {
}
