// Stand-in for Minecraft's InteractionHand: the two hands, main and off.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
