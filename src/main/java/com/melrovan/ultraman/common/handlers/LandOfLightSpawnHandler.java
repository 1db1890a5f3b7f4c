/*
 * Periodically tops up a small population of one entity type in the Land of Light. Every 800 ticks
 * of that dimension it counts the existing instances. If fewer than three exist and a 70% roll
 * passes, it spawns one near a randomly chosen player, on the highest surface findGroundY finds
 * within 30 blocks of that player's height. The tick counter and the log flag are static and
 * shared across the whole server.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 光之国刷怪系统
 * 在光之国维度中围绕随机玩家刷新实体
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class LandOfLightSpawnHandler {

    private static final Random RANDOM = new Random();

    // === 配置 ===
    private static final int SPAWN_INTERVAL_TICKS = 800;   // 每40秒检查一次
    private static final int SPAWN_RADIUS = 40;            // 玩家周围40格
    private static final int MAX_ENTITIES = 3;             // 最大实体数
    private static final float SPAWN_CHANCE = 0.70f;       // 70% 概率

    // === 内部状态 ===
    private static int tickCounter = 0;
    /**
     * Set after the first active cycle, so the activation message is logged once per server
     * process.
     */
    private static boolean loggedOnce = false;

    // 实体ID: aotesw:aotezhans
    private static final String ENTITY_ID = "aotesw:aotezhans";

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // 只在服务器端处理
        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        // 只在光之国维度中工作
        if (!level.dimension().equals(ModDimensions.LAND_OF_LIGHT_LEVEL))
            return;

        // 每800 tick检查一次（约40秒）
        tickCounter++;
        // The counter only advances on Land of Light ticks and is cleared before any other check.
        // A cycle that ends without a spawn therefore still waits a full 800 ticks for the next
        // try.
        if (tickCounter < SPAWN_INTERVAL_TICKS)
            return;
        tickCounter = 0;

        // 首次激活时记录日志
        if (!loggedOnce) {
            UltramanMod.LOGGER.info("[LandOfLightSpawnHandler] 光之国刷怪系统已激活，玩家数: {}", level.players().size());
            loggedOnce = true;
        }

        // 获取世界中已有的实体数量
        long currentCount = 0;
        // Counting walks every loaded entity in the level and compares registry ids as strings, so
        // only loaded instances count toward the cap.
        for (net.minecraft.world.entity.Entity e : level.getEntities().getAll()) {
            String eId = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())
                    .toString();
            if (eId.equals(ENTITY_ID))
                currentCount++;
        }

        if (currentCount >= MAX_ENTITIES) {
            UltramanMod.LOGGER.debug("[LandOfLightSpawnHandler] 实体数量已达上限: {}", currentCount);
            return;
        }

        // 尝试找到实体类型
        net.minecraft.resources.ResourceLocation entityLoc = net.minecraft.resources.ResourceLocation.parse(ENTITY_ID);
        java.util.Optional<net.minecraft.world.entity.EntityType<?>> entityTypeOpt =
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(entityLoc);
        // An unregistered type logs a warning every cycle and spawns nothing.
        if (entityTypeOpt.isEmpty()) {
            UltramanMod.LOGGER.warn("[LandOfLightSpawnHandler] 找不到实体类型: {}", ENTITY_ID);
            return;
        }

        // 随机概率
        if (RANDOM.nextFloat() > SPAWN_CHANCE)
            return;

        // 获取世界中的所有玩家
        var players = level.players();
        if (players.isEmpty())
            return;

        // 随机选择一个玩家作为刷新中心
        net.minecraft.world.entity.player.Player player = players.get(RANDOM.nextInt(players.size()));
        net.minecraft.core.BlockPos playerPos = player.blockPosition();

        // 在玩家周围随机位置
        int offsetX = RANDOM.nextInt(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
        // Each offset is uniform over -40..40 inclusive, since nextInt(81) yields 0..80.
        int offsetZ = RANDOM.nextInt(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;

        // 至少5格远离玩家
        if (Math.abs(offsetX) < 5 && Math.abs(offsetZ) < 5) {
            // When both offsets fall inside the 9x9 square around the player, only X is pushed 5
            // further from zero. For example, offsetX 2 becomes 7, -3 becomes -8 and 0 becomes 5,
            // so the point is at least 5 blocks off on X.
            offsetX = offsetX >= 0 ? offsetX + 5 : offsetX - 5;
        }

        int spawnX = playerPos.getX() + offsetX;
        int spawnZ = playerPos.getZ() + offsetZ;

        // 检查区块是否已加载
        if (!level.isLoaded(new net.minecraft.core.BlockPos(spawnX, 0, spawnZ)))
            return;

        // 寻找地面
        int groundY = findGroundY(level, spawnX, spawnZ, playerPos.getY());

        // Y 0 in the loaded check only picks the column. groundY falls back to the player's own Y
        // when the scan finds no surface.
        net.minecraft.core.BlockPos spawnPos = new net.minecraft.core.BlockPos(spawnX, groundY, spawnZ);

        // 创建实体
        net.minecraft.world.entity.Entity entity = entityTypeOpt.get().spawn(level, spawnPos,
                net.minecraft.world.entity.MobSpawnType.NATURAL);
        // A null result from spawn is logged as a failure; there is no retry until the next cycle.
        if (entity != null) {
            UltramanMod.LOGGER.info("[LandOfLightSpawnHandler] 刷新成功 {} 于 {}", ENTITY_ID, spawnPos);
        } else {
            UltramanMod.LOGGER.warn("[LandOfLightSpawnHandler] 创建实体失败: {}", ENTITY_ID);
        }
    }

    /**
     * 寻找地面Y坐标
     */
    private static int findGroundY(ServerLevel level, int x, int z, int startY) {
        // Scans from startY + 30 down to startY - 30, clamped to -63..319, and returns the block
        // above the first non-air block with air over it. For example, startY 70 scans 100 down to
        // 40, and grass at 64 under air gives 65. If no such pair exists in range, it returns
        // startY.
        int scanTop = startY + 30;
        int scanBottom = startY - 30;
        if (scanTop > 319)
            scanTop = 319;
        if (scanBottom < -63)
            scanBottom = -63;

        for (int y = scanTop; y >= scanBottom; y--) {
            net.minecraft.core.BlockPos checkPos = new net.minecraft.core.BlockPos(x, y, z);
            net.minecraft.core.BlockPos abovePos = new net.minecraft.core.BlockPos(x, y + 1, z);
            net.minecraft.world.level.block.state.BlockState blockState = level.getBlockState(checkPos);
            net.minecraft.world.level.block.state.BlockState aboveState = level.getBlockState(abovePos);
            if (!blockState.isAir() && aboveState.isAir()) {
                return y + 1;
            }
        }

        return startY;
    }
}
