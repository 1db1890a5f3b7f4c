/*
 * Builds a structure template into the Land of Light dimension a slice at a time. Once any player
 * comes within TRIGGER_DISTANCE of STRUCTURE_CENTER, startGeneration turns the template's first
 * palette into a queue of BlockPlacement entries, and each later level tick drains up to
 * BLOCKS_PER_TICK of them. ResearchInstituteData keeps the started and placed flags per level,
 * while the queue, isProcessing and placedBlocks are static. When the queue empties the placed
 * flag is set and the handler does nothing from then on; a started-but-unplaced flag after a
 * restart makes the build start over from the full template.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.data.ResearchInstituteData;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 逻辑:
 * 1. 监听维度tick
 * 2. 检查WorldData中的isPlaced标志
 * 3. 如果未放置：
 *    a.加载结构模板
 *    b.将方块放置操作添加到队列中
 *    c.每个游戏刻执行一定数量的方块放置操作
 * 4.队列为空后，标记为isPlaced
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class ResearchInstituteHandler {
    // 结构名称
    // NOTE 如果要更换结构，请更新此处！
    private static final ResourceLocation STRUCTURE_LOCATION =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "research_institute");

    /**
     * Template positions are added to this origin, so template (0, 0, 0) lands at (1000, 0, 1000).
     */
    private static final BlockPos STRUCTURE_CENTER = new BlockPos(1000, 0, 1000); // 结构原点
    private static final double TRIGGER_DISTANCE = 200.0D; // 触发距离

    // 每刻放置方块的最大数量  可以根据服务器性能调整  太高容易卡死
    private static final int BLOCKS_PER_TICK = 2000;

    // 存储待放置的方块调度器
    private static final Queue<BlockPlacement> blockQueue = new ConcurrentLinkedQueue<>();
    /**
     * True from a started generation until the queue is seen empty; it stops the trigger checks
     * from re-queuing mid-build.
     */
    private static boolean isProcessing = false;
    private static int placedBlocks = 0;

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // 服务器停止时清空未完成的队列，下次加载时由 started 标志重新开始生成
        blockQueue.clear();
        // The next server start then works only from the saved started and placed flags.
        isProcessing = false;
        placedBlocks = 0;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // 仅在光之国维度处理
        if (!level.dimension().equals(ModDimensions.LAND_OF_LIGHT_LEVEL)) return;

        ResearchInstituteData data = ResearchInstituteData.get(level);

        // 如果已经放置过，跳过逻辑
        if (data.isPlaced()) return;

        // 执行队列中的方块放置
        int bpt = 0;
        // Example: 5000 queued blocks are placed as 2000, 2000, then 1000 on the third tick, and
        // completion is detected that same tick.
        while (bpt < BLOCKS_PER_TICK && !blockQueue.isEmpty()) {
            BlockPlacement placement = blockQueue.poll();
            if (placement != null) {
                placement.execute(level);
                placedBlocks++;
                bpt++;
            }
        }

        // 检查是否完成
        if (blockQueue.isEmpty() && isProcessing) {
            // Requiring isProcessing stops an empty queue before any generation from marking the
            // structure placed; started is cleared so it is not rebuilt.
            data.setPlaced(true);
            data.setStarted(false);
            isProcessing = false;
            UltramanMod.LOGGER.info("Research Institute completed! Placed {} blocks.", placedBlocks);
            return;
        }

        // 如果正在处理，跳过后续检查
        if (isProcessing) return;

        // 如果已经被触发，但还没完成，继续处理
        if (data.isStarted() && !data.isPlaced()) {
            // Started but not processing means an interrupted build; the queue is rebuilt in full,
            // placing already-set blocks again.
            startGeneration(level, data);
            return;
        }

        // 检查是否有玩家接近
        boolean playerNearby = level.players().stream()
                .anyMatch(player -> player.blockPosition().closerThan(STRUCTURE_CENTER, TRIGGER_DISTANCE));

        if (playerNearby) {
            // Setting started first lets an interrupted build resume later even with no player
            // nearby.
            data.setStarted(true);
            startGeneration(level, data);
        }
    }

    private static void startGeneration(ServerLevel level, ResearchInstituteData data) {
        // 清理之前的队列
        blockQueue.clear();
        isProcessing = true;
        placedBlocks = 0;

        UltramanMod.LOGGER.info("Starting Research Institute generation...");

        // 加载结构模板
        StructureTemplateManager templateManager = level.getServer().getStructureManager();
        Optional<StructureTemplate> templateOpt = templateManager.get(STRUCTURE_LOCATION);

        // When the template is missing, isProcessing is reset while started stays true, so the
        // load is tried again on every following tick.
        if (templateOpt.isEmpty()) {
            UltramanMod.LOGGER.error("Failed to load Research Institute structure: {}", STRUCTURE_LOCATION);
            isProcessing = false;
            return;
        }

        StructureTemplate template = templateOpt.get();

        // 构建方块放置队列
        for (StructureTemplate.StructureBlockInfo blockInfo : template.palettes.get(0).blocks()) {
            // 过滤掉空气方块和结构方块
            BlockState state = blockInfo.state();
            // Skipped entries leave whatever blocks already exist at those world positions
            // untouched.
            if (state.isAir() || state.is(Blocks.STRUCTURE_BLOCK) ||
                state.is(Blocks.STRUCTURE_VOID)) {
                continue;
            }

            BlockPos worldPos = STRUCTURE_CENTER.offset(blockInfo.pos());
            blockQueue.add(new BlockPlacement(worldPos, state, blockInfo.nbt()));
        }

        UltramanMod.LOGGER.info("Research Institute queued {} blocks.", blockQueue.size());
    }

    // 方块放置调度器
    private static class BlockPlacement {
        protected final BlockPos pos;
        protected final BlockState state;
        protected final CompoundTag nbt;

        BlockPlacement(BlockPos pos, BlockState state, CompoundTag nbt) {
            this.pos = pos;
            this.state = state;
            this.nbt = nbt;
        }

        void execute(ServerLevel level) {
            if (pos == null) return; // 忽略空位置

            level.setBlock(pos, state, 2); // 2 = 通知客户端

            // 如果方块有 NBT 数据，则应用它
            if (nbt != null && level.getBlockEntity(pos) != null) {
                // Runs after setBlock so the block entity exists; blocks without one ignore the
                // stored NBT.
                level.getBlockEntity(pos).loadWithComponents(nbt, level.registryAccess());
            }
        }
    }
}
