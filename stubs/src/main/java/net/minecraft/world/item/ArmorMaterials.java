// Stand-in for the host's ArmorMaterials (skeleton; members follow the mod's calls).
package net.minecraft.world.item;

public class ArmorMaterials {
}
