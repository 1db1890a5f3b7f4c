// Stand-in for the host's InteractionResult (skeleton; members follow the mod's calls).
package net.minecraft.world;

public class InteractionResult {
}
