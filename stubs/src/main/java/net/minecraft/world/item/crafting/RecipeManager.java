// Stand-in for Minecraft's RecipeManager: the recipes the server read from data/<namespace>/recipe, by id; finds the
// first recipe of a type that matches an input.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public void add(ResourceLocation id, Recipe<?> recipe) {
        recipes.put(id, recipe);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<T> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (Recipe<?> recipe : recipes.values()) {
            if (recipe.getType() == type && ((T) recipe).matches(input, level)) {
                return Optional.of((T) recipe);
            }
        }
        return Optional.empty();
    }
}
