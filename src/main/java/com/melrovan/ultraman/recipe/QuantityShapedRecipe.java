/*
 * Defines a shaped crafting recipe in which each cell can demand several items of one kind instead
 * of just one. matches slides the recipe's width-by-height pattern over the crafting grid, trying
 * each placement both as written and mirrored left to right. matchesAt decides each placement by
 * testing every grid slot against a QuantityIngredient. getRemainingItems repeats the same search
 * to find the placement, then removes the extra items each cell asks for from the grid stacks. The
 * nested QuantityIngredient pairs a vanilla Ingredient with a minimum count, and the serializer
 * rebuilds recipes through the constructor and getters.
 */
package com.melrovan.ultraman.recipe;

import com.melrovan.ultraman.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * 带数量的成型合成配方
 */
public class QuantityShapedRecipe implements CraftingRecipe {
    /**
     * Recipe book group; the codec supplies an empty string when the field is absent.
     */
    private final String group;
    private final int width;
    private final int height;
    /**
     * Row-major pattern: the cell at column x, row y sits at index x + y * width, so a 3 by 2
     * recipe expects six entries; cells past the end of a shorter list are read as EMPTY.
     */
    private final List<QuantityIngredient> ingredients;
    private final ItemStack result;

    public QuantityShapedRecipe(String group, int width, int height,
                               List<QuantityIngredient> ingredients, ItemStack result) {
        this.group = group;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    /**
     * When the grid is exactly the recipe's size, only offset (0,0) is tried. Otherwise every
     * offset that keeps the pattern inside the grid is tried: a 2 by 2 recipe in a 3 by 3 grid
     * tests offsets 0 and 1 on each axis, four placements in all. If the grid is smaller than the
     * recipe, the loop bounds are negative, nothing runs and the result is false.
     */
    @Override
    public boolean matches(net.minecraft.world.item.crafting.CraftingInput input, Level level) {
        // 检查输入是否与配方匹配
        if (input.width() == width && input.height() == height) {
            // 精确尺寸匹配 - 检查原始和镜像
            return matchesAt(input, 0, 0, false) || matchesAt(input, 0, 0, true);
        }

        // 需要检查不同位置的不同尺寸
        for (int offsetX = 0; offsetX <= input.width() - width; offsetX++) {
            for (int offsetY = 0; offsetY <= input.height() - height; offsetY++) {
                if (matchesAt(input, offsetX, offsetY, false)) {
                    return true;
                }
                if (matchesAt(input, offsetX, offsetY, true)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Walks every grid slot, not just the pattern area, so each slot outside the placed pattern
     * gets EMPTY and must itself be empty; a stray item anywhere fails the placement.
     */
    private boolean matchesAt(net.minecraft.world.item.crafting.CraftingInput input, int offsetX, int offsetY, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int recipeX = x - offsetX;
                int recipeY = y - offsetY;

                QuantityIngredient ingredient = QuantityIngredient.EMPTY;
                if (recipeX >= 0 && recipeX < width && recipeY >= 0 && recipeY < height) {
                    // Mirroring reads the row from its far end: with width 3, the cell at recipeX
                    // 0, recipeY 1 maps to index 3 normally and to 2 + 3 = 5 when mirrored.
                    int index = mirrored ?
                        (width - 1 - recipeX) + recipeY * width :
                        recipeX + recipeY * width;

                    // 检查索引是否在范围内
                    if (index >= 0 && index < ingredients.size()) {
                        ingredient = ingredients.get(index);
                    }
                }

                // Grid slots are row-major using the grid's own width, which is independent of the
                // recipe width.
                ItemStack stackInSlot = input.getItem(x + y * input.width());
                if (!ingredient.test(stackInSlot)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public ItemStack assemble(net.minecraft.world.item.crafting.CraftingInput input, HolderLookup.Provider registries) {
        // Returns a copy so the crafted stack can be changed without altering the stored result.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Accepts any grid at least as wide and as tall as the pattern, which is what the offset
        // search in matches needs.
        return width >= this.width && height >= this.height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself, not a copy.
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.QUANTITY_SHAPED_SERIALIZER.get();
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeType<?> getType() {
        // Reports the vanilla crafting type, so the recipe is looked up together with ordinary
        // crafting recipes, while getSerializer still names this mod's serializer.
        return net.minecraft.world.item.crafting.RecipeType.CRAFTING;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public net.minecraft.world.item.crafting.CraftingBookCategory category() {
        return net.minecraft.world.item.crafting.CraftingBookCategory.MISC;
    }

    @Override
    public NonNullList<net.minecraft.world.item.crafting.Ingredient> getIngredients() {
        // Exposes the pattern as plain Ingredients in the same row-major order, dropping the
        // per-cell counts.
        NonNullList<net.minecraft.world.item.crafting.Ingredient> list = NonNullList.withSize(ingredients.size(), net.minecraft.world.item.crafting.Ingredient.EMPTY);
        for (int i = 0; i < ingredients.size(); i++) {
            list.set(i, ingredients.get(i).toIngredient());
        }
        return list;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(net.minecraft.world.item.crafting.CraftingInput input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);

        // Find the match offset and mirror status
        int matchOffsetX = 0;
        int matchOffsetY = 0;
        boolean mirrored = false;
        boolean matched = false;

        // Searches in the same order as matches and stops at the first placement that fits, trying
        // unmirrored before mirrored at each offset. If none fits, the offsets stay at zero and
        // unmirrored.
        for (int offsetX = 0; offsetX <= input.width() - width && !matched; offsetX++) {
            for (int offsetY = 0; offsetY <= input.height() - height && !matched; offsetY++) {
                if (matchesAt(input, offsetX, offsetY, false)) {
                    matchOffsetX = offsetX;
                    matchOffsetY = offsetY;
                    mirrored = false;
                    matched = true;
                } else if (matchesAt(input, offsetX, offsetY, true)) {
                    matchOffsetX = offsetX;
                    matchOffsetY = offsetY;
                    mirrored = true;
                    matched = true;
                }
            }
        }

        // Process each slot
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int slotIndex = x + y * input.width();
                ItemStack stackInSlot = input.getItem(slotIndex);
                int recipeX = x - matchOffsetX;
                int recipeY = y - matchOffsetY;

                // Only slots inside the found placement are touched; all other slots keep their
                // items.
                if (recipeX >= 0 && recipeX < width && recipeY >= 0 && recipeY < height) {
                    int ingredientIndex = mirrored ?
                        (width - 1 - recipeX) + recipeY * width :
                        recipeX + recipeY * width;

                    if (ingredientIndex >= 0 && ingredientIndex < ingredients.size()) {
                        QuantityIngredient ingredient = ingredients.get(ingredientIndex);
                        // With a count of 1, consumed - 1 is zero, so the slot is left to the
                        // grid's ordinary single-item removal.
                        int consumed = ingredient.getCount();

                        // The crafting grid takes one item of each slot itself and puts what this
                        // returns back beside the rest, so the cell's other items are taken here from
                        // the grid's own stack: 5 in a slot that needs 3 leaves 2. Nothing is returned.
                        if (!stackInSlot.isEmpty()) {
                            stackInSlot.shrink(consumed - 1);
                        }
                    }
                }
            }
        }

        return remaining;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the live list held by the recipe; the serializer reads it through this getter.
     */
    public List<QuantityIngredient> getQuantityIngredients() {
        return ingredients;
    }

    public ItemStack getResult() {
        return result;
    }

    /**
     * Pairs a vanilla Ingredient with the minimum stack size a grid slot must hold to satisfy it.
     */
    public static class QuantityIngredient {
        /**
         * Used for cells outside the pattern or beyond the list; since its Ingredient is empty,
         * test accepts only an empty slot.
         */
        public static final QuantityIngredient EMPTY = new QuantityIngredient(net.minecraft.world.item.crafting.Ingredient.EMPTY, 0);

        private final net.minecraft.world.item.crafting.Ingredient ingredient;
        private final int count;

        public QuantityIngredient(net.minecraft.world.item.crafting.Ingredient ingredient, int count) {
            this.ingredient = ingredient;
            this.count = count;
        }

        public boolean test(ItemStack stack) {
            // An empty Ingredient means the cell must be empty, whatever the count.
            if (ingredient.isEmpty()) {
                return stack.isEmpty();
            }
            // The slot must match and hold at least count items: with count 3, a stack of 2 fails
            // and a stack of 5 passes.
            return ingredient.test(stack) && stack.getCount() >= count;
        }

        public net.minecraft.world.item.crafting.Ingredient toIngredient() {
            return this.ingredient;
        }

        public net.minecraft.world.item.crafting.Ingredient getIngredient() {
            return ingredient;
        }

        public int getCount() {
            return count;
        }

        public boolean isEmpty() {
            // Unlike test, this also treats a count of zero or less as empty.
            return ingredient.isEmpty() || count <= 0;
        }
    }
}
