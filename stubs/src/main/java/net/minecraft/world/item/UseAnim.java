// Stand-in for Minecraft's UseAnim: the pose an item is held in while used.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    BLOCK,
    BOW,
    SPEAR
}
