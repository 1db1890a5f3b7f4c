// Stand-in for Minecraft's Ingredient: a set of items a recipe slot accepts; tests stacks against it.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** The data form {"item": "namespace:path"}: one item. */
    public static final Codec<Ingredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("item").forGetter(Ingredient::firstItemId)
    ).apply(instance, id -> new Ingredient(List.of(itemById(id)))));

    /** The number of items, then each item's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                buffer.writeVarInt(ingredient.items.size());
                for (Item item : ingredient.items) {
                    buffer.writeUtf(BuiltInRegistries.ITEM.getKey(item).toString());
                }
            },
            buffer -> {
                int size = buffer.readVarInt();
                Item[] items = new Item[size];
                for (int i = 0; i < size; i++) {
                    items[i] = itemById(buffer.readUtf());
                }
                return size == 0 ? EMPTY : new Ingredient(List.of(items));
            });

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    private static Item itemById(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private String firstItemId() {
        return items.isEmpty() ? "minecraft:air" : BuiltInRegistries.ITEM.getKey(items.get(0)).toString();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** An empty ingredient accepts only an empty stack; otherwise the stack's item must be one of the set. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (isEmpty()) {
            return stack.isEmpty();
        }
        return items.contains(stack.getItem());
    }
}
