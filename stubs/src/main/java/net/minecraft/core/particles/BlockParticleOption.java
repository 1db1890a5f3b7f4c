// Stand-in for the host's BlockParticleOption (skeleton; members follow the mod's calls).
package net.minecraft.core.particles;

public class BlockParticleOption {
}
