// Stand-in for Minecraft's RandomState: the seeded noise state handed to chunk generators; carries nothing here.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
