// Stand-in for Minecraft's SynchedEntityData: keeps one value per defined accessor; a change calls the
// entity's onSyncedDataUpdated. The server's tracking hands the values to a client copy (assignValues).
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> accessors;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.entity = entity;
        this.values = values;
        this.accessors = accessors;
    }

    /**
     * One global counter serves all owners in this stub, so ids rise across classes without a cap;
     * Minecraft numbers ids per entity class and rejects ids above 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " not defined for " + entity);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values.put(accessor.id(), value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** Takes every value the other entity's data holds for an accessor this one defines, as a client takes the server's. */
    @SuppressWarnings("unchecked")
    public void assignValues(SynchedEntityData from) {
        // Each value goes through set, so only changed values notify the entity here, while
        // Minecraft's assignValues notifies for every value received.
        for (Map.Entry<Integer, Object> value : from.values.entrySet()) {
            if (accessors.containsKey(value.getKey())) {
                set((EntityDataAccessor<Object>) accessors.get(value.getKey()), value.getValue());
            }
        }
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values, accessors);
        }
    }
}
