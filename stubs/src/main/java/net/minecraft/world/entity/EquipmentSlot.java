// Stand-in for the host's EquipmentSlot (skeleton; members follow the mod's calls).
package net.minecraft.world.entity;

public class EquipmentSlot {
}
