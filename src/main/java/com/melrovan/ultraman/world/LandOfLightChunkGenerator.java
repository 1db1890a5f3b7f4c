/*
 * Builds terrain of bedrock under oxidized copper, with each column's height coming from one
 * function that serves chunk filling, height queries, base columns and the debug screen. Two discs
 * of radius 300, around (0, 0) and (1000, 1000), stay flat at y 0. Beyond them, simplex noise
 * raises or lowers the surface by a scaled amount, faded in over a 50-block ring. The noise is
 * built lazily from a fixed seed, so the shape does not depend on the world seed, and the codec
 * only needs to store the biome. Carvers, surface rules and mob spawning are left empty.
 */
package com.melrovan.ultraman.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

public class LandOfLightChunkGenerator extends ChunkGenerator {
    // 等离子塔堡垒周围300格平坦区域（降低高度）
    private static final BlockPos PLASMA_TOWER_CENTER = new BlockPos(0, 0, 0);
    private static final int PLASMA_TOWER_FLAT_RADIUS = 300; // 300格半径
    // 研究所周围300格平坦区域（降低高度）
    private static final BlockPos RESEARCH_INSTITUTE_CENTER = new BlockPos(1000, 0, 1000);
    private static final int RESEARCH_INSTITUTE_FLAT_RADIUS = 300; // 300格半径
    
    // 平坦区域高度
    private static final int BASE_Y = 0;
    // 最大高度变化
    private static final int MAX_HEIGHT_VARIATION = 6;
    // 噪声缩放因子
    private static final double NOISE_SCALE = 0.015;
    
    // 基岩
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();
    // 已打腊氧化铜方块
    private static final BlockState COPPER = Blocks.WAXED_OXIDIZED_COPPER.defaultBlockState();
    
    /**
     * Only the biome holder is written. The noise field is rebuilt from its fixed seed after
     * loading.
     */
    public static final MapCodec<LandOfLightChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Biome.CODEC.fieldOf("biome").forGetter(gen -> gen.biomeHolder)
    ).apply(instance, LandOfLightChunkGenerator::new));
    
    private final Holder<Biome> biomeHolder;
    /**
     * Created on first use by either fillFromNoise or calculateTerrainHeight, always from seed
     * 12345, so every instance yields identical terrain.
     */
    private SimplexNoise noise;
    
    public LandOfLightChunkGenerator(Holder<Biome> biome) {
        super(new FixedBiomeSource(biome));
        this.biomeHolder = biome;
    }
    
    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }
    
    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, 
                            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        // 不应用洞穴雕刻
    }
    
    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        // 不在这里生成地表方块
    }
    
    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
        // 不生成自然生物
    }
    
    @Override
    public int getGenDepth() {
        // With getMinY at -64, the generated span runs from -64 up to 319.
        return 384;
    }
    
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // 初始化Simplex噪声生成器
        if (noise == null) {
            noise = new SimplexNoise(RandomSource.create(12345L));
        }
        
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
        // Chunk coordinates times 16 give the world X/Z of the chunk's first column. Noise lookups
        // add 0-15 to these, while block writes use the local offsets.
        int startX = chunkX * 16;
        int startZ = chunkZ * 16;
        
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        
        // 为每个方块列生成地形
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = startX + x;
                int worldZ = startZ + z;
                
                // 计算该位置的地形高度
                int terrainHeight = calculateTerrainHeight(worldX, worldZ);
                
                // 从最低层建造到地形高度
                for (int y = chunk.getMinBuildHeight(); y < terrainHeight; y++) {
                    mutablePos.set(x, y, z);
                    
                    // 最底层放置基岩，向上放置铜基底
                    if (y == chunk.getMinBuildHeight()) {
                        // The floor layer is bedrock whatever the height. If terrainHeight is at
                        // or below the floor, the loop does not run and the column stays empty.
                        chunk.setBlockState(mutablePos, BEDROCK, false);
                    } else {
                        chunk.setBlockState(mutablePos, COPPER, false);
                    }
                }
            }
        }
        
        return CompletableFuture.completedFuture(chunk);
    }
    
    /**
     * 计算指定坐标的地形高度
     */
    private int calculateTerrainHeight(int x, int z) {
        // 检查是否在平坦区域内
        if (isInFlatZone(x, z)) {
            return BASE_Y; // 平坦区域返回基础高度
        }
        
        // 高度查询可能早于区块填充
        if (noise == null) {
            noise = new SimplexNoise(RandomSource.create(12345L));
        }
        
        // 计算到最近平坦区域的距离比例（0-1），用于平滑过渡
        double distanceRatio = getDistanceRatio(x, z);
        
        // 使用Simplex噪声生成地形，坐标按缩放因子缩放
        double noiseValue = noise.getValue(x * NOISE_SCALE, z * NOISE_SCALE);
        
        // 噪声值范围通常是-1到1，转换为高度变化
        int heightVariation = (int) (noiseValue * MAX_HEIGHT_VARIATION);
        
        // 应用平滑过渡因子
        heightVariation = (int) (heightVariation * distanceRatio);
        
        return BASE_Y + heightVariation;
    }
    
    /**
     * 检查坐标是否在某个平坦区域内
     */
    private boolean isInFlatZone(int x, int z) {
        // 检查是否在等离子塔堡垒300格范围内
        if (isWithinRadius(x, z, PLASMA_TOWER_CENTER.getX(), PLASMA_TOWER_CENTER.getZ(), PLASMA_TOWER_FLAT_RADIUS)) {
            return true;
        }
        
        // 检查是否在研究所300格范围内
        if (isWithinRadius(x, z, RESEARCH_INSTITUTE_CENTER.getX(), RESEARCH_INSTITUTE_CENTER.getZ(), RESEARCH_INSTITUTE_FLAT_RADIUS)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 计算到最近平坦区域的距离比例，用于平滑过渡
     * 返回值：0 = 处于平坦区域，1 = 处于过渡区域之外
     */
    private double getDistanceRatio(int x, int z) {
        // Each disc fades over distances from its radius to radius + 50, i.e. 300 to 350 here. The
        // smaller of the two ratios wins, so the nearer disc governs.
        int transitionZone = 50; // 在平坦区域外围50格的过渡区域
        
        // 计算到等离子塔堡垒区域的距离
        double ratio1 = getTransitionRatio(x, z, PLASMA_TOWER_CENTER.getX(), PLASMA_TOWER_CENTER.getZ(), PLASMA_TOWER_FLAT_RADIUS, transitionZone);
        
        // 计算到研究所区域的距离
        double ratio2 = getTransitionRatio(x, z, RESEARCH_INSTITUTE_CENTER.getX(), RESEARCH_INSTITUTE_CENTER.getZ(), RESEARCH_INSTITUTE_FLAT_RADIUS, transitionZone);
        
        // 返回较小的比例因子（离任何平坦区越近，效果越小）
        return Math.min(ratio1, ratio2);
    }
    
    /**
     * 计算到特定平坦区的过渡比例
     */
    private double getTransitionRatio(int x, int z, int centerX, int centerZ, int flatRadius, int transitionZone) {
        double dist = Math.sqrt((x - centerX) * (x - centerX) + (z - centerZ) * (z - centerZ));
        
        if (dist <= flatRadius) {
            return 0.0; // 在平坦区域内
        } else if (dist <= flatRadius + transitionZone) {
            // Linear ramp: dist 310 with radius 300 and zone 50 gives 10 / 50 = 0.2.
            return (dist - flatRadius) / transitionZone; // 在过渡区域内
        } else {
            return 1.0; // 在过渡区域外
        }
    }
    
    /**
     * 检查坐标是否在指定中心和半径范围内
     */
    private boolean isWithinRadius(int x, int z, int centerX, int centerZ, int radius) {
        long dx = x - centerX;
        long dz = z - centerZ;
        // Squares are taken in long and compared against radius squared, avoiding a square root. A
        // point exactly 300 away counts as inside.
        return dx * dx + dz * dz <= (long) radius * radius;
    }
    
    @Override
    public int getSeaLevel() {
        return -63;
    }
    
    @Override
    public int getMinY() {
        return -64;
    }
    
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types types, LevelHeightAccessor level, RandomState randomState) {
        return calculateTerrainHeight(x, z);
    }
    
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        int height = calculateTerrainHeight(x, z);
        // Index y maps to world Y minBuildHeight + y. The layers match fillFromNoise: bedrock at
        // the floor, copper below the terrain height, and air from it upward.
        BlockState[] states = new BlockState[level.getHeight()];
        
        for (int y = 0; y < level.getHeight(); y++) {
            int worldY = level.getMinBuildHeight() + y;
            
            if (worldY == level.getMinBuildHeight()) {
                // 底层放基岩
                states[y] = BEDROCK;
            } else if (worldY < height) {
                // 沿地形高度放铜基底
                states[y] = COPPER;
            } else {
                // 地形上方留空气
                states[y] = Blocks.AIR.defaultBlockState();
            }
        }
        
        return new NoiseColumn(level.getMinBuildHeight(), states);
    }
    
    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        info.add("Land of Light Generator");
        // Reports the same height that chunk filling uses, for checking the flat zones and the
        // fade in game.
        info.add("Terrain Height: " + calculateTerrainHeight(pos.getX(), pos.getZ()));
        info.add("In Flat Zone: " + isInFlatZone(pos.getX(), pos.getZ()));
    }
}
