// Stand-in for Minecraft's ItemAttributeModifiers: the attribute modifiers an item grants; the mod only builds empty ones.
package net.minecraft.world.item.component;

public final class ItemAttributeModifiers {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers();

    private ItemAttributeModifiers() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ItemAttributeModifiers build() {
            return EMPTY;
        }
    }
}
