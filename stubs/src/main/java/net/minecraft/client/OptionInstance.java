// Stand-in for Minecraft's OptionInstance: one option's current value (get/set), starting at its default.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return caption + "=" + value;
    }
}
