// Stand-in for Minecraft's ParticleEngine: a provider per particle type, made when registered from its sprite set (no
// particle art is loaded here, so every set gives one blank sprite); makes a particle with its type's provider (none:
// no particle), ticks each until it is removed and renders each every frame (drawing nothing). A new client level
// drops the old one's particles.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private static final TextureAtlasSprite BLANK = new TextureAtlasSprite();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /** The living particles, oldest first. */
    public final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public void register(ParticleType<?> type, SpriteParticleRegistration<?> registration) {
        providers.put(type, registration.create((age, lifetime) -> BLANK));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        followLevel();
        ParticleProvider provider = providers.get(options.getType());
        Particle particle = provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void tick() {
        followLevel();
        particles.removeIf(particle -> {
            particle.tick();
            return !particle.isAlive();
        });
    }

    public void render(Camera camera, float partialTick) {
        BufferBuilder buffer = new BufferBuilder(new ByteBufferBuilder(256), VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        for (Particle particle : particles) particle.render(buffer, camera, partialTick);
    }

    private void followLevel() {
        if (level != Minecraft.getInstance().level) {
            level = Minecraft.getInstance().level;
            particles.clear();
        }
    }
}
