// Stand-in for Minecraft's ParticleProvider: builds the particles of one type from their options (interface only).
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T type, net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed);
}
