package com.melrovan.ultraman.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A hit spark (ATTACK, ATTACK_ONE, FINAL_ATTACK): plays its sprite set once through its lifetime,
 * full-bright. The senders pass horizontal drift in the x and z speeds and a size multiplier in
 * the y speed.
 */
public class SimpleAnimatedParticle extends TextureSheetParticle {
    private static final int LIFETIME = 8;
    private static final float BASE_SIZE = 0.5f;

    private final SpriteSet sprites;

    protected SimpleAnimatedParticle(ClientLevel level, double x, double y, double z,
                                     double xSpeed, double sizeMultiplier, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.lifetime = LIFETIME;
        this.xd = xSpeed;
        this.yd = 0.0;
        this.zd = zSpeed;
        // The senders' multipliers run from 1 to 4; anything below 1 keeps the base size.
        this.quadSize = BASE_SIZE * (float) Math.max(1.0, sizeMultiplier);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new SimpleAnimatedParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
