/*
 * Keeps one client-side UltramanEntity per player id, created lazily with the type read from the
 * player's UltramanEnergyData, along with local caches of transformed players and flying remote
 * players. setPlayerTransformed handles a local toggle: it checks unlocked forms, bumps a
 * per-player generation counter, updates the caches, sends ToggleTransformMessage to the server
 * and writes the energy data. On detransform it stops flight, recalls eye sluggers and defers
 * hiding and state clearing by one second; those timers do nothing if the generation has changed
 * in the meantime. setPlayerTransformedLocal applies server-synced state at once without sending
 * anything. The death, leave and unload handlers hide or discard the entities and drop cached ids.
 */
package com.melrovan.ultraman.client.renderer;

import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.common.scale.SmoothScaleData;
import com.melrovan.ultraman.entity.UltramanEntity;
import com.melrovan.ultraman.network.ToggleTransformMessage;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 客户端奥特曼渲染管理器
 * 为每个玩家持有一个客户端虚拟 UltramanEntity 实例，并缓存变身与飞行状态。
 */
@OnlyIn(Dist.CLIENT)
public class ClientUltramanRenderer {

    // 存储所有虚拟奥特曼实例的映射表 - 每个玩家都维护自己的奥特曼实例
    private static final ConcurrentHashMap<Integer, UltramanEntity> PLAYER_ULTRAMAN_MAP = new ConcurrentHashMap<>();
    
    // 第一人称渲染控制
    public static boolean renderUltramanInFirstPerson = false; // 默认false
    
    // 发光效果控制
    public static boolean renderUltramanGlow = true; // 是否渲染奥特曼发光效果
    
    // 奥特曼物品装备渲染控制
    public static boolean renderUltramanItems = true; // 是否在奥特曼上渲染手持物品和盔甲
    
    // 变身状态管理（本地缓存）
    private static final Set<Integer> TRANSFORMED = Collections.newSetFromMap(new ConcurrentHashMap<>());
    
    // 远端玩家飞行状态（仅客户端）
    private static final Set<Integer> REMOTE_FLYING = Collections.newSetFromMap(new ConcurrentHashMap<>());
    
    // 每次切换变身状态递增，延时任务仅在编号未变时生效
    private static final ConcurrentHashMap<Integer, Integer> TRANSFORM_GENERATION = new ConcurrentHashMap<>();
    
    // 注册事件监听器
    static {
        // Registers the static @SubscribeEvent handlers below when the class is first loaded.
        NeoForge.EVENT_BUS.register(ClientUltramanRenderer.class);
    }

    /**
     * 获取或创建指定玩家的奥特曼实例
     * @param player 玩家实例
     * @return 该玩家专属的奥特曼实例
     */
    public static UltramanEntity getOrCreateUltraman(Player player) {
        // computeIfAbsent keeps a single instance per id even when several threads call at once.
        // If create returns null, nothing is stored and null is returned. A missing or empty type,
        // or any exception while reading the data, falls back to "ultraman_first_normal".
        return PLAYER_ULTRAMAN_MAP.computeIfAbsent(player.getId(), id -> {
            UltramanEntity newUltraman = ModEntities.ULTRAMAN.get().create(player.level());
            if (newUltraman != null) {
                newUltraman.playerId = id;
                newUltraman.setPlayer(player); // 设置玩家引用
                
                // 从Data Attachment中获取并设置奥特曼类型
                try {
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = 
                        com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    if (ultramanType != null && !ultramanType.isEmpty()) {
                        newUltraman.setUltramanType(ultramanType);
                    } else {
                        // 设置默认类型，确保虚拟实体不为null
                        newUltraman.setUltramanType("ultraman_first_normal");
                    }
                } catch (Throwable ignored) {
                    // 设置默认类型作为备用方案
                    newUltraman.setUltramanType("ultraman_first_normal");
                }
            }
            return newUltraman;
        });
    }

    /**
     * 获取指定玩家的奥特曼实例（可能为null）
     */
    @Nullable
    public static UltramanEntity getUltraman(Player player) {
        return PLAYER_ULTRAMAN_MAP.get(player.getId());
    }
    
    /**
     * 设置奥特曼类型
     * @param player 玩家实例
     * @param type 奥特曼类型ID
     */
    public static void setUltramanType(Player player, String type) {
        UltramanEntity ultraman = getOrCreateUltraman(player);
        ultraman.setUltramanType(type);
    }
    
    /**
     * 客户端查询服务器端变身状态
     * @param player 玩家实例
     * @return 是否变身为奥特曼
     */
    public static boolean isPlayerTransformed(Player player) {
        // Reads the synced attachment rather than the TRANSFORMED cache, and any failure counts as
        // not transformed.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            return data.isTransformed();
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * 检查玩家是否已变身（本地缓存）
     * @param player 玩家实例
     * @return 是否已变身
     */
    public static boolean isPlayerTransformedLocal(Player player) {
        // After a detransform through setPlayerTransformed, this can stay true for up to one
        // second, because the removal from TRANSFORMED is deferred.
        return TRANSFORMED.contains(player.getId());
    }

    /**
     * 供渲染端判断指定玩家是否处于飞行状态。
     * - 本地玩家：使用vanilla的isFallFlying()判断
     * - 远端玩家：使用REMOTE_FLYING集合判断（通过setRemotePlayerFlying更新）
     */
    public static boolean isPlayerFlying(Player player) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Compares entity ids rather than references, so any Player object carrying the local
        // player's id takes the vanilla isFallFlying path.
        if (mc.player != null && player.getId() == mc.player.getId()) {
            return player.isFallFlying();
        }
        return REMOTE_FLYING.contains(player.getId());
    }

    /**
     * 设置远端玩家的飞行状态
     */
    public static void setRemotePlayerFlying(Player player, boolean flying) {
        int id = player.getId();
        if (flying) {
            REMOTE_FLYING.add(id);
        } else {
            REMOTE_FLYING.remove(id);
        }
    }
    
    /**
     * 设置玩家变身状态
     * @param player 玩家实例
     * @param transformed 是否变身
     */
    public static void setPlayerTransformed(Player player, boolean transformed) {
        // 如果要设置为变身状态，需要检查奥特曼形态是否已解锁
        if (transformed) {
            // The unlock check runs only when transforming; detransforming always proceeds. Any
            // exception here, including one from ensureLoaded, cancels the transform silently.
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                data.ensureLoaded(player);
                String currentFormId = data.getUltramanType();
                
                // 检查任何一个形态是否已解锁（传统单一形态）
                boolean hasForm = false;
                // The series is chosen by substring in this order: seven, trigger, tiga, dyna,
                // gaia, agul, with the first match winning. For example, "ultraman_tiga_sky"
                // passes if any of the four tiga forms is unlocked. An id matching none of these
                // must itself be unlocked.
                if (currentFormId != null && currentFormId.contains("seven")) {
                    hasForm = data.hasUnlockedForm("ultraman_seven_normal") || data.hasUnlockedForm("ultraman_seven_x");
                } else if (currentFormId != null && currentFormId.contains("trigger")) {
                    hasForm = data.hasUnlockedForm("ultraman_trigger_multi") || 
                             data.hasUnlockedForm("ultraman_trigger_sky") || 
                             data.hasUnlockedForm("ultraman_trigger_strong");
                } else if (currentFormId != null && currentFormId.contains("tiga")) {
                    hasForm = data.hasUnlockedForm("ultraman_tiga_multi") || 
                             data.hasUnlockedForm("ultraman_tiga_sky") || 
                             data.hasUnlockedForm("ultraman_tiga_strong") ||
                             data.hasUnlockedForm("ultraman_tiga_glitter");
                } else if (currentFormId != null && currentFormId.contains("dyna")) {
                    hasForm = data.hasUnlockedForm("ultraman_dyna_flash") || 
                             data.hasUnlockedForm("ultraman_dyna_miracle") || 
                             data.hasUnlockedForm("ultraman_dyna_strong");
                } else if (currentFormId != null && currentFormId.contains("gaia")) {
                    hasForm = data.hasUnlockedForm("ultraman_gaia_v1") || 
                             data.hasUnlockedForm("ultraman_gaia_v2") || 
                             data.hasUnlockedForm("ultraman_gaia_sv");
                } else if (currentFormId != null && currentFormId.contains("agul")) {
                    hasForm = data.hasUnlockedForm("ultraman_agul_v1") || 
                             data.hasUnlockedForm("ultraman_agul_v2") || 
                             data.hasUnlockedForm("ultraman_agul_sv");
                } else {
                    // 默认检查当前形态
                    hasForm = data.hasUnlockedForm(currentFormId);
                }
                
                if (!hasForm) {
                    // 没有解锁任何形态，不允许变身
                    return;
                }
            } catch (Throwable ignored) {
                // 如果检查失败，不允许变身
                return;
            }
        }
        
        int id = player.getId();
        // merge starts the counter at 1 and adds 1 on each call, and the timers below capture this
        // gen. For example, a detransform gets gen 3 and a retransform within the second gets gen
        // 4; the old timers then see 4, not 3, and leave the cache, visibility and data untouched.
        int gen = TRANSFORM_GENERATION.merge(id, 1, Integer::sum);
        if (transformed) {
            // Entering adds the id at once, while leaving removes it only after the one-second
            // delay below.
            TRANSFORMED.add(id);
        } else {
            // 退出变身 - 触发退出高光效果
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                if (ultramanType != null && !ultramanType.isEmpty()) {
                    com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer
                        .triggerDetransformGlow(player.getId(), ultramanType);
                }
            } catch (Throwable ignored) {}
            
            // 退出变身 - 停止飞行
            if (player.isFallFlying()) {
                UltramanFlightHandler.stopFlying(player);
            } else {
                UltramanFlightHandler.setSlowFalling(player, false);
            }
            // 确保立即停止悬浮
            UltramanFlightHandler.stopHover(player);
            
            // 清理所有属于该玩家的EyeSluggerProjectile - 强制让它们返回并销毁
            cleanupPlayerEyeSluggers(player);
            
            // The timer is a daemon, and the task cancels its own timer so the timer thread ends
            // after one run. The body is posted through Minecraft.getInstance().execute so the
            // cache is changed on the client main thread.
            java.util.Timer timer = new java.util.Timer(true);
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
            Minecraft.getInstance().execute(() -> {
                        if (TRANSFORM_GENERATION.getOrDefault(id, 0) != gen) return;
                        TRANSFORMED.remove(id);
                    });
                }
            }, 1000); // 1秒后移除变身状态
        }
        
        // The entity is fetched here, after the generation bump, and the hide timer below captures
        // it.
        UltramanEntity ultraman = getOrCreateUltraman(player);
        
        // 如果取消变身，清除速度之力待命状态
        if (!transformed) {
            // Only a detransform clears the pending speed-force action.
            com.melrovan.ultraman.client.input.KeyInputHandler.clearSpeedForcePending();
        }
        
        // 变身时立即显示实体，退出变身时延时隐藏实体
        if (transformed) {
            // Shown at once when transforming; a detransform hides it one second later, and only
            // if no newer toggle has happened.
            ultraman.setInvisible(false);  // 变身立即显示
        } else {
            // 退出变身时使用计时器延时1秒
            java.util.Timer entityTimer = new java.util.Timer(true);
            entityTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    entityTimer.cancel();
                    Minecraft.getInstance().execute(() -> {
                        if (TRANSFORM_GENERATION.getOrDefault(id, 0) != gen) return;
                        ultraman.setInvisible(true);
                    });
                }
            }, 1000);
        }
        
        // 如果是变身状态，更新奥特曼位置和旋转，并重新设置奥特曼类型
        if (transformed) {
            // Snaps the entity to the player's position and rotation so its first rendered frame
            // starts where the player is.
            ultraman.setPos(player.getX(), player.getY(), player.getZ());
            ultraman.setYRot(player.getYRot());
            ultraman.setXRot(player.getXRot());
            
            // 重新设置奥特曼类型，确保加载正确的模型
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                if (ultramanType != null && !ultramanType.isEmpty()) {
                    ultraman.setUltramanType(ultramanType);
                }
            } catch (Throwable ignored) {}
        }
        
        // 向服务端发送变身状态同步包
        try {
            // A send failure is swallowed, so the local state above has already changed whether or
            // not the packet goes out.
            PacketDistributor.sendToServer(new ToggleTransformMessage(transformed));
        } catch (Throwable ignored) {}
        
        // 同步更新本地Data Attachment，并在退出变身时负责平滑缩小到1x
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (transformed) {
                // 进入变身时立即同步
                data.setTransformed(true);
                // The transform is written to the attachment and saved to file at once; a
                // detransform waits one second before doing the same.
                data.saveToFile(player);
            } else {
                // 退出变身：先触发平滑缩小到1.0，然后再设置transformed为false
                SmoothScaleData smoothScale = data.getSmoothScale();
                float currentScale = smoothScale.getCurrentScale();
                
                // 如果当前缩放不是1.0，使用平滑缩放动画
                if (Math.abs(currentScale - 1.0f) > 0.01f) {
                    smoothScale.setTargetScale(1.0f);
                    smoothScale.setScaleTickDelay(20); // 1秒动画
                    smoothScale.setEasingType(SmoothScaleData.EasingType.LINEAR);
                }
                
                // 使用Timer延迟设置transformed为false（等待动画完成）
                data.setFullScale(true);
                
                java.util.Timer dataTimer = new java.util.Timer(true);
                dataTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        dataTimer.cancel();
                        Minecraft.getInstance().execute(() -> {
                            // Until this runs, the data still reads as transformed while the scale
                            // is shrinking, and the stale-generation check stops an older timer
                            // from undoing a newer transform.
                            if (TRANSFORM_GENERATION.getOrDefault(id, 0) != gen) return;
                            try {
                                data.setTransformed(false);
                                data.saveToFile(player);
                            } catch (Throwable ignored) {}
                        });
                    }
                }, 1000); // 延迟1秒后再设置transformed状态
            }
        } catch (Throwable ignored) {}
    }
    
    /**
     * 清理指定玩家的所有EyeSluggerProjectile弹射物
     * 用于玩家退出变身时确保所有光线刀都被清理
     */
    private static void cleanupPlayerEyeSluggers(Player player) {
        try {
            net.minecraft.world.level.Level level = player.level();
            
            // 查找200格范围内该玩家拥有的所有EyeSluggerProjectile
            net.minecraft.world.phys.AABB searchBox = player.getBoundingBox().inflate(200.0);
            java.util.List<com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile> projectiles = 
                level.getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile.class, searchBox);
            
            for (com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile proj : projectiles) {
                if (proj.getOwner() == player && !proj.isRemoved()) {
                    // 强制触发返回并销毁
                    proj.forceReturn();
                }
            }
        } catch (Exception ignored) {
            // 清理失败不影响其他功能
        }
    }
    
    /**
     * 仅本地生效：根据服务器同步的状态更新渲染与动作。
     */
    public static void setPlayerTransformedLocal(Player player, boolean transformed) {
        // Applies server-synced state at once: there is no unlock check, no generation bump and no
        // packet, and TRANSFORMED changes immediately in both directions.
        int id = player.getId();
        if (transformed) {
            TRANSFORMED.add(id);
        } else {
            TRANSFORMED.remove(id);
            // 如果是本地玩家，立即停止飞行
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Flight is stopped only when this is the local player object itself, compared by
            // reference.
            if (mc.player == player) {
                if (player.isFallFlying()) {
                    try { UltramanFlightHandler.stopFlying(player); } catch (Throwable ignored) {}
                } else {
                    UltramanFlightHandler.setSlowFalling(player, false);
                }
                UltramanFlightHandler.stopHover(player);
            }
        }
        UltramanEntity ultraman = getOrCreateUltraman(player);
        // Visibility follows the new state at once, without the one-second delay that
        // setPlayerTransformed uses.
        ultraman.setInvisible(!transformed);
        if (transformed) {
            ultraman.setPos(player.getX(), player.getY(), player.getZ());
            ultraman.setYRot(player.getYRot());
            ultraman.setXRot(player.getXRot());
            
            // 重新设置奥特曼类型，确保加载正确的模型
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                if (ultramanType != null && !ultramanType.isEmpty()) {
                    ultraman.setUltramanType(ultramanType);
                }
            } catch (Throwable ignored) {}
        }
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Sets the flag directly but does not call saveToFile, unlike the toggle path in
            // setPlayerTransformed.
            data.setTransformed(transformed);
            
            if (!transformed) {
                // 退出变身时：使用平滑缩放触发体型缩小过程
                SmoothScaleData smoothScale = data.getSmoothScale();
                float currentScale = smoothScale.getCurrentScale();
                
                // 如果当前缩放不是1.0，使用平滑缩放动画
                if (Math.abs(currentScale - 1.0f) > 0.01f) {
                    smoothScale.setTargetScale(1.0f);
                    smoothScale.setScaleTickDelay(20); // 1秒动画
                    smoothScale.setEasingType(SmoothScaleData.EasingType.LINEAR);
                }
                
                // 标记为需要回到完整形态
                data.setFullScale(true);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * 遍历所有虚拟奥特曼实例
     */
    public static void processAll(java.util.function.Consumer<UltramanEntity> processor) {
        // Iterates the live map's values, which for a ConcurrentHashMap is weakly consistent when
        // entries are added or removed during the walk.
        PLAYER_ULTRAMAN_MAP.values().forEach(processor);
    }

    /**
     * 当前管理的实例数（调试）
     */
    public static int getUltramanCount() {
        return PLAYER_ULTRAMAN_MAP.size();
    }

    /**
     * 移除指定玩家的虚拟奥特曼实例（用于清理）
     */
    public static void removeUltraman(Player player) {
        // Drops the entity and the TRANSFORMED id; the REMOTE_FLYING and TRANSFORM_GENERATION
        // entries for this id remain.
        UltramanEntity removed = PLAYER_ULTRAMAN_MAP.remove(player.getId());
        if (removed != null) {
            removed.discard();
        }
        
        // 清理缓存状态
        TRANSFORMED.remove(player.getId());
    }

    /**
     * 玩家死亡时强制退出变身状态
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // The entity stays in the map and is only hidden, so it can be reused later; the
        // generation is not bumped.
        if (event.getEntity() instanceof Player player) {
            // 清理本地缓存状态
            TRANSFORMED.remove(player.getId());
            
            // 紧急停止飞行（防止死亡时仍处于飞行状态）
            try {
                if (player.isFallFlying()) {
                    UltramanFlightHandler.stopFlying(player);
                } else {
                    UltramanFlightHandler.setSlowFalling(player, false);
                }
                UltramanFlightHandler.stopHover(player);
            } catch (Throwable ignored) {}
            
            // 隐藏对应的虚拟实体
            UltramanEntity ultraman = getUltraman(player);
            if (ultraman != null) {
                ultraman.setInvisible(true);
            }
        }
    }

    /**
     * 玩家离开世界时清理虚拟实体
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Does the same cleanup as removeUltraman, so the entity for a player who leaves is
        // discarded and not just hidden.
        if (event.getEntity() instanceof Player player) {
            // 清理虚拟实体
            UltramanEntity removed = PLAYER_ULTRAMAN_MAP.remove(player.getId());
            if (removed != null) {
                removed.discard();
            }
            
            // 清理缓存状态
            TRANSFORMED.remove(player.getId());
        }
    }

    /**
     * 级别卸载时清理所有虚拟实体
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // 移除所有虚拟实体
        PLAYER_ULTRAMAN_MAP.values().forEach(Entity::discard);
        // Every entity is discarded before the map is cleared; the transformed, flying and
        // generation caches are left as they are.
        PLAYER_ULTRAMAN_MAP.clear();
    }

    /**
     * 获取渲染调试信息
     */
    public static String getDebugInfo() {
        return String.format("Ultraman Entities: %d", 
                PLAYER_ULTRAMAN_MAP.size());
    }
}
