/*
 * Applies transform and energy state that arrives for a player entity id on the client, or queues
 * it by id until that id resolves to a Player in the loaded level. Both queues belong to one
 * ClientLevel through syncQueueLevel, which each entry point and the tick handler call first. Each
 * client tick advances smooth scaling for every loaded player, flushes two other message queues,
 * asks the server for a transform sync for each newly seen other player, and then drains the state
 * queue before the energy queue. applyImmediate also takes any queued energy for the same player,
 * so energy that arrived before the state is applied right after it.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.common.scale.SmoothScaleData;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 客户端延迟应用保护：
 * 将变身同步可能因为 entity 尚未加载导致的延迟应用集中在此处处理。
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientTransformSyncHandler {
    /**
     * Keyed by entity id; a later put for the same id replaces the earlier one, so only the newest
     * state is applied.
     */
    private static final Map<Integer, PendingState> PENDING_STATES = new ConcurrentHashMap<>();
    private static final Map<Integer, Float> PENDING_ENERGY = new ConcurrentHashMap<>();
    /**
     * Ids of other players already seen; it is pruned each tick to the players in the level, so a
     * player who leaves and comes back is requested again.
     */
    private static final Set<Integer> KNOWN_PLAYERS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Wall-clock milliseconds of the last sync request per id, pruned together with KNOWN_PLAYERS.
     */
    private static final Map<Integer, Long> SYNC_REQUESTED = new ConcurrentHashMap<>();
    private static final long SYNC_REQUEST_COOLDOWN = 2000L;
    /**
     * The level the pending queues belong to. Entries queued while no level is loaded are kept
     * for the next level.
     */
    private static ClientLevel queuedLevel;

    /**
     * Clears the queues only when switching away from a non-null level: null to A keeps the
     * entries, A to B clears them, and A to null clears them.
     */
    private static void syncQueueLevel(ClientLevel level) {
        if (level != queuedLevel) {
            if (queuedLevel != null) {
                PENDING_STATES.clear();
                PENDING_ENERGY.clear();
            }
            queuedLevel = level;
        }
    }

    private record PendingState(boolean transformed, boolean fullScale, String ultramanType, boolean isFlying) {}

    // 提供一个安全的入口供网络消息调用（延迟应用保护）
    public static void applyOrQueue(int entityId, boolean transformed, boolean fullScale, String ultramanType, boolean isFlying) {
        Minecraft mc = Minecraft.getInstance();
        // Runs before the lookup so that state queued for an earlier level is dropped rather than
        // applied to an entity in the new level.
        syncQueueLevel(mc.level);
        if (mc.level != null) {
            Entity e = mc.level.getEntity(entityId);
            // A missing entity and a non-player entity with this id are both queued.
            if (e instanceof Player p) {
                applyImmediate(p, transformed, fullScale, ultramanType, isFlying);
                return;
            }
        }
        // 延迟队列
        PENDING_STATES.put(entityId, new PendingState(transformed, fullScale, ultramanType, isFlying));
    }

    /**
     * The order matters: the state loop runs before the energy loop, and each applyImmediate call
     * already removes that player's queued energy.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        syncQueueLevel(mc.level);
        if (mc.level == null) return;

        // 保证所有已加载玩家的 UltramanEnergyData 的 smoothScale tick 被调用（非阻塞保护）
        try {
            for (net.minecraft.client.player.AbstractClientPlayer p : mc.level.players()) {
                try {
                    // Each player has its own try, so one player's failure does not stop scaling
                    // for the others.
                    UltramanEnergyData.getData(p).tickSmoothScale();
                } catch (Throwable ignored) {
                    // 保护：任何异常不影响主循环
                }
            }
        } catch (Throwable ignored) {}

        // 处理已解锁形态同步队列
        try { com.melrovan.ultraman.network.UnlockedFormsSyncMessage.flushPending(mc.level); } catch (Throwable ignored) {}

        // 处理飞行动作同步队列（保护：确保远程玩家飞行动作播放）
        try { com.melrovan.ultraman.network.FlightAnimationSyncMessage.flushPending(mc.level); } catch (Throwable ignored) {}

        // 检测到新的 AbstractClientPlayer 时，主动向服务器请求 transform sync
        try {
            // Built from this tick's player list and used afterwards to prune both tracking
            // collections.
            Set<Integer> currentPlayers = new HashSet<>();
            long now = System.currentTimeMillis();
            for (net.minecraft.client.player.AbstractClientPlayer other : mc.level.players()) {
                int otherId = other.getId();
                currentPlayers.add(otherId);
                // 跳过自己
                if (mc.player != null && otherId == mc.player.getId()) continue;
                // 仅在首次发现时请求一次，并设置最小请求间隔
                if (!KNOWN_PLAYERS.contains(otherId)) {
                    // Marked known even if the cooldown skips the request, so no retry happens
                    // until the player leaves and reappears.
                    KNOWN_PLAYERS.add(otherId);
                    Long last = SYNC_REQUESTED.get(otherId);
                    // Example: last request at 1000 ms; at now=2500 the gap is 1500, which is not
                    // over 2000, so it is skipped; at now=3001 the request is sent.
                    if (last == null || now - last > SYNC_REQUEST_COOLDOWN) {
                        SYNC_REQUESTED.put(otherId, now);
                        try {
                            // If sending throws, the id stays recorded as known and requested, so
                            // no new request is sent for it this session in the level.
                            PacketDistributor.sendToServer(new com.melrovan.ultraman.network.RequestTransformSyncMessage(otherId));
                            UltramanMod.LOGGER.debug("Requested transform sync for player id={}", otherId);
                        } catch (Throwable ignored) {}
                    }
                }
            }
            // 清理已经离开世界的玩家记录
            KNOWN_PLAYERS.retainAll(currentPlayers);
            // Removing through the keySet view removes the map entries themselves.
            SYNC_REQUESTED.keySet().retainAll(currentPlayers);
        } catch (Throwable ignored) {
        }

            // 处理延迟队列
        if (!PENDING_STATES.isEmpty()) {
            // An entry stays until its id resolves to a Player or the level changes.
            Iterator<Map.Entry<Integer, PendingState>> it = PENDING_STATES.entrySet().iterator();
            // Entries whose id still does not resolve to a Player stay in the map for a later
            // tick.
            while (it.hasNext()) {
                Map.Entry<Integer, PendingState> en = it.next();
                Entity e = mc.level.getEntity(en.getKey());
                if (e instanceof Player p) {
                    PendingState ps = en.getValue();
                    applyImmediate(p, ps.transformed(), ps.fullScale(), ps.ultramanType(), ps.isFlying());
                    it.remove();
                }
            }
        }

        // 处理延迟的 energy 队列
        if (!PENDING_ENERGY.isEmpty()) {
            // Ids already handled by the state loop were removed from this map inside
            // applyImmediate, so only energy for players without pending state is applied here.
            Iterator<Map.Entry<Integer, Float>> it2 = PENDING_ENERGY.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry<Integer, Float> en2 = it2.next();
                Entity ee = mc.level.getEntity(en2.getKey());
                if (ee instanceof Player pp) {
                    applyEnergy(pp, en2.getValue());
                    it2.remove();
                }
            }
        }
    }

    /**
     * A null or empty type keeps the current type, but transformed, fullScale, scale, render and
     * flight state are still updated.
     */
    private static void applyImmediate(Player player, boolean transformed, boolean fullScale, String ultramanType, boolean isFlying) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Read before the write so that a real change in form can be detected below.
            String oldType = data.getUltramanType();
            if (ultramanType != null && !ultramanType.isEmpty()) {
                data.setUltramanType(ultramanType);

                // 同步到渲染实体
                try {
                    com.melrovan.ultraman.entity.UltramanEntity ue = com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.getOrCreateUltraman(player);
                    if (ue != null) ue.setUltramanType(ultramanType);
                } catch (Throwable ignored) {}

                // 如果是本地玩家且形态改变了，重置技能选择
                Minecraft mc = Minecraft.getInstance();
                // Only the local player's ability wheel is reset, and only when the form actually
                // changes.
                if (mc.player != null && player.getId() == mc.player.getId() && !ultramanType.equals(oldType)) {
                    try {
                        com.melrovan.ultraman.client.ability.UltramanAbilityManager.getSelection().resetWheelSelection();
                        UltramanMod.LOGGER.info("Form changed: {} -> {}, reset ability selection", oldType, ultramanType);
                    } catch (Throwable ignored) {}
                }

                // 仅在 ultramanType 真实变化时打印调试日志
                if (!ultramanType.equals(oldType) && UltramanMod.LOGGER.isDebugEnabled()) {
                    UltramanMod.LOGGER.debug("Player {} ultramanType synced: {} -> {}", player.getName().getString(), oldType, ultramanType);
                }
            }
            // Inside the outer try: if getData throws, none of the data is written, but the render
            // and flight code after the try still runs.
            data.setTransformed(transformed);
            data.setFullScale(fullScale);

            // 若未变身，重置各光剑 VFX 状态
            if (!transformed) {
                try { com.melrovan.ultraman.client.render.AgulBladeVfxState.reset(player); } catch (Throwable ignored) {}
                try { com.melrovan.ultraman.client.render.MaxGalaxyVfxState.reset(player); } catch (Throwable ignored) {}
                try { com.melrovan.ultraman.client.render.MebiusBladeVfxState.reset(player); } catch (Throwable ignored) {}
            }

            // 启动平滑缩放动画
            SmoothScaleData scaleData = data.getSmoothScale();
            // Untransformed aims for 1.0 after 20 ticks unless already within 0.01 of it (for
            // example 1.005 snaps at once); full scale aims for 6.0; the transformed base form
            // aims for 1.0.
            if (!transformed) {
                // 解变身：目标 1.0f，延迟 20 tick 平滑缩放
                float currentScale = scaleData.getCurrentScale();
                if (Math.abs(currentScale - 1.0f) > 0.01f) {
                    scaleData.setTargetScale(1.0f);
                    scaleData.setScaleTickDelay(20);  // 延迟 20 tick
                    scaleData.setEasingType(SmoothScaleData.EasingType.LINEAR);
                } else {
                    scaleData.setScaleInstant(1.0f);
                }
            } else if (fullScale) {
                scaleData.setTargetScale(6.0f);
                scaleData.setScaleTickDelay(20);
                scaleData.setEasingType(SmoothScaleData.EasingType.LINEAR);
            } else {
                scaleData.setTargetScale(1.0f);  // 变身基础形态：目标 1.0f
                scaleData.setScaleTickDelay(20);  // 延迟 20 tick 开始缩放
                scaleData.setEasingType(SmoothScaleData.EasingType.LINEAR);
            }

            // 更新能量缓存，确保 HUD 在同步时立即显示正确能量
            try { com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer.updateCachedEnergy(player.getId(), data.getCurrentEnergy()); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}

        // Outside the try, so it runs even when the data updates above failed, and an exception
        // here is not caught.
        com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.setPlayerTransformedLocal(player, transformed);

        // 飞行状态处理
        Minecraft mc = Minecraft.getInstance();
        // False when there is no local player, so in that case vanilla fall-flying is never
        // started or stopped.
        boolean isRemotePlayer = mc.player != null && player.getId() != mc.player.getId();

        // When isFlying is true but transformed is false, neither branch runs and the current
        // flight state is left as it is.
        if (transformed && isFlying) {
            // 设置渲染状态
            UltramanMod.LOGGER.debug("收到飞行状态同步: 玩家 {} 正在飞行 (isRemote={})",
                    player.getName().getString(), isRemotePlayer);
            com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.setRemotePlayerFlying(player, true);

            // 远程玩家：启动 vanilla 滑翔状态
            if (isRemotePlayer) {
                player.startFallFlying();
            }

            // 播放飞行动画
            UltramanFlightAnimationManager.startFlightAnimation(player);
        } else if (!isFlying) {
            // 清除飞行状态
            com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.setRemotePlayerFlying(player, false);

            // 停止飞行动画（如果正在播放）
            if (UltramanFlightAnimationManager.isPlayingFlightAnimation(player)) {
                UltramanFlightAnimationManager.stopFlightAnimation(player);
            }

            // 停止 vanilla 滑翔状态
            if (isRemotePlayer) {
                player.stopFallFlying();
            }
        }

        // 处理可能存在的待应用能量（如能量在状态之前到达）
        Float eQueued = PENDING_ENERGY.remove(player.getId());
        // Runs after the cache update above, so the queued value replaces the energy that was just
        // read from the data.
        if (eQueued != null) {
            applyEnergy(player, eQueued);
        }
    }

    /**
     * Two separate tries, so the HUD cache is still updated even if writing to the data fails.
     */
    private static void applyEnergy(Player player, float energy) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            data.setCurrentEnergy(energy);
        } catch (Throwable ignored) {}
        try { com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer.updateCachedEnergy(player.getId(), energy); } catch (Throwable ignored) {}
    }

    /**
     * Works like applyOrQueue, keeping only the newest energy per id until that id resolves to a
     * Player.
     */
    public static void queueEnergy(int entityId, float energy) {
        Minecraft mc = Minecraft.getInstance();
        syncQueueLevel(mc.level);
        if (mc.level != null) {
            Entity e = mc.level.getEntity(entityId);
            if (e instanceof Player p) {
                applyEnergy(p, energy);
                return;
            }
        }
        PENDING_ENERGY.put(entityId, energy);
    }
}
