// Stand-in for Minecraft's ItemDisplayContext: where an item is being shown; nothing is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    GROUND
}
