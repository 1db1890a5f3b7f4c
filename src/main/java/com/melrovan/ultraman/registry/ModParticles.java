/*
 * Registers the mod's particle types: one that carries custom option data and four plain ones. The
 * custom type supplies a codec, used where options are read from data or commands, and a stream
 * codec, used to send the options to clients in packets.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.client.particle.SlicedEntityParticle;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.NotNull;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "ultraman_mod");

    /**
     * Passing false keeps the slice particle under the client's usual limits, so it is dropped
     * beyond 32 blocks from the camera or when particles are set to minimal. The type is an
     * anonymous subclass because ParticleType leaves both codecs abstract.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<com.melrovan.ultraman.client.particle.SlicedEntityParticle.SliceParticleOptions>> SLICE =
            PARTICLES.register("slice",
                    () -> new ParticleType<com.melrovan.ultraman.client.particle.SlicedEntityParticle.SliceParticleOptions>(false) {
                        // Serialized form of the slice options, used wherever they are encoded as
                        // data.
                        @Override
                        @NotNull
                        public MapCodec<com.melrovan.ultraman.client.particle.SlicedEntityParticle.SliceParticleOptions> codec() {
                            return com.melrovan.ultraman.client.particle.SlicedEntityParticle.SliceParticleOptions.CODEC;
                        }

                        // Binary form used when the server sends a slice particle with its options
                        // to clients.
                        @Override
                        @NotNull
                        public StreamCodec<RegistryFriendlyByteBuf, com.melrovan.ultraman.client.particle.SlicedEntityParticle.SliceParticleOptions> streamCodec() {
                            return com.melrovan.ultraman.client.particle.SlicedEntityParticle.SliceParticleOptions.STREAM_CODEC;
                        }
                    });

    /**
     * true sets the override flag, so this particle and the three below spawn whatever the camera
     * distance or the client's particle setting.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SIGN_BEACON =
            PARTICLES.register("sign_beacon",
                    () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ATTACK =
            PARTICLES.register("attack",
                    () -> new SimpleParticleType(true));

    /**
     * Plain type with no options; spawning it needs only a position and motion.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ATTACK_ONE =
            PARTICLES.register("attack_one",
                    () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FINAL_ATTACK =
            PARTICLES.register("final_attack",
                    () -> new SimpleParticleType(true));
}
