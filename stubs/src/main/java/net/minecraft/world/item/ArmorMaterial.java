// Stand-in for Minecraft's ArmorMaterial: the defense per armor piece and the enchantability of a material.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
