// Stand-in for Minecraft's AttributeSupplier: the attributes (and base values) an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return baseValues.containsKey(attribute);
    }

    public Map<Holder<Attribute>, Double> baseValues() {
        return baseValues;
    }

    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = baseValues.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier supplier) {
            baseValues.putAll(supplier.baseValues);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        /**
         * Here the builder can still be changed and rebuilt after build(), while Minecraft's
         * builder throws UnsupportedOperationException on add once it has been built.
         */
        public Builder add(Holder<Attribute> attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }
    }
}
