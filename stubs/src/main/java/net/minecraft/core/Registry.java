// Stand-in for Minecraft's Registry: real maps id -> value and value -> id, with a Holder.Reference per entry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    // defaultId: the entry get/getKey fall back to for unknown ids (as Minecraft's air for blocks and items).
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** The entries' values, in registration order. */
    public java.util.stream.Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    private Holder.Reference<T> add(ResourceLocation id, T value) {
        // Only ids are checked for duplicates here; Minecraft's registries also reject a value
        // registered twice, which here silently moves the value's key to the later id.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null && defaultId != null) {
            ref = byId.get(defaultId);
        }
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
        return getOrThrow(entryKey);
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
