// Stand-in for Minecraft's UseOnContext: a use of an item on a block; the mod's only override ignores it.
package net.minecraft.world.item.context;

public class UseOnContext {
}
