/*
 * Registers the codecs of two custom chunk generators, so dimension data can name them by id and
 * have them decoded. register attaches the deferred register to the mod event bus and logs a line.
 */
package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.world.LandOfLightChunkGenerator;
import com.melrovan.ultraman.world.MarsChunkGenerator;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 自定义区块生成器注册类
 */
public class ModChunkGenerators {

    /**
     * Chunk generator types are registered as their MapCodec, not as generator instances.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "ultraman_mod");

    public static final Supplier<MapCodec<LandOfLightChunkGenerator>> LAND_OF_LIGHT =
            CHUNK_GENERATORS.register("land_of_light", () -> LandOfLightChunkGenerator.CODEC);

    public static final Supplier<MapCodec<MarsChunkGenerator>> MARS =
            CHUNK_GENERATORS.register("mars", () -> MarsChunkGenerator.CODEC);

    /**
     * 注册所有区块生成器
     */
    public static void register(IEventBus eventBus) {
        // 注册区块生成器
        CHUNK_GENERATORS.register(eventBus);

        // This line is logged when register is called, before the registry event itself fires.
        UltramanMod.LOGGER.info("Registering custom chunk generators...");
    }
}
