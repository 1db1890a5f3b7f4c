// Stand-in for Minecraft's DataComponents: the item data component types the mod uses (custom data).
package net.minecraft.core.component;

public class DataComponents {
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA =
            new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE =
            new DataComponentType<>("minecraft:enchantment_glint_override");
}
