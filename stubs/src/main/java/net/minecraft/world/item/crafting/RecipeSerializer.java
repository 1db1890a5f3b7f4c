// Stand-in for the host's RecipeSerializer (skeleton; members follow the mod's calls).
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
