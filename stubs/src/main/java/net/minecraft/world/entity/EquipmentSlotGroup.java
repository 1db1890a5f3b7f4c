// Stand-in for Minecraft's EquipmentSlotGroup: the slots an item's attribute modifier applies in; one per slot here.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD;

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return valueOf(slot.name());
    }
}
