// Stand-in for Minecraft's ArmorMaterials: the vanilla armor material the mod uses, with vanilla values.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> DIAMOND = Holder.direct(new ArmorMaterial(Map.of(
            ArmorItem.Type.BOOTS, 3,
            ArmorItem.Type.LEGGINGS, 6,
            ArmorItem.Type.CHESTPLATE, 8,
            ArmorItem.Type.HELMET, 3), 10));
}
