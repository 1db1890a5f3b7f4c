// Stand-in for NeoForge's EntityAttributeModificationEvent: keeps the attributes added per entity type.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Map<Holder<Attribute>, Double>> added = new LinkedHashMap<>();

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute, double value) {
        added.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        added.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, null);
    }

    // What handlers added for this type: attribute -> base value (null: the attribute's default).
    public Map<Holder<Attribute>, Double> getAdded(EntityType<?> entityType) {
        return added.getOrDefault(entityType, Map.of());
    }
}
