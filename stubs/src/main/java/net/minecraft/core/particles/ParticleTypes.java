// Stand-in for the host's ParticleTypes (skeleton; members follow the mod's calls).
package net.minecraft.core.particles;

public class ParticleTypes {
}
