// Stand-in for Minecraft's ItemStack: keeps item, count, damage and a real map of data components; copies, splits
// counts, wears out, and saves to / loads from a CompoundTag.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Item id and count; other data is not part of the codec form. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(stack -> stack.getItemId().toString()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
    ).apply(instance, (id, count) -> new ItemStack(itemById(id), count)));

    /** Count, then (when not empty) item id and damage; custom data is not sent. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.getCount());
                if (!stack.isEmpty()) {
                    buffer.writeUtf(stack.getItemId().toString());
                    buffer.writeVarInt(stack.getDamageValue());
                }
            },
            buffer -> {
                int count = buffer.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                ItemStack stack = new ItemStack(itemById(buffer.readUtf()), count);
                stack.setDamageValue(buffer.readVarInt());
                return stack;
            });

    private final Item item;
    private int count;
    /**
     * Kept apart from the component map, unlike Minecraft, where damage is stored as a data
     * component.
     */
    private int damage;
    /**
     * Holds only values set on this stack; Minecraft also answers with the item's default
     * components.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private static Item itemById(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private ResourceLocation getItemId() {
        return BuiltInRegistries.ITEM.getKey(getItem());
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(this.count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().maxStackSize;
    }

    public int getMaxDamage() {
        return getItem().maxDamage;
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /**
     * Adds damage on the server side for anyone not in creative; when the damage reaches the maximum the stack
     * loses one item (and the damage starts again for what is left).
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity.level().isClientSide) {
            return;
        }
        if (entity instanceof Player player && player.isCreative()) {
            return;
        }
        // No Unbreaking roll and no item-broken callback here, unlike Minecraft; the stack just
        // shrinks.
        int newDamage = damage + amount;
        if (newDamage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        } else {
            setDamageValue(newDamage);
        }
    }

    /** The glint comes from enchantments, which the stand-in has none of. */
    public boolean hasFoil() {
        return false;
    }

    @SuppressWarnings("unchecked")
    /** An empty stack (count 0 included) has no components, as the host's does. */
    public <T> T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty()
                || a.damage == b.damage && Objects.equals(a.components, b.components));
    }

    /** {id, count, components: {minecraft:damage, minecraft:custom_data}}; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getItemId().toString());
        tag.putInt("count", count);
        CompoundTag componentTag = new CompoundTag();
        if (damage > 0) {
            componentTag.putInt("minecraft:damage", damage);
        }
        // Only damage and custom data are written; Minecraft saves every component set on the
        // stack.
        CustomData customData = get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            componentTag.put("minecraft:custom_data", customData.copyTag());
        }
        if (!componentTag.isEmpty()) {
            tag.put("components", componentTag);
        }
        return tag;
    }

    /** As save, but an empty stack gives an empty tag. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) {
            return EMPTY;
        }
        Item item = itemById(tag.getString("id"));
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        if (stack.isEmpty()) {
            return EMPTY;
        }
        // Other keys under components are ignored; Minecraft reads them all.
        CompoundTag componentTag = tag.getCompound("components");
        stack.setDamageValue(componentTag.getInt("minecraft:damage"));
        if (componentTag.contains("minecraft:custom_data")) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(componentTag.getCompound("minecraft:custom_data")));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItemId();
    }
}
