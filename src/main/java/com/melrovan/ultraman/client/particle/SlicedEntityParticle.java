package com.melrovan.ultraman.client.particle;

import com.melrovan.ultraman.registry.ModParticles;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.Entity;

/**
 * The slash drawn across a sliced entity: an animated sprite sized to the entity's body, turned a
 * quarter for a horizontal cut. It stays in place and is gone after LIFETIME ticks.
 */
public class SlicedEntityParticle extends TextureSheetParticle {
    private static final int LIFETIME = 10;

    private final SpriteSet sprites;

    protected SlicedEntityParticle(ClientLevel level, double x, double y, double z,
                                   SliceParticleOptions options, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.lifetime = LIFETIME;

        // The quad reaches quadSize out from its centre, so half the larger box side covers the
        // body. An entity the client doesn't have gets a one-block slash.
        Entity victim = level.getEntity(options.entityId());
        this.quadSize = victim != null ? Math.max(victim.getBbWidth(), victim.getBbHeight()) * 0.5f : 0.5f;

        this.roll = options.horizontal() ? (float) (Math.PI / 2.0) : 0.0f;
        this.oRoll = this.roll;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Which entity was cut and whether the cut was horizontal.
     */
    public record SliceParticleOptions(int entityId, boolean horizontal) implements ParticleOptions {
        public static final MapCodec<SliceParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("entity_id").forGetter(SliceParticleOptions::entityId),
                Codec.BOOL.fieldOf("horizontal").forGetter(SliceParticleOptions::horizontal)
        ).apply(instance, SliceParticleOptions::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, SliceParticleOptions> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, SliceParticleOptions::entityId,
                ByteBufCodecs.BOOL, SliceParticleOptions::horizontal,
                SliceParticleOptions::new);

        @Override
        public ParticleType<?> getType() {
            return ModParticles.SLICE.get();
        }
    }

    public static class Provider implements ParticleProvider<SliceParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SliceParticleOptions options, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new SlicedEntityParticle(level, x, y, z, options, this.sprites);
        }
    }
}
