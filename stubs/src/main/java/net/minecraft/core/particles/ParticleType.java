// Stand-in for the host's ParticleType (skeleton; members follow the mod's calls).
package net.minecraft.core.particles;

public class ParticleType<T> {
}
