/*
 * Client-side receiver for a remote player's forward-movement flag while flying. For a remote
 * player who is fall-flying on this client, moving forward starts the flying loop only when no
 * flight animation is active. Stopping pauses an animation that is flying or starting, and every
 * other combination leaves the animation unchanged. A message whose player is not loaded yet is
 * queued and tried again on one later flush, then dropped.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * 飞行移动动画同步消息 (Server to Client)
 * 用于广播远程玩家的前进移动状态给其他客户端
 */
public record FlightMovementSyncMessage(int entityId, boolean isMovingForward) implements CustomPacketPayload {

    public static final Type<FlightMovementSyncMessage> ID = new Type<>(UltramanMod.prefix("flight_movement_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlightMovementSyncMessage> CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg), buf -> decode(buf)
    );

    /**
     * Field order, a var-int id then a boolean, must match encode.
     */
    private static FlightMovementSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        boolean isMovingForward = buf.readBoolean();
        return new FlightMovementSyncMessage(id, isMovingForward);
    }

    private static void encode(RegistryFriendlyByteBuf buf, FlightMovementSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeBoolean(msg.isMovingForward);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理器 - 同步远程玩家的前进移动动画状态
     */
    public static void handleClient(FlightMovementSyncMessage msg) {
        // When a level exists, older pending messages are flushed first and the current one is
        // applied directly, or queued if its player is missing, rather than being put through the
        // queue first.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // 客户端世界还没加载，暂存消息
            Pending.queue(msg);
            return;
        }

        // 先尝试处理历史待办，再处理当前消息
        Pending.flush(mc.level);
        applyOrQueue(mc.level, msg);
    }

    /**
     * 应用或暂存消息
     */
    private static void applyOrQueue(Level level, FlightMovementSyncMessage msg) {
        Entity entity = level.getEntity(msg.entityId());
        if (entity instanceof Player player) {
            // 跳过已经由本地客户端处理的玩家
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            // Messages about the local player are ignored; the server sends each sender its own
            // relayed copy.
            if (localPlayer != null && player.getUUID().equals(localPlayer.getUUID())) {
                return;
            }

            // 只有当玩家在滑翔状态时才应用前进移动动画
            if (!player.isFallFlying()) {
                // A player who is not fall-flying on this client gets no change, and the message
                // is not queued, so it is discarded.
                return;
            }

            // 获取当前动画状态
            var currentState = UltramanFlightAnimationManager.getFlightAnimationState(player);
            
            // Example: forward=true with state NONE switches to the flying loop, while
            // forward=true with FLYING already running does nothing; forward=false pauses only
            // FLYING or STARTING.
            if (msg.isMovingForward()) {
                // 前进时，若当前没有飞行动画则切换到飞行循环
                if (currentState == UltramanFlightAnimationManager.FlightAnimationState.NONE) {
                    UltramanFlightAnimationManager.transitionToFlyingLoop(player);
                }
            } else {
                // 停止前进时暂停飞行动画
                if (currentState == UltramanFlightAnimationManager.FlightAnimationState.FLYING || 
                    currentState == UltramanFlightAnimationManager.FlightAnimationState.STARTING) {
                    UltramanFlightAnimationManager.pauseFlightAnimation(player);
                }
            }
        } else {
            // 找不到实体，暂存消息等待后续处理
            Pending.queue(msg);
        }
    }

    /**
     * 内部类：处理待处理的消息队列
     */
    private static final class Pending {
        /**
         * Entries carry no retry count; each queued message is tried on one later flush only.
         */
        private static final java.util.Queue<FlightMovementSyncMessage> QUEUE = new ConcurrentLinkedQueue<>();

        static void queue(FlightMovementSyncMessage msg) {
            QUEUE.offer(msg);
        }

        static void flush(Level level) {
            FlightMovementSyncMessage next;
            // 只处理本次开始时已在队列中的消息，仍找不到玩家的直接丢弃
            int count = QUEUE.size();
            // Messages whose player is still missing are dropped here instead of being re-offered.
            while (count-- > 0 && (next = QUEUE.poll()) != null) {
                // Checking the entity before calling applyOrQueue keeps its queueing branch from
                // running during a flush. That branch would put the message back into the queue
                // being drained.
                if (level.getEntity(next.entityId()) instanceof Player) {
                    applyOrQueue(level, next);
                }
            }
        }
    }
}
