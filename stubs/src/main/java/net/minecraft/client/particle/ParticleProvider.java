// Stand-in for Minecraft's ParticleProvider: declaration only (builds particles of one type).
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
}
