// Stand-in for the host's UseAnim (skeleton; members follow the mod's calls).
package net.minecraft.world.item;

public class UseAnim {
}
