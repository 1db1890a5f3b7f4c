// Stand-in for Minecraft's FlatLevelSource: the flat generator; every column gets the same layers of blocks from the
// bottom of the level up, one biome everywhere, no caves, no mobs. Its codec reads and writes the biome and the
// layers ({"block", "height"} from the bottom up).
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class FlatLevelSource extends ChunkGenerator {
    private static final int MIN_Y = -64;

    public static final MapCodec<FlatLevelSource> CODEC = new MapCodec<>() {
        @Override
        public FlatLevelSource decode(JsonObject object) {
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement layer : object.getAsJsonArray("layers")) {
                BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.getAsJsonObject().get("block").getAsString())).defaultBlockState();
                for (int i = layer.getAsJsonObject().get("height").getAsInt(); i > 0; i--) {
                    layers.add(state);
                }
            }
            return new FlatLevelSource(Biome.CODEC.decode(object.get("biome")), layers);
        }

        @Override
        public void encode(FlatLevelSource value, JsonObject object) {
            object.add("biome", Biome.CODEC.encode(value.biome));
            JsonArray layers = new JsonArray();
            for (BlockState state : value.layers) {
                JsonObject layer = new JsonObject();
                layer.add("block", new JsonPrimitive(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
                layer.addProperty("height", 1);
                layers.add(layer);
            }
            object.add("layers", layers);
        }
    };

    private final Holder<Biome> biome;
    private final List<BlockState> layers;

    /** The layers one block each, from the bottom of the level up. */
    public FlatLevelSource(Holder<Biome> biome, List<BlockState> layers) {
        super(new FixedBiomeSource(biome));
        this.biome = biome;
        this.layers = List.copyOf(layers);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structureManager,
                                                        ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < layers.size(); y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // Starts at the fixed y of -64, unlike Minecraft, which starts at the chunk's
                    // minimum build height and also updates the chunk's heightmaps.
                    chunk.setBlockState(pos.set(x, MIN_Y + y, z), layers.get(y), false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
                             StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        // Minecraft's flat generator reports -63 here; this stub reports -64.
        return MIN_Y;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Ignores level and type, unlike Minecraft, which counts up from the level's minimum
        // height to the top layer the heightmap type accepts.
        return MIN_Y + layers.size();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // Ignores level and always spans 384 blocks from -64, unlike Minecraft, which takes the
        // bottom and height from level.
        BlockState[] column = new BlockState[getGenDepth()];
        for (int y = 0; y < column.length; y++) {
            column[y] = y < layers.size() ? layers.get(y) : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(MIN_Y, column);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }
}
