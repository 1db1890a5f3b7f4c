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
 * The signature a sign beacon writes in the sky: one large, still, full-bright sprite. The style
 * index (0 ultraman, 1 zoffy, 2 kiyota, 3 seven, 4 tiga) comes in the x speed and picks the
 * sprite; the sign fades out over its last ticks.
 */
public class SignBeaconParticle extends TextureSheetParticle {
    private static final int LIFETIME = 40;
    private static final int FADE_TICKS = 10;
    /** Highest style index, so sprites.get(style, MAX_STYLE) lands on sprite number style. */
    private static final int MAX_STYLE = 4;

    protected SignBeaconParticle(ClientLevel level, double x, double y, double z, int style, SpriteSet sprites) {
        super(level, x, y, z);
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.lifetime = LIFETIME;
        this.quadSize = 1.5f;
        this.setSprite(sprites.get(style, MAX_STYLE));
    }

    @Override
    public void tick() {
        super.tick();
        // Still in the air; only the alpha changes, down to 0 at the end of the lifetime.
        int left = this.lifetime - this.age;
        this.alpha = left < FADE_TICKS ? Math.max(0.0f, left / (float) FADE_TICKS) : 1.0f;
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

        /**
         * SignBeaconProjectile sends the style index as the x speed; the particle itself does not
         * move.
         */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new SignBeaconParticle(level, x, y, z, (int) Math.round(xSpeed), this.sprites);
        }
    }
}
