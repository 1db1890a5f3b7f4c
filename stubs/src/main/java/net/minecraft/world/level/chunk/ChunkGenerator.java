// Stand-in for Minecraft's ChunkGenerator: the abstract generator the mod's Mars and Land of Light generators extend;
// keeps its biome source.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    /**
     * In this stub the constructor only stores the biome source; Minecraft's constructor also sets
     * up how each biome's generation settings are looked up for placing features.
     */
    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }


    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager,
                                      StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState random,
                                      ChunkAccess chunk);

    public abstract void spawnOriginalMobs(WorldGenRegion level);

    public abstract int getGenDepth();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random,
                                                                 StructureManager structureManager, ChunkAccess chunk);

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);

    public abstract void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos);
}
