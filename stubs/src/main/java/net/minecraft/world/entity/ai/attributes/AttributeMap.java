// Stand-in for Minecraft's AttributeMap: one entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * This stub makes an instance for every base value up front, while Minecraft makes each
     * instance from the supplier on the first getInstance call for it.
     */
    public AttributeMap(AttributeSupplier supplier) {
        for (Holder<Attribute> attribute : supplier.baseValues().keySet()) {
            instances.put(attribute, supplier.createInstance(attribute));
        }
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute);
    }

    /** The instances of the attributes clients get. */
    public java.util.List<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getBaseValue();
    }
}
