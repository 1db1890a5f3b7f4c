// Stand-in for the host's InteractionHand (skeleton; members follow the mod's calls).
package net.minecraft.world;

public class InteractionHand {
}
