/*
 * Builds a tower in one dimension gradually from structure pieces. A build starts when a player
 * comes within 200 blocks of the origin, or resumes when a saved started flag shows an unfinished
 * run. Pieces come from .nbt resources whose names give a layer, row and column; each world origin
 * is computed from one template's size, and pieces are queued layer by layer from a to f. On each
 * tick in that dimension up to 2000 queued blocks are placed, and when the block queue drains the
 * finished pieces are saved and the next layer is expanded into blocks. When both queues are empty
 * the tower is marked placed, started is cleared, and an entity looked up by registry id is
 * spawned.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.data.PlasmaSparkTowerData;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 等离子火花塔渐进动画处理器（按文件单位逐块放置）
 * 每个零件由 (layer, row, col) 三个 ID 唯一定位：
 *   {layer}{row}-{col}.nbt  例如 a1-1.nbt、c4-3.nbt、f1-1.nbt
 * 坐标系（以 TOWER_BASE 为起点，T0 左下角）：
 *   x = -(col-1) * stepX, z = (row-1) * stepZ, y = layerIndex * stepY
 * 不符合该格式的文件名一律跳过。
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class PlasmaSparkTowerHandler {

    // 文件名格式：{layer}{row}-{col}.nbt  →  a1-1.nbt
    private static final Pattern FILE_PATTERN = Pattern.compile("([a-f])(\\d+)-(\\d+)\\.nbt");
    /**
     * Resources are listed under this prefix, and the leading "structure/" is stripped to form
     * each template id.
     */
    private static final String STRUCTURE_FOLDER = "structure/plasma_spark_tower";

    // 塔的起点：T0 左下角
    private static final BlockPos TOWER_BASE = BlockPos.ZERO;
    /**
     * Compared with closerThan, a strict 3D distance check from TOWER_BASE.
     */
    private static final double TRIGGER_DISTANCE = 200.0;
    /** 每 Tick 放置的方块数量 */
    private static final int BLOCKS_PER_TICK = 2000;

    /**
     * One element per layer, in a to f order; a layer is polled only when blockQueue is empty, so
     * two layers are never placed at once.
     */
    private static final Queue<List<PieceTask>> layerQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds the blocks of the loaded layer only.
     */
    private static final Queue<BlockPlacement> blockQueue = new ConcurrentLinkedQueue<>();

    /**
     * Pieces whose blocks are queued right now; they are saved as complete only after the whole
     * block queue drains.
     */
    private static final List<PieceTask> currentPieces = new ArrayList<>();
    /**
     * Stops scheduling from running again while a build is under way; cleared on completion, on
     * failed scheduling and on server stop.
     */
    private static boolean isProcessing = false;
    /**
     * Used only for the completion log and reset at each start or resume, so after a resume it
     * counts that run alone.
     */
    private static int placedBlocks = 0;
    private static char currentLayer = 0x20;

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // 世界关闭时清空进行中的队列，重新进入后由存档数据恢复
        layerQueue.clear();
        // Blocks already placed stay in the world, and completion is only saved once a layer
        // drains, so a half-placed layer is placed again in full on resume.
        blockQueue.clear();
        currentPieces.clear();
        isProcessing = false;
        placedBlocks = 0;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(ModDimensions.LAND_OF_LIGHT_LEVEL)) return;

        // Saved per level: the placed and started flags plus the ids of completed pieces.
        PlasmaSparkTowerData data = PlasmaSparkTowerData.get(level);

        // ===== 放置阶段 =====
        if (!data.isPlaced()) {
            // At most BLOCKS_PER_TICK polls per tick; a null poll is skipped without counting.
            for (int i = 0; i < BLOCKS_PER_TICK && !blockQueue.isEmpty(); i++) {
                BlockPlacement placement = blockQueue.poll();
                if (placement != null) {
                    placement.execute(level);
                    placedBlocks++;
                }
            }

            // This runs before the next layer loads in the same tick, so currentPieces only ever
            // holds one layer.
            if (blockQueue.isEmpty() && !currentPieces.isEmpty()) {
                currentPieces.forEach(piece -> data.addCompletedPiece(piece.pieceId));
                currentPieces.clear();
            }

            // Completed pieces are checked again here as well as during scheduling; a layer made
            // only of completed pieces queues no blocks.
            if (blockQueue.isEmpty() && !layerQueue.isEmpty()) {
                List<PieceTask> nextLayer = layerQueue.poll();
                if (nextLayer != null && !nextLayer.isEmpty()) {
                    // All tasks in one list share a layer because they were grouped by it.
                    currentLayer = nextLayer.get(0).layer;
                    UltramanMod.LOGGER.info("Loading layer {} ({} pieces)...", currentLayer, nextLayer.size());
                    for (PieceTask task : nextLayer) {
                        // 跳过已完成的零件
                        if (!data.isPieceCompleted(task.pieceId)) {
                            currentPieces.add(task);
                            loadPieceBlocks(level, task);
                        }
                    }
                    UltramanMod.LOGGER.info("Layer {} loaded, {} blocks queued.", currentLayer, blockQueue.size());
                }
            }

            // Requires isProcessing, so empty queues before any scheduling do not count as a
            // finished tower.
            if (blockQueue.isEmpty() && layerQueue.isEmpty() && isProcessing) {
                // 动画完成，设置 placed 标志并清除 started
                data.setPlaced(true);
                data.setStarted(false);
                isProcessing = false;
                UltramanMod.LOGGER.info("Plasma Spark Tower completed! Placed {} blocks.", placedBlocks);
                spawnFatherUltra(level);
                return;
            }

            if (!isProcessing) {
                // 如果动画已经开始但未完成，恢复处理
                if (data.isStarted() && !data.isPlaced()) {
                    // After a restart the started flag sends the handler down this path;
                    // rescheduling skips the saved completed pieces.
                    isProcessing = true;
                    placedBlocks = 0;
                    scheduleTowerPlacement(level, data);
                    UltramanMod.LOGGER.info("Resuming Plasma Spark Tower placement...");
                } else {
                    // 检查是否有玩家接近触发位置
                    boolean nearPlayer = level.players().stream()
                        .anyMatch(p -> p.blockPosition().closerThan(TOWER_BASE, TRIGGER_DISTANCE));
                    if (nearPlayer) {
                        isProcessing = true;
                        placedBlocks = 0;
                        // Saved before scheduling so that an interrupted build resumes through the
                        // branch above.
                        data.setStarted(true);
                        scheduleTowerPlacement(level, data);
                    }
                }
            }
        }
    }

    /**
     * 扫描所有 {layer}{row}-{col}.nbt，按层分组（a..f），跳过已完成零件。
     */
    private static void scheduleTowerPlacement(ServerLevel level, PlasmaSparkTowerData data) {
        // Clears leftover work so that only pieces not yet completed are queued.
        layerQueue.clear();
        blockQueue.clear();

        // 获取资源管理器，扫描 structure/plasma_spark_tower 下的所有 nbt 文件
        ResourceManager resourceManager =
            level.getServer().getResourceManager();
        // Only ultraman_mod resources ending in .nbt are kept.
        Map<ResourceLocation, Resource> resources =
            resourceManager.listResources(STRUCTURE_FOLDER,
                path -> path.getNamespace().equals("ultraman_mod") && path.getPath().endsWith(".nbt"));
        List<PieceInfo> all = new ArrayList<>();
        for (ResourceLocation rl : resources.keySet()) {
            String rawPath = rl.getPath();
            // Only the file name is matched: "c4-3.nbt" gives layer c, row 4, column 3, while
            // names such as "g1-1.nbt" or "a1.nbt" are skipped.
            String fileName = rawPath.substring(rawPath.lastIndexOf('/') + 1);
            Matcher m = FILE_PATTERN.matcher(fileName);
            if (!m.matches()) continue;
            char layer = m.group(1).charAt(0);
            int row = Integer.parseInt(m.group(2));
            int col = Integer.parseInt(m.group(3));
            // ResourceLocation 的 path: "structure/plasma_spark_tower/a1-1.nbt"
            // 模板应注册为: ultraman_mod:plasma_spark_tower/a1-1  (namespace:path 不含 .nbt)
            // 去掉开头的 "structure/" 和末尾的 ".nbt"
            String withoutPrefix = rawPath.startsWith("structure/")
                ? rawPath.substring("structure/".length()) : rawPath;
            String templatePath = withoutPrefix.substring(0, withoutPrefix.length() - ".nbt".length());
            ResourceLocation templateKey = ResourceLocation.fromNamespaceAndPath(
                rl.getNamespace(), templatePath);
            // Saved key in the form "c-4-3", which differs from the file-name form.
            String pieceId = layer + "-" + row + "-" + col;
            all.add(new PieceInfo(layer, row, col, templateKey, pieceId));
        }

        if (all.isEmpty()) {
            UltramanMod.LOGGER.warn("No plasma tower pieces found under {}", STRUCTURE_FOLDER);
            isProcessing = false;
            return;
        }

        // 读取第一个模板的实际尺寸，用于计算坐标
        StructureTemplateManager templateManager =
            level.getServer().getStructureManager();
        // The first entry is whichever the map returns first; its size is used as the step for
        // every piece, including the vertical step.
        var firstTemplate = templateManager.get(all.get(0).templateId);
        // A missing template aborts scheduling and clears isProcessing, so the next tick tries
        // again through the resume or proximity branch.
        if (firstTemplate.isEmpty()) {
            isProcessing = false;
            return;
        }
        Vec3i size = firstTemplate.get().getSize();
        int stepX = size.getX();
        int stepZ = size.getZ();

        // Sorted by layer; the loop below queues the lists in a to f order.
        Map<Character, List<PieceTask>> layerMap = new TreeMap<>();
        int skipped = 0;
        for (PieceInfo p : all) {
            // 跳过已完成的零件
            if (data.isPieceCompleted(p.pieceId)) {
                skipped++;
                continue;
            }
            // col 增大向 -X，row 增大向 +Z，layer 增大向 +Y
            BlockPos origin = TOWER_BASE.offset(-(p.col - 1) * stepX, p.layerIndex() * size.getY(), (p.row - 1) * stepZ);
            // With a 16×10×16 template, piece c4-3 gets origin (−32, 20, 48) and a1-1 gets (0, 0,
            // 0).
            layerMap.computeIfAbsent(p.layer, k -> new ArrayList<>())
                .add(new PieceTask(p.layer, p.templateId, origin, p.pieceId));
        }

        UltramanMod.LOGGER.info("Scheduling {} layers, skipped {} completed pieces.", layerMap.size(), skipped);
        // Layers with nothing left are not queued; if every piece is done, the next tick sees
        // empty queues and finishes the tower.
        for (char l = 'a'; l <= 'f'; l++) {
            List<PieceTask> list = layerMap.get(l);
            if (list != null && !list.isEmpty()) layerQueue.add(list);
        }
    }

    private static void loadPieceBlocks(ServerLevel level, PieceTask task) {
        StructureTemplateManager templateManager =
            level.getServer().getStructureManager();
        var templateOpt = templateManager.get(task.templateId);
        // A piece with no template adds no blocks.
        if (templateOpt.isEmpty()) return;

        StructureTemplate template = templateOpt.get();

        List<StructureTemplate.StructureBlockInfo>
            blocks = template.palettes.get(0).blocks();
        for (var blockInfo : blocks) {
            BlockState state = blockInfo.state();
            // Air, structure blocks and structure voids are skipped, so existing blocks at those
            // positions are left as they are.
            if (state.isAir()) continue;
            if (state.is(Blocks.STRUCTURE_BLOCK) || state.is(Blocks.STRUCTURE_VOID)) continue;
            // Placed with no rotation or mirror, by plain offset from the piece origin.
            BlockPos worldPos = task.origin.offset(blockInfo.pos());
            blockQueue.add(new BlockPlacement(worldPos, state, blockInfo.nbt()));
        }
    }

    private static void spawnFatherUltra(ServerLevel level) {
        // 奥特之父实体生成坐标
        final String FATHER_ULTRA_ID = "aotesw:fatherultra";
        final BlockPos FATHER_POS = new BlockPos(-170, 12, 164);

        Optional<EntityType<?>> entityTypeOpt =
            BuiltInRegistries.ENTITY_TYPE
                .getOptional(ResourceLocation.parse(FATHER_ULTRA_ID));
        // The tower is already marked placed at this point, so a missing entity type means the
        // spawn is never retried.
        if (entityTypeOpt.isEmpty()) {
            UltramanMod.LOGGER.warn("[PlasmaSparkTowerHandler] 找不到奥特之父实体类型: {}", FATHER_ULTRA_ID);
            return;
        }
        // create can return null, which is handled by logging and returning.
        Entity father = entityTypeOpt.get().create(level);
        if (father == null) {
            UltramanMod.LOGGER.warn("[PlasmaSparkTowerHandler] 创建奥特之父实体失败");
            return;
        }
        // The entity is centred on the block horizontally.
        father.setPos(FATHER_POS.getX() + 0.5, FATHER_POS.getY(), FATHER_POS.getZ() + 0.5);
        level.addFreshEntity(father);
        UltramanMod.LOGGER.info("[PlasmaSparkTowerHandler] 等离子火花塔完成，奥特之父已生成于 {}", FATHER_POS);
    }

    /**
     * One queued block state with an optional block-entity tag.
     */
    private static class BlockPlacement {
        protected final BlockPos pos;
        protected final BlockState state;
        protected final CompoundTag nbt;
        BlockPlacement(BlockPos pos, BlockState state, CompoundTag nbt) {
            this.pos = pos; this.state = state; this.nbt = nbt;
        }
        void execute(ServerLevel level) {
            if (pos == null) return;
            // Flag 2 sends the change to clients without neighbour updates, so placing thousands
            // of blocks triggers no neighbour-update chains.
            level.setBlock(pos, state, 2);
            // setBlock creates the block entity first; the saved tag is then loaded into it.
            if (nbt != null && level.getBlockEntity(pos) != null) {
                // 恢复方块实体数据
                level.getBlockEntity(pos).loadWithComponents(nbt, level.registryAccess());
            }
        }
    }

    private record PieceInfo(char layer, int row, int col, ResourceLocation templateId, String pieceId) {
        /**
         * Maps 'a' to 0 through 'f' to 5, which is multiplied by the template height for y.
         */
        int layerIndex() { return layer - 'a'; }
    }

    /**
     * origin is the precomputed world position of the piece's template corner.
     */
    private record PieceTask(char layer, ResourceLocation templateId, BlockPos origin, String pieceId) {}
}
