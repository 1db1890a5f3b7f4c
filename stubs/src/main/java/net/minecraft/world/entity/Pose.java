// Stand-in for Minecraft's Pose: the body poses an entity can take.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SWIMMING,
    CROUCHING
}
