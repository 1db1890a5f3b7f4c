/*
 * Registers the quantity_shaped recipe type and its serializer in two separate registries; sharing
 * one name is allowed because each registry keeps its own keys.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.recipe.QuantityShapedRecipe;
import com.melrovan.ultraman.recipe.QuantityShapedRecipeSerializer;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "ultraman_mod");

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "ultraman_mod");

    /**
     * A RecipeType carries no data, so recipes are matched by identity against this single
     * instance, read through the supplier once registration has run.
     */
    public static final Supplier<RecipeType<QuantityShapedRecipe>> QUANTITY_SHAPED_TYPE =
            RECIPE_TYPES.register("quantity_shaped", () -> new RecipeType<>() {
                // Gives the type a readable id in logs and debug output.
                public String toString() {
                    return "ultraman_mod:quantity_shaped";
                }
            });

    /**
     * The serializer is constructed when the register fires, and recipe JSON whose type is
     * ultraman_mod:quantity_shaped is decoded by it.
     */
    public static final Supplier<RecipeSerializer<QuantityShapedRecipe>> QUANTITY_SHAPED_SERIALIZER =
            RECIPE_SERIALIZERS.register("quantity_shaped", QuantityShapedRecipeSerializer::new);
}
