// Stand-in for the host's ItemStack (skeleton; members follow the mod's calls).
package net.minecraft.world.item;

public class ItemStack {
}
