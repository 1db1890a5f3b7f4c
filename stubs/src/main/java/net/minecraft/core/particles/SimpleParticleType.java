// Stand-in for the host's SimpleParticleType (skeleton; members follow the mod's calls).
package net.minecraft.core.particles;

public class SimpleParticleType {
}
