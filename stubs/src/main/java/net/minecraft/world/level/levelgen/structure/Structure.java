// Stand-in for Minecraft's Structure: a kind of generated structure; nothing is generated here.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The codec of a structure that has no fields besides its settings. */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                StructureSettings.CODEC.forGetter((S structure) -> structure.settings)
        ).apply(instance, factory));
    }

    /** Where in the context's chunk the structure starts and how its pieces are laid out; empty if nowhere. */
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /**
     * The settings every structure JSON carries: "biomes" (required, kept as written), "spawn_overrides"
     * (required), "step" (default surface_structures) and "terrain_adaptation" (default none).
     */
    public record StructureSettings(JsonElement biomes, JsonObject spawnOverrides, String step, String terrainAdaptation) {
        public static final MapCodec<StructureSettings> CODEC = new MapCodec<>() {
            @Override
            public StructureSettings decode(JsonObject object) {
                if (!object.has("biomes")) throw new JsonParseException("No key biomes in " + object);
                if (!object.has("spawn_overrides") || !object.get("spawn_overrides").isJsonObject()) {
                    throw new JsonParseException("No object spawn_overrides in " + object);
                }
                return new StructureSettings(object.get("biomes"), object.getAsJsonObject("spawn_overrides"),
                        object.has("step") ? object.get("step").getAsString() : "surface_structures",
                        object.has("terrain_adaptation") ? object.get("terrain_adaptation").getAsString() : "none");
            }

            @Override
            public void encode(StructureSettings value, JsonObject object) {
                object.add("biomes", value.biomes());
                object.add("spawn_overrides", value.spawnOverrides());
                object.addProperty("step", value.step());
                object.addProperty("terrain_adaptation", value.terrainAdaptation());
            }
        };
    }

    /** What a structure is given when it looks for its start in one chunk. */
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, RandomSource random,
                                    ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
    }

    /** A start position and the step that adds the structure's pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
