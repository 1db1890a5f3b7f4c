// Stand-in for Minecraft's BuiltInRegistries: the static registries, each a real id -> value map, found by key.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();

    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.ENTITY_TYPE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE));

    private static <T> Registry<T> add(Registry<T> registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    // The registry under this key, made empty on first use for keys without a field here
    // (block entity types, menus, attributes, ... filled by DeferredRegister).
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.computeIfAbsent(key, k -> new Registry<>(key));
    }

    // Keys of every registry made so far, blocks and items first (the order registration fires in).
    public static synchronized java.util.List<ResourceKey<? extends Registry<?>>> keys() {
        java.util.List<ResourceKey<? extends Registry<?>>> list = new java.util.ArrayList<>();
        for (Registry<?> r : BY_KEY.values()) {
            list.add(r.key());
        }
        return list;
    }
}
