// Stand-in for Minecraft's SimpleParticleType: a particle type without options; it is its own options.
package net.minecraft.core.particles;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Both codecs carry no data: decoding yields this same type and encoding writes nothing.
 */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final MapCodec<SimpleParticleType> codec = new MapCodec<>() {
        @Override
        public SimpleParticleType decode(JsonObject object) {
            return SimpleParticleType.this;
        }

        @Override
        public void encode(SimpleParticleType value, JsonObject object) {
        }
    };
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec = StreamCodec.unit(this);

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public MapCodec<SimpleParticleType> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return streamCodec;
    }
}
