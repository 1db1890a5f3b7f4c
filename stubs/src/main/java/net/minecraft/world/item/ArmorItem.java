// Stand-in for the host's ArmorItem (skeleton; members follow the mod's calls).
package net.minecraft.world.item;

public class ArmorItem {
    public static class Type<T> {
    }
}
