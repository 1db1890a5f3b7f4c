// Stand-in for Minecraft's EquipmentSlot: the two hand slots and four armor slots.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
