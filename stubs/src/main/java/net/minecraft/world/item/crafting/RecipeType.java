// Stand-in for Minecraft's RecipeType: an identity marking a family of recipes, named by its id.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple("minecraft:crafting");

    private static <T extends Recipe<?>> RecipeType<T> simple(String id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
