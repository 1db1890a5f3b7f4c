// Stand-in for the host's CraftingRecipe (skeleton; members follow the mod's calls).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe {
}
