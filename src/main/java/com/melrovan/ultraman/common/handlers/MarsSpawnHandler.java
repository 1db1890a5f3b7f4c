/*
 * Periodically spawns one aotesw:sc_1 entity near a random player in the Mars dimension. A static
 * tick counter lets the check run once every 800 Mars ticks. It then counts that type across the
 * level, looks the type up in the registry and applies a 70% chance. Last, it picks a random
 * column around a player and a height from findGroundY before spawning.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class MarsSpawnHandler {

    private static final Random RANDOM = new Random();

    // 只刷 aotesw:sc_1
    private static final int SPAWN_INTERVAL_TICKS = 800; // 每 800 tick（40秒）进行一次刷怪判定
    private static final int SPAWN_RADIUS = 40; // 在玩家周围此范围内刷怪
    private static final int MAX_ENTITIES = 3; // 维护中的上限，避免地图过载
    private static final float SPAWN_CHANCE = 0.7f; // 进入本轮刷怪的概率（70%）

    // 明确指定实体ID进行过滤
    private static final String ENTITY_ID = "aotesw:sc_1";

    /**
     * Both are static, so they carry over between worlds in the same process; loggedOnce is never
     * reset here.
     */
    private static int tickCounter = 0;
    private static boolean loggedOnce = false;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // 仅在火星维度生效
        if (!serverLevel.dimension().equals(ModDimensions.MARS_LEVEL)) return;

        // Only ticks of the Mars level advance the counter, so the 800-tick gap is measured in
        // Mars ticks.
        tickCounter++;
        if (tickCounter < SPAWN_INTERVAL_TICKS) return;
        tickCounter = 0;

        if (!loggedOnce) {
            UltramanMod.LOGGER.info("[MarsSpawnHandler] \u706b\u661f\u5237\u602a\u7cfb\u7edf\u5df2\u6fc0\u6d3b\uff0c\u73a9\u5bb6\u6570: {}", serverLevel.players().size());
            loggedOnce = true;
        }

        // 检查当前维持量（扫描实体并判断ID字符串）
        long currentCount = 0;
        // Scans every entity in the level and compares registry ID strings, so the limit of 3
        // covers the whole dimension, not just the area near players.
        for (Entity entity : serverLevel.getEntities().getAll()) {
            if (entity.getType().builtInRegistryHolder().key().location().toString().equals(ENTITY_ID)) {
                currentCount++;
            }
        }
        if (currentCount >= MAX_ENTITIES) {
            UltramanMod.LOGGER.info("[MarsSpawnHandler] \u5b9e\u4f53\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650: {}", currentCount);
            return;
        }

        // 获取实体类型
        Optional<EntityType<?>> entityTypeOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(ENTITY_ID));
        if (entityTypeOpt.isEmpty()) {
            UltramanMod.LOGGER.warn("[MarsSpawnHandler] \u627e\u4e0d\u5230\u5b9e\u4f53\u7c7b\u578b: {}", ENTITY_ID);
            return;
        }

        // 按概率决定本轮是否刷怪
        if (RANDOM.nextFloat() > SPAWN_CHANCE) return;

        // 以随机玩家为中心在其周围生成
        if (serverLevel.players().isEmpty()) return;
        Player player = serverLevel.players().get(RANDOM.nextInt(serverLevel.players().size()));
        BlockPos playerPos = player.blockPosition();

        // 随机选择生成点：[-SPAWN_RADIUS, SPAWN_RADIUS]
        int offsetX = RANDOM.nextInt(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
        int offsetZ = RANDOM.nextInt(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
        // Offsets inside the 9 by 9 square around the player are pushed 5 further out on x only: 2
        // becomes 7, -4 becomes -9 and 0 becomes 5.
        if (Math.abs(offsetX) < 5 && Math.abs(offsetZ) < 5) {
            offsetX = offsetX >= 0 ? offsetX + 5 : offsetX - 5; // 避免生成在太近的位置
        }
        int spawnX = playerPos.getX() + offsetX;
        int spawnZ = playerPos.getZ() + offsetZ;

        // Only the column at y 0 is tested. An unloaded chunk ends the round with the counter
        // already reset, so the next try waits another 800 ticks.
        if (!serverLevel.isLoaded(new BlockPos(spawnX, 0, spawnZ))) {
            // 区块未加载，跳过生成
            return;
        }

        int groundY = findGroundY(serverLevel, spawnX, spawnZ, playerPos.getY());
        BlockPos spawnPos = new BlockPos(spawnX, groundY, spawnZ);

        // 尝试生成实体
        Entity entity = entityTypeOpt.get().spawn(serverLevel, spawnPos, MobSpawnType.NATURAL);
        // A null result is only logged; no retry happens this round.
        if (entity != null) {
            UltramanMod.LOGGER.info("[MarsSpawnHandler] \u5237\u65b0\u6210\u529f {} \u4e8e {}", ENTITY_ID, spawnPos);
        } else {
            UltramanMod.LOGGER.warn("[MarsSpawnHandler] \u521b\u5efa\u5b9e\u4f53\u5931\u8d25: {}", ENTITY_ID);
        }
    }

    // 在玩家高度上下 30 格内自上而下寻找可生成的地面高度
    private static int findGroundY(ServerLevel level, int x, int z, int startY) {
        int scanTop = Math.min(startY + 30, 319);
        int scanBottom = Math.max(startY - 30, -63);

        for (int y = scanTop; y >= scanBottom; y--) {
            BlockPos checkPos = new BlockPos(x, y, z);
            BlockPos abovePos = new BlockPos(x, y + 1, z);
            BlockState s1 = level.getBlockState(checkPos);
            BlockState s2 = level.getBlockState(abovePos);
            if (!s1.isAir() && s2.isAir()) {
                return y + 1;
            }
        }
        return startY; // 未找到则使用玩家高度兜底
    }

}
