// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod names, registered in
// BuiltInRegistries.PARTICLE_TYPE under their vanilla ids. Block and dust options are not serialised here.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke", true);
    public static final SimpleParticleType CLOUD = simple("cloud", false);
    public static final SimpleParticleType CRIT = simple("crit", false);
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark", true);
    public static final SimpleParticleType END_ROD = simple("end_rod", false);
    public static final SimpleParticleType EXPLOSION = simple("explosion", true);
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter", true);
    public static final SimpleParticleType FIREWORK = simple("firework", false);
    public static final SimpleParticleType FLAME = simple("flame", false);
    public static final SimpleParticleType FLASH = simple("flash", false);
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke", false);
    public static final SimpleParticleType LAVA = simple("lava", false);
    public static final SimpleParticleType POOF = simple("poof", false);
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new Unserialised<>(false));
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new Unserialised<>(false));

    private static SimpleParticleType simple(String id, boolean overrideLimiter) {
        return register(id, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }

    /** A type whose options are only handed around in memory here; asking for its codecs fails. */
    private static final class Unserialised<T extends ParticleOptions> extends ParticleType<T> {
        Unserialised(boolean overrideLimiter) {
            super(overrideLimiter);
        }

        /**
         * Minecraft's block and dust types have codecs that write the block state or the colour
         * and scale, while both codec getters here throw.
         */
        @Override
        public MapCodec<T> codec() {
            throw new UnsupportedOperationException("particle options of this type are not serialised by the stand-in");
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            throw new UnsupportedOperationException("particle options of this type are not serialised by the stand-in");
        }
    }
}
