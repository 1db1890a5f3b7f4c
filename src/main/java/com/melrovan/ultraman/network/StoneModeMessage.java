/*
 * Server-to-client payload that carries a player's entity id, stone-mode flag and stone-mode
 * timer, and applies them on the client. handleClient queues work on the client main thread, looks
 * up the player in the current client level, and writes both values into that player's
 * UltramanEnergyData. It then either starts the named stone pose animation or stops the current
 * animation. The server-side handler has an empty body. Each animation helper catches and logs its
 * own failures, so a broken animation does not stop the state update or the logging that follows.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 石化模式网络包
 * <p>
 * 双向消息：
 * - S2C：服务端通知客户端同步石化模式状态
 */
public record StoneModeMessage(int playerId, boolean stoneMode, int stoneModeTimer) implements CustomPacketPayload {

    public static final Type<StoneModeMessage> ID = new Type<>(UltramanMod.prefix("stone_mode"));

    /**
     * Field order is int, boolean, int on both sides; changing one side without the other misreads
     * every field after the change.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StoneModeMessage> CODEC = StreamCodec.of(
        (buf, msg) -> {
            buf.writeInt(msg.playerId);
            buf.writeBoolean(msg.stoneMode);
            buf.writeInt(msg.stoneModeTimer);
        },
        buf -> new StoneModeMessage(buf.readInt(), buf.readBoolean(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理（客户端发送的 C2S 包，暂无需实现）
     */
    public static void handleServer(StoneModeMessage msg, ServerPlayer player) {
        // 暂无客户端→服务端的消息
    }

    /**
     * 客户端处理 - 同步石化模式状态并播放动画
     */
    public static void handleClient(StoneModeMessage msg) {
        // All world and attachment access is queued onto the Minecraft main thread through execute
        // rather than done where the handler is called.
        Minecraft.getInstance().execute(() -> {
            try {
                ClientLevel level = Minecraft.getInstance().level;
                if (level == null) return;

                // The id may name an entity this client has not loaded, or one that is not a
                // player; either case drops the message silently.
                Entity entity = level.getEntity(msg.playerId);
                if (!(entity instanceof Player player)) return;

                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // Flag and timer are stored before any animation call, so the client data matches
                // the server even if the animation fails.
                data.setStoneMode(msg.stoneMode);
                data.setStoneModeTimer(msg.stoneModeTimer);

                if (msg.stoneMode) {
                    // 进入石化模式：先清除飞行动画状态，再播放石化动画
                    try { UltramanFlightAnimationManager.clearFlightAnimationState(player); } catch (Throwable ignored) {}
                    playStoneAnimation(player);
                    UltramanMod.LOGGER.info("Player {} entered stone mode", player.getName().getString());
                } else {
                    // 退出石化模式：停止石化动画
                    stopStoneAnimation(player);
                    UltramanMod.LOGGER.info("Player {} exited stone mode", player.getName().getString());
                }
            } catch (Exception e) {
                // Any exception from the lookup or the data update is logged with its stack trace
                // instead of escaping the queued task.
                UltramanMod.LOGGER.error("Error handling stone mode message: {}", e.getMessage(), e);
            }
        });
    }

    /**
     * 播放石化动画
     */
    private static void playStoneAnimation(Player player) {
        try {
            UltramanAnimationHelper.playNamed(
                player,
                "player_animations/pose_animation",
                "stone"
            );
        } catch (Throwable e) {
            UltramanMod.LOGGER.warn("Failed to play stone animation for {}: {}", player.getName().getString(), e.getMessage());
        }
    }

    /**
     * 停止石化动画
     */
    private static void stopStoneAnimation(Player player) {
        try {
            // Exit stops immediately rather than fading, and the call takes no animation name, so
            // it is not tied to the stone clip.
            UltramanAnimationHelper.stopAnimationImmediately(player);
        } catch (Throwable e) {
            UltramanMod.LOGGER.warn("Failed to stop stone animation for {}: {}", player.getName().getString(), e.getMessage());
        }
    }
}
