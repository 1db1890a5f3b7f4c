/*
 * Converts QuantityShapedRecipe to and from two forms: a map codec for recipe data files and a
 * stream codec for network sync. Both forms carry the same fields: group, width, height, the
 * ingredient list with per-cell counts, and the result. Both rebuild the recipe through its public
 * constructor.
 */
package com.melrovan.ultraman.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * 带数量的成型合成配方序列化器
 */
public class QuantityShapedRecipeSerializer implements RecipeSerializer<QuantityShapedRecipe> {
    /**
     * Field order in group(...) must follow the constructor's parameter order, because apply
     * passes the decoded values positionally. A missing group decodes as an empty string.
     */
    public static final MapCodec<QuantityShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.optionalFieldOf("group", "").forGetter(QuantityShapedRecipe::getGroup),
                    Codec.INT.fieldOf("width").forGetter(QuantityShapedRecipe::getWidth),
                    Codec.INT.fieldOf("height").forGetter(QuantityShapedRecipe::getHeight),
                    Codec.list(QuantityIngredientCodec.CODEC).fieldOf("ingredients").forGetter(QuantityShapedRecipe::getQuantityIngredients),
                    ItemStack.CODEC.fieldOf("result").forGetter(QuantityShapedRecipe::getResult)
            ).apply(instance, QuantityShapedRecipe::new)
    );

    public static class QuantityIngredientCodec {
        /**
         * Each entry is an object with an ingredient and an optional count that defaults to 1, so
         * a plain entry demands a single item.
         */
        public static final Codec<QuantityShapedRecipe.QuantityIngredient> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        net.minecraft.world.item.crafting.Ingredient.CODEC.fieldOf("ingredient").forGetter(QuantityShapedRecipe.QuantityIngredient::getIngredient),
                        Codec.INT.optionalFieldOf("count", 1).forGetter(QuantityShapedRecipe.QuantityIngredient::getCount)
                ).apply(instance, QuantityShapedRecipe.QuantityIngredient::new)
        );
    }

    /**
     * Wraps the two private methods below; whatever toNetwork writes, fromNetwork must read back
     * in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuantityShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buffer, recipe) -> toNetwork(buffer, recipe),
            buffer -> fromNetwork(buffer)
    );

    @Override
    public MapCodec<QuantityShapedRecipe> codec() {
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, QuantityShapedRecipe> streamCodec() {
        return STREAM_CODEC;
    }

    private static QuantityShapedRecipe fromNetwork(RegistryFriendlyByteBuf buffer) {
        String group = buffer.readUtf();
        int width = buffer.readVarInt();
        int height = buffer.readVarInt();
        // Number of ingredient entries that follow, each written as an Ingredient followed by its
        // count.
        int size = buffer.readVarInt();

        List<QuantityShapedRecipe.QuantityIngredient> ingredients = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            net.minecraft.world.item.crafting.Ingredient ing = net.minecraft.world.item.crafting.Ingredient.CONTENTS_STREAM_CODEC.decode(buffer);
            int count = buffer.readVarInt();
            ingredients.add(new QuantityShapedRecipe.QuantityIngredient(ing, count));
        }

        ItemStack result = ItemStack.STREAM_CODEC.decode(buffer);

        return new QuantityShapedRecipe(group, width, height, ingredients, result);
    }

    private static void toNetwork(RegistryFriendlyByteBuf buffer, QuantityShapedRecipe recipe) {
        buffer.writeUtf(recipe.getGroup());
        buffer.writeVarInt(recipe.getWidth());
        buffer.writeVarInt(recipe.getHeight());
        // The size is written first so fromNetwork knows how many ingredient pairs to read before
        // the result.
        buffer.writeVarInt(recipe.getQuantityIngredients().size());

        for (QuantityShapedRecipe.QuantityIngredient qi : recipe.getQuantityIngredients()) {
            net.minecraft.world.item.crafting.Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, qi.getIngredient());
            buffer.writeVarInt(qi.getCount());
        }

        ItemStack.STREAM_CODEC.encode(buffer, recipe.getResult());
    }
}
