/*
 * Spawns light spirits near monsters at night in the overworld, and turns one into a reward orb
 * when a monster dies. Damage events add per-player totals for each monster to the shared
 * DAMAGE_LOG. On death, selectContributor reads that log to choose a player, and the nearest
 * spirit within 16 blocks is replaced by an orb owned by that player. A monster's log entry is
 * removed when it dies or leaves the level. All area queries use axis-aligned cubes from aabb or
 * aroundAll, not spherical distances.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.entity.LightRewardOrbEntity;
import com.melrovan.ultraman.entity.LightSpiritEntity;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 光球生成处理器
 *
 * 功能：
 * - 夜晚在怪物附近 32 格内概率生成一个光球
 * - 怪物死亡时，为伤害贡献最高的玩家在附近光球处生成奖励光球
 *
 * 设计/约束：
 * - 生成概率约 25%，同时同一玩家周围 64 格内最多 1 个光球
 * - 周围 32 格内不能有光球，且周围 32 格内必须有怪物
 * - 仅在夜晚、主世界、服务器端执行
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class LightSpawnHandler {
    private static final int TICK_INTERVAL = 80; // 每 80 tick 判定一次
    private static final double SPAWN_CHANCE = 0.25d; // 约 25%
    private static final int MAX_PER_LEVEL = 8; // 单世界同时最多 8 个
    private static final int PER_PLAYER_RADIUS = 64; // 同一玩家附近 64 格最多 1 个
    private static final int MIN_DISTANCE_BETWEEN = 32; // 与其他光球间隔 32 格
    private static final int SEARCH_HOSTILE_RADIUS = 32; // 选点时需要周围 32 格内有怪物

    // 记录每只怪物受到各玩家的累计伤害，用于决定奖励归属
    private static final Map<UUID, Map<UUID, Float>> DAMAGE_LOG = new HashMap<>();

    /**
     * Runs after every level tick but only goes on every 80 game ticks at night. Each check
     * returns early when it fails, so each call adds at most one spirit.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;

        // Day time keeps counting across days, so it is reduced modulo 24000; a day time of 61000
        // gives 13000, the first night tick.
        long time = level.getDayTime() % 24000;
        boolean isNight = time >= 13000 && time <= 23000;
        if (!isNight) return;

        // Only night ticks whose game time is an exact multiple of 80 continue; 160 passes and 161
        // does not.
        if (level.getGameTime() % TICK_INTERVAL != 0) return;

        // 随机选一个玩家作为采样中心
        List<ServerPlayer> players = level.getPlayers(p -> !p.isSpectator());
        if (players.isEmpty()) return;
        ServerPlayer player = players.get(level.random.nextInt(players.size()));

        // 限制全局数量
        List<LightSpiritEntity> lights = level.getEntitiesOfClass(
                LightSpiritEntity.class,
                aroundAll(players)
        );
        // Only spirits inside the box around all players count toward the limit of 8.
        if (lights.size() >= MAX_PER_LEVEL) return;

        // 限制同一玩家 64 格内最多 1 个
        List<LightSpiritEntity> nearbyLights = level.getEntitiesOfClass(LightSpiritEntity.class, aabb(player.position(), PER_PLAYER_RADIUS));
        // The cube has half-width 64, so a spirit within 64 on every axis still blocks spawning,
        // even about 110 blocks away diagonally.
        if (!nearbyLights.isEmpty()) return; // 已有

        // 选点：在玩家周围寻找 32 格内有怪物且与其他光球间隔 >= 32
        List<Monster> monsters = level.getEntitiesOfClass(Monster.class, aabb(player.position(), SEARCH_HOSTILE_RADIUS), m -> m.isAlive());
        if (monsters.isEmpty()) return; // 仅在有怪物的区域生成

        // 概率判定
        if (level.random.nextDouble() > SPAWN_CHANCE) return;

        // 随机选择一个怪物位置作为生成点
        Monster target = monsters.get(level.random.nextInt(monsters.size()));
        if (!isFarFromOtherLights(target, level)) return;

        // 生成光球
        LightSpiritEntity light = ModEntities.LIGHT_SPIRIT.get().create(level);
        // create may return null, and then nothing is spawned.
        if (light == null) return;
        light.moveTo(target.getX(), target.getY(), target.getZ(), level.random.nextFloat() * 360f, 0);
        level.addFreshEntity(light);
    }

    /**
     * Returns true when no light spirit lies in the cube of half-width 32 around the entity; being
     * within 32 on each axis counts as near.
     */
    private static boolean isFarFromOtherLights(LivingEntity posRef, ServerLevel level) {
        List<LightSpiritEntity> others = level.getEntitiesOfClass(LightSpiritEntity.class, aabb(posRef.position(), MIN_DISTANCE_BETWEEN));
        return others.isEmpty();
    }

    /**
     * The dead monster's log entry is removed on every path after the contributor is chosen,
     * whether or not an orb is made.
     */
    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity dead = event.getEntity();
        if (!(dead instanceof Monster)) return;

        // 选择贡献最高的玩家（至少占比>=30%）
        ServerPlayer rewardPlayer = selectContributor(dead);
        if (rewardPlayer == null) {
            DAMAGE_LOG.remove(dead.getUUID());
            return;
        }

        // 寻找附近 16 格内的光球作为奖励来源
        List<LightSpiritEntity> lightList = level.getEntitiesOfClass(LightSpiritEntity.class, aabb(dead.position(), 16));
        // Picks the found spirit closest to the dead monster, with the reward player as the
        // reference entity for the targeting conditions.
        LightSpiritEntity light = level.getNearestEntity(lightList, TargetingConditions.DEFAULT, rewardPlayer, dead.getX(), dead.getY(), dead.getZ());
        if (light == null) {
            DAMAGE_LOG.remove(dead.getUUID());
            return;
        }

        // 掉落实体光球并标记持有者
        LightRewardOrbEntity orb = new LightRewardOrbEntity(level, rewardPlayer, light.getX(), light.getY() + 1.2, light.getZ());
        level.addFreshEntity(orb);
        light.discard();

        DAMAGE_LOG.remove(dead.getUUID());
    }

    /**
     * Adds each hit on a monster by a server player to that player's running total; hits of 4 and
     * 6 leave 10. Hits whose source entity is not a server player are not recorded.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Monster victim)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        float amount = event.getAmount();
        DAMAGE_LOG.computeIfAbsent(victim.getUUID(), k -> new HashMap<>())
                .merge(player.getUUID(), amount, Float::sum);
    }

    /**
     * Removes the entry of any monster leaving a server level, so totals are not kept for unloaded
     * or removed monsters.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Monster mob)) return;
        DAMAGE_LOG.remove(mob.getUUID());
    }

    /**
     * Builds a cube: radius 32 around x=100 spans x from 68 to 132, and the same on y and z.
     */
    private static AABB aabb(Vec3 center, double radius) {
        return new AABB(center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
    }

    /**
     * Bounding box of all players grown by 128 on every side; players at x=0 and x=300 give x from
     * -128 to 428.
     */
    private static AABB aroundAll(List<? extends Player> players) {
        if (players.isEmpty()) return new AABB(0,0,0,0,0,0);
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Player p : players) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        double inflate = 128; // 宽松范围
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(inflate);
    }

    /**
     * Returns the top contributor only if their total is at least 30% of all logged damage and
     * they are in this level. With 30, 12 and 8, the total is 50 and 30 >= 15, so that player
     * wins. Four players with 10 each give 10 < 12, so nobody wins.
     */
    private static ServerPlayer selectContributor(LivingEntity dead) {
        Map<UUID, Float> map = DAMAGE_LOG.get(dead.getUUID());
        if (map == null || map.isEmpty()) return null;
        float total = 0f;
        for (float dmg : map.values()) total += dmg;
        if (total <= 0f) return null;
        UUID best = null; float bestDmg = 0f;
        for (Map.Entry<UUID, Float> entry : map.entrySet()) {
            // Strict comparison keeps the first of equal totals in map iteration order.
            if (entry.getValue() > bestDmg) { bestDmg = entry.getValue(); best = entry.getKey(); }
        }
        if (best == null) return null;
        if (bestDmg < total * 0.30f) return null; // 至少 30%
        if (dead.level() instanceof ServerLevel level) {
            Player p = level.getPlayerByUUID(best);
            if (p instanceof ServerPlayer sp) return sp;
        }
        return null;
    }
}
