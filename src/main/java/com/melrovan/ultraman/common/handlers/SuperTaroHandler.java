package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.UltraBrotherOrbEntity;
import com.melrovan.ultraman.network.BeamStateMessage;
import com.melrovan.ultraman.network.SuperTaroSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Super Taro 能量超限处理器
 * <p>
 * 核心机制：
 * 1. 激活时所有 Ultra Brother 变成金色光球飞向 Taro，并切换为旁观者模式
 * 2. Taro 能量低于 1200 时自动结束 Super Taro
 * 3. Super Taro 结束时，所有 Ultra Brother 恢复原游戏模式，能量恢复到 1200
 */
public class SuperTaroHandler {

    /** Super Taro 维持所需能量 */
    private static final float SUPER_TARO_ENERGY_THRESHOLD = 1200.0f;

    /** 结束 Super Taro 时 Ultra Brother 恢复的能量 */
    private static final float BROTHER_RESTORE_ENERGY = 1200.0f;

    /**
     * 服务端 Tick 处理：Super Taro 激活期间检查 Taro 能量是否低于 1200
     * 如果低于，自动结束 Super Taro
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server players only, and only Taro.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 只处理 Taro
        String ultramanType = data.getUltramanType();
        if (!UltramanEnergyData.isTaro(ultramanType)) return;

        // 如果 Super Taro 已激活，检查是否需要自动结束
        if (data.isSuperTaroMode()) {
            // 如果 Taro 能量低于 1200，自动结束 Super Taro
            if (data.getCurrentEnergy() < SUPER_TARO_ENERGY_THRESHOLD) {
                deactivateSuperTaroWithEnergyRestore(player);
            }
            return;
        }
    }

    /**
     * 激活 Super Taro
     *
     * @param taroPlayer Taro 玩家
     * @param taroData Taro 的能量数据
     */
    public static void activateSuperTaro(ServerPlayer taroPlayer, UltramanEnergyData taroData) {
        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Starting Super Taro transformation effect for {}",
                taroPlayer.getName().getString());

        // For a non-server level, this returns after the start log without spawning orbs or
        // changing any player.
        if (!(taroPlayer.level() instanceof ServerLevel serverLevel)) return;

        // 获取所有需要变成光球的 Ultra Brother
        List<ServerPlayer> brothers = new ArrayList<>();
        // Brothers not online right now are skipped. They get no orb, no stored game mode and no
        // spectator binding.
        for (UUID brotherId : taroData.getUltraBrothersCharging()) {
            ServerPlayer brother = taroPlayer.server.getPlayerList().getPlayer(brotherId);
            if (brother != null) {
                brothers.add(brother);
            }
        }

        // With no online brothers, Super Taro activates at once with an empty bound-spectator
        // list.
        if (brothers.isEmpty()) {
            // 没有 Ultra Brother，直接激活 Super Taro
            UltramanMod.LOGGER.warn("🌟 SuperTaroHandler: No Ultra Brothers found, activating directly");
            completeSuperTaroTransformation(taroPlayer);
            return;
        }

        // 变成光球飞向 Taro
        int totalOrbs = brothers.size();

        // Each orb gets its index i and the total count, so it can take its position among the
        // others.
        for (int i = 0; i < brothers.size(); i++) {
            ServerPlayer brother = brothers.get(i);

            // 创建光球实体，传递索引和总数用于计算位置
            UltraBrotherOrbEntity orb = new UltraBrotherOrbEntity(serverLevel, brother, taroPlayer, i, totalOrbs);
            serverLevel.addFreshEntity(orb);

            // 存储之前的游戏模式
            taroData.storePreviousGameMode(brother.getUUID(), brother.gameMode.getGameModeForPlayer());
            taroData.addBoundSpectator(brother.getUUID());

            // 将 Ultra Brother 切换到旁观者模式
            brother.setGameMode(GameType.SPECTATOR);
            // 让 Ultra Brother 视角也跟随光球，这样他们知道自己变成了什么
            brother.setCamera(orb);

            UltramanMod.LOGGER.info("🌟 SuperTaroHandler: {} transformed into golden orb, flying to Taro",
                    brother.getName().getString());
        }

        // 播放激活音效
        serverLevel.playSound(null, taroPlayer.getX(), taroPlayer.getY(), taroPlayer.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 1.2f);

        // Super Taro mode is not set in this path. It is set only by
        // completeSuperTaroTransformation.
        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Total {} golden orbs spawned, waiting for transformation", totalOrbs);
    }

    /**
     * 完成 Super Taro 变身过渡
     *
     * @param taroPlayer Taro 玩家
     */
    public static void completeSuperTaroTransformation(ServerPlayer taroPlayer) {
        UltramanEnergyData taroData = UltramanEnergyData.getData(taroPlayer);

        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Completing Super Taro transformation for {}",
                taroPlayer.getName().getString());

        // 激活 Super Taro 模式
        taroData.setSuperTaroMode(true);

        // 保存数据
        taroData.saveToFile(taroPlayer);

        // 发送同步消息给所有客户端
        try {
            // The bound spectators are included so clients learn which players are attached to
            // this Taro.
            SuperTaroSyncMessage syncMsg = new SuperTaroSyncMessage(
                    taroPlayer.getId(), true, taroData.getBoundSpectators());
            PacketDistributor.sendToAllPlayers(syncMsg);
            UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Sent SuperTaroSyncMessage (activate)");
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("🌟 SuperTaroHandler: Failed to send sync message", e);
        }

        // 播放激活完成音效
        if (taroPlayer.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, taroPlayer.getX(), taroPlayer.getY(), taroPlayer.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.5f, 0.8f);
        }

        // 发送消息给 Taro
        taroPlayer.displayClientMessage(
                Component.translatable("message.ultraman_mod.super_taro.activated"), true);
    }

    /**
     * 停止 Super Taro（不恢复能量）
     *
     * @param taroPlayer Taro 玩家
     */
    public static void deactivateSuperTaro(ServerPlayer taroPlayer) {
        UltramanEnergyData taroData = UltramanEnergyData.getData(taroPlayer);

        // Does nothing when Super Taro is not active, so a second call is a no-op. Unlike the
        // energy-restore variant, brothers' energy is left unchanged.
        if (!taroData.isSuperTaroMode()) return;

        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Deactivating Super Taro for {}",
                taroPlayer.getName().getString());

        // 恢复所有 Ultra Brother
        restoreAllSpectators(taroPlayer, taroData);

        // 重置 Super Taro 模式
        taroData.setSuperTaroMode(false);
        taroData.clearBoundSpectators();
        taroData.clearPreviousGameModes();

        // 保存数据
        taroData.saveToFile(taroPlayer);

        // 发送同步消息
        try {
            SuperTaroSyncMessage syncMsg = new SuperTaroSyncMessage(
                    taroPlayer.getId(), false, Collections.emptyList());
            PacketDistributor.sendToAllPlayers(syncMsg);
            UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Sent SuperTaroSyncMessage (deactivate)");
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("🌟 SuperTaroHandler: Failed to send sync message", e);
        }

        // 【关键】强制停止光束，确保 Taro 停止射线效果
        try {
            BeamStateMessage.forceStopBeam(taroPlayer);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 停止 Super Taro（恢复所有参与的 Ultra Brother 能量到 1200）
     *
     * @param taroPlayer Taro 玩家
     */
    public static void deactivateSuperTaroWithEnergyRestore(ServerPlayer taroPlayer) {
        UltramanEnergyData taroData = UltramanEnergyData.getData(taroPlayer);

        if (!taroData.isSuperTaroMode()) return;

        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Deactivating Super Taro with energy restore for {}",
                taroPlayer.getName().getString());

        // 恢复所有 Ultra Brother 的能量并退出旁观者模式
        for (UUID spectatorId : taroData.getBoundSpectators()) {
            ServerPlayer spectatorPlayer = taroPlayer.server.getPlayerList().getPlayer(spectatorId);
            // Brothers offline at this point are skipped. Their stored game modes are still
            // cleared below.
            if (spectatorPlayer != null) {
                // 退出旁观者模式
                restoreSpectator(spectatorPlayer, taroData);

                // 恢复 Ultra Brother 的能量到 1200
                UltramanEnergyData brotherData = UltramanEnergyData.getData(spectatorPlayer);
                // Energy is set to exactly 1200, whatever it was before. A brother above 1200 is
                // therefore lowered.
                brotherData.setCurrentEnergy(BROTHER_RESTORE_ENERGY);
                brotherData.saveToFile(spectatorPlayer);

                // 发送消息
                spectatorPlayer.displayClientMessage(
                        Component.translatable("message.ultraman_mod.super_taro.energy_restored"), true);

                UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Restored {} energy to 1200",
                        spectatorPlayer.getName().getString());
            }
        }

        // 重置 Super Taro 模式
        taroData.setSuperTaroMode(false);
        taroData.clearBoundSpectators();
        taroData.clearPreviousGameModes();

        // 保存数据
        taroData.saveToFile(taroPlayer);

        // 发送消息给 Taro
        taroPlayer.displayClientMessage(
                Component.translatable("message.ultraman_mod.super_taro.deactivated"), true);

        // 发送同步消息
        try {
            SuperTaroSyncMessage syncMsg = new SuperTaroSyncMessage(
                    taroPlayer.getId(), false, Collections.emptyList());
            PacketDistributor.sendToAllPlayers(syncMsg);
            UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Sent SuperTaroSyncMessage (deactivate with energy restore)");
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("🌟 SuperTaroHandler: Failed to send sync message", e);
        }

        // 【关键】强制停止光束，确保 Taro 停止射线效果
        try {
            // Runs after the sync even if the sync failed, because each step has its own try.
            BeamStateMessage.forceStopBeam(taroPlayer);
            UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Force stopped Cosmo Miracle Beam");
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("🌟 SuperTaroHandler: Failed to stop beam", e);
        }
    }

    /**
     * 将 Ultra Brother 绑定为旁观者（直接绑定，无光球）
     *
     * @param brotherPlayer Ultra Brother 玩家
     * @param taroPlayer Taro 玩家
     */
    public static void bindBrotherAsSpectator(ServerPlayer brotherPlayer, ServerPlayer taroPlayer) {
        UltramanEnergyData taroData = UltramanEnergyData.getData(taroPlayer);
        // In this path the camera follows the Taro player directly instead of an orb.
        bindSpectatorToTaro(brotherPlayer, taroPlayer, taroData);
    }

    /**
     * 将 Ultra Brother 绑定到 Taro 的观察者模式
     *
     * @param brotherPlayer Ultra Brother 玩家
     * @param taroPlayer Taro 玩家
     * @param taroData Taro 的能量数据
     */
    private static void bindSpectatorToTaro(ServerPlayer brotherPlayer, ServerPlayer taroPlayer,
                                            UltramanEnergyData taroData) {
        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Binding {} as spectator to {}",
                brotherPlayer.getName().getString(), taroPlayer.getName().getString());

        // 存储之前的游戏模式
        taroData.storePreviousGameMode(brotherPlayer.getUUID(), brotherPlayer.gameMode.getGameModeForPlayer());

        // 添加到绑定旁观者列表
        taroData.addBoundSpectator(brotherPlayer.getUUID());

        // 切换到旁观者模式
        brotherPlayer.setGameMode(GameType.SPECTATOR);

        // 设置视角
        brotherPlayer.setCamera(taroPlayer);
    }

    /**
     * 恢复所有绑定的旁观者
     *
     * @param taroPlayer Taro 玩家
     * @param taroData Taro 的能量数据
     */
    private static void restoreAllSpectators(ServerPlayer taroPlayer, UltramanEnergyData taroData) {
        for (UUID spectatorId : taroData.getBoundSpectators()) {
            ServerPlayer spectatorPlayer = taroPlayer.server.getPlayerList().getPlayer(spectatorId);
            if (spectatorPlayer != null) {
                restoreSpectator(spectatorPlayer, taroData);
            }
        }
    }

    /**
     * 恢复单个旁观者
     *
     * @param spectatorPlayer 旁观者 Ultra Brother 玩家
     * @param taroData Taro 的能量数据
     */
    private static void restoreSpectator(ServerPlayer spectatorPlayer, UltramanEnergyData taroData) {
        UltramanMod.LOGGER.info("🌟 SuperTaroHandler: Restoring {} from spectator mode",
                spectatorPlayer.getName().getString());

        // 恢复之前的游戏模式
        GameType previousMode = taroData.getPreviousGameMode(spectatorPlayer.getUUID());
        // The mode comes from the Taro's data, not the spectator's own, so it must be called
        // before clearPreviousGameModes.
        spectatorPlayer.setGameMode(previousMode);

        // 恢复视角
        spectatorPlayer.setCamera(spectatorPlayer);
    }

    /**
     * 检查 Super Taro 是否激活
     */
    public static boolean isSuperTaroActive(Player player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        return data.isSuperTaroMode();
    }

    /**
     * 处理 Taro 断线的情况
     */
    public static void onTaroDisconnect(ServerPlayer taroPlayer) {
        UltramanEnergyData taroData = UltramanEnergyData.getData(taroPlayer);

        // Brothers are restored and the state cleared. Unlike the deactivate methods, this neither
        // saves to file nor sends a sync or stops the beam.
        if (taroData.isSuperTaroMode() || !taroData.getBoundSpectators().isEmpty()) {
            // 恢复所有 Ultra Brother
            restoreAllSpectators(taroPlayer, taroData);

            // 重置 Super Taro 模式
            taroData.setSuperTaroMode(false);
            taroData.clearBoundSpectators();
            taroData.clearPreviousGameModes();
        }
    }

    /**
     * 处理旁观者断线的情况
     */
    public static void onSpectatorDisconnect(ServerPlayer spectatorPlayer) {
        // 从所有 Taro 的绑定列表中移除
        for (ServerPlayer player : spectatorPlayer.server.getPlayerList().getPlayers()) {
            // Every online player with Super Taro active is scanned, since the leaving spectator's
            // Taro is not known here. The leaving player's previous game mode is restored before
            // his entries are removed.
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isSuperTaroMode() && data.getBoundSpectators().contains(spectatorPlayer.getUUID())) {
                restoreSpectator(spectatorPlayer, data);
                data.getBoundSpectators().remove(spectatorPlayer.getUUID());
                data.getPreviousGameModes().remove(spectatorPlayer.getUUID());
            }
        }
    }
}
