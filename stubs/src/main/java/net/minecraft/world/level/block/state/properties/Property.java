// Stand-in for Minecraft's Property: a named block-state property that parses its values from strings.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }


    public abstract Optional<T> getValue(String value);

    @Override
    public String toString() {
        return "Property{name=" + name + ", clazz=" + valueClass + "}";
    }
}
