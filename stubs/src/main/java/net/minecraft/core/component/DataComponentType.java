// Stand-in for Minecraft's DataComponentType: a named key for one kind of item stack data.
package net.minecraft.core.component;

public class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
