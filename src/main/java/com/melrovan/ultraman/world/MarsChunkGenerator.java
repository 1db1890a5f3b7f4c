/*
 * Builds red sand over red sandstone on a bedrock floor, with each column's height coming from one
 * function shared by chunk filling, height queries, base columns and the debug screen. A disc of
 * radius 200 around (1000, 0) stays flat at y 0. Outside it, three weighted simplex samples scaled
 * by 8 form hills, faded in over a 50-block ring. After filling, a chunk gets one mod block on its
 * surface with a chance of 1 in 800, decided by a random seeded from the chunk coordinates. All
 * seeds are fixed, so the terrain ignores the world seed.
 */
package com.melrovan.ultraman.world;

import com.melrovan.ultraman.registry.ModBlocks;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Random;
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

public class MarsChunkGenerator extends ChunkGenerator {
    // 三角碑中心（1000, 0, 0）
    private static final BlockPos TRIGGER_PYRAMID_CENTER = new BlockPos(1000, 0, 0);
    private static final int TRIGGER_PYRAMID_FLAT_RADIUS = 200; // 200格半径
    
    // 基础高度（与LandOfLight一致） - 保持低位平坦
    private static final int BASE_Y = 0;
    // 最大高度变化（丘陵的上限）
    private static final int MAX_HEIGHT_VARIATION = 8;
    
    // 多层噪声缩放因子 (生成丘陵特征)
    private static final double NOISE_SCALE_LARGE = 0.008;   // 大丘陵
    private static final double NOISE_SCALE_MEDIUM = 0.025;  // 中丘陵
    private static final double NOISE_SCALE_SMALL = 0.06;    // 小颠簸
    
    // 火星沙方块
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();
    private static final BlockState RED_SAND = Blocks.RED_SAND.defaultBlockState();
    private static final BlockState RED_SANDSTONE = Blocks.RED_SANDSTONE.defaultBlockState();
    
    public static final MapCodec<MarsChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Biome.CODEC.fieldOf("biome").forGetter(gen -> gen.biomeHolder)
    ).apply(instance, MarsChunkGenerator::new));
    
    private final Holder<Biome> biomeHolder;
    /**
     * This field is volatile and is written after noise2 during setup, so a thread that reads
     * noise as non-null also sees noise2.
     */
    private volatile SimplexNoise noise;
    private SimplexNoise noise2; // 第二层噪声用于更细致的地形
    
    public MarsChunkGenerator(Holder<Biome> biome) {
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
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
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
                    
                    // 最底层放置基岩，向上放置红砂石和红沙
                    if (y == chunk.getMinBuildHeight()) {
                        chunk.setBlockState(mutablePos, BEDROCK, false);
                    } else if (y >= terrainHeight - 3) {
                        chunk.setBlockState(mutablePos, RED_SAND, false);
                    } else {
                        chunk.setBlockState(mutablePos, RED_SANDSTONE, false);
                    }
                }
            }
        }

        // 每个区块有 1/800 概率生成一个 CIRCLE_ARMS 方块
        // 独立随机数生成，确保与区域加载顺序无关
        Random chunkRandom = new Random(
            (long) chunkX * 341873128712L 
            + (long) chunkZ * 132897987541L 
            + 54321L
        );
        
        // The seed mixes only chunk X and Z with fixed constants, so the same chunk always makes
        // the same draws regardless of world seed or load order. The draw order (chance, then bx,
        // then bz) decides placement, so reordering these calls changes which chunks and columns
        // receive the block.
        if (chunkRandom.nextInt(800) == 0) {
            // 随机坐标在区块内
            int bx = chunkRandom.nextInt(16);
            int bz = chunkRandom.nextInt(16);
            
            // 获取该列地形高度，确保把方块放在地表上
            int surfaceY = calculateTerrainHeight(startX + bx, startZ + bz);
            // surfaceY is the first air layer, since filling stops at terrainHeight - 1, so the
            // block rests on top of the column. Columns whose height is at or below the floor are
            // skipped.
            if (surfaceY > chunk.getMinBuildHeight()) {
                mutablePos.set(bx, surfaceY, bz);
                chunk.setBlockState(mutablePos, ModBlocks.CIRCLE_ARMS_BLOCK.get().defaultBlockState(), false);
            }
        }
        
        return CompletableFuture.completedFuture(chunk);
    }
    
    /**
     * 计算指定坐标的地形高度
     * 使用纯多层噪声生成自然丘陵，无阶梯平台结构
     */
    private int calculateTerrainHeight(int x, int z) {
        // 初始化噪声生成器（单次）
        if (noise == null) {
            noise2 = new SimplexNoise(RandomSource.create(88888L));
            noise = new SimplexNoise(RandomSource.create(77777L));
        }
        
        // 检查是否在三角碑200格范围内（完全平坦）
        double dx = x - TRIGGER_PYRAMID_CENTER.getX();
        double dz = z - TRIGGER_PYRAMID_CENTER.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        
        // Points exactly 200 away count as flat. Past this check, dist exceeds 200, so the fade
        // ratio below is above zero.
        if (dist <= TRIGGER_PYRAMID_FLAT_RADIUS) {
            return BASE_Y; // 三角碑200格内完全平坦
        }
        
        // 组合大/中/小三层噪声生成自然丘陵
        double largeNoise = noise.getValue(x * NOISE_SCALE_LARGE, z * NOISE_SCALE_LARGE);
        // The large and medium layers read the same noise field at different scales; only the
        // small layer uses noise2. Their weights, 0.6, 0.3 and 0.1, sum to 1, so the blend stays
        // within the range of one sample before scaling by 8.
        double mediumNoise = noise.getValue(x * NOISE_SCALE_MEDIUM, z * NOISE_SCALE_MEDIUM);
        double smallNoise = noise2.getValue(x * NOISE_SCALE_SMALL, z * NOISE_SCALE_SMALL);
        
        // 加权组合：大丘陵主导，中丘陵次之，小颠簸最弱
        double combined = largeNoise * 0.6 + mediumNoise * 0.3 + smallNoise * 0.1;
        
        // 转换为高度变化
        int heightVariation = (int) (combined * MAX_HEIGHT_VARIATION);
        
        // 过渡区域（200-250格）高度渐变为0
        int transitionZone = 50;
        // Fade between 200 and 250: at distance 225 the ratio is 0.5, so combined 0.5 gives (int)
        // 4.0 = 4 and then (int) 2.0 = 2, leaving the surface at y 2. Both casts truncate toward
        // zero.
        if (dist <= TRIGGER_PYRAMID_FLAT_RADIUS + transitionZone) {
            double ratio = (dist - TRIGGER_PYRAMID_FLAT_RADIUS) / (double) transitionZone;
            heightVariation = (int) (heightVariation * ratio);
        }
        
        return BASE_Y + heightVariation;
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
        // Index y maps to world Y minBuildHeight + y. The test worldY < height - 3 mirrors the
        // fill loop's y >= terrainHeight - 3, so both paths put sand in the same top three layers.
        BlockState[] states = new BlockState[level.getHeight()];
        
        for (int y = 0; y < level.getHeight(); y++) {
            int worldY = level.getMinBuildHeight() + y;
            
            if (worldY == level.getMinBuildHeight()) {
                // 底层放基岩
                states[y] = BEDROCK;
            } else if (worldY < height - 3) {
                // 地形内部放红砂石
                states[y] = RED_SANDSTONE;
            } else if (worldY < height) {
                // 地形表面3格内放红沙
                states[y] = RED_SAND;
            } else {
                // 地形上方留空气
                states[y] = Blocks.AIR.defaultBlockState();
            }
        }
        
        return new NoiseColumn(level.getMinBuildHeight(), states);
    }
    
    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        info.add("Mars Generator");
        // Shows the height calculateTerrainHeight gives at the given position, the same value
        // chunk filling uses.
        info.add("Terrain Height: " + calculateTerrainHeight(pos.getX(), pos.getZ()));
    }
}
