// Stand-in for the host's DimensionSpecialEffects (skeleton; members follow the mod's calls).
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
}
