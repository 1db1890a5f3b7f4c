// Stand-in for the host's DimensionTransition (skeleton; members follow the mod's calls).
package net.minecraft.world.level.portal;

public class DimensionTransition {
}
