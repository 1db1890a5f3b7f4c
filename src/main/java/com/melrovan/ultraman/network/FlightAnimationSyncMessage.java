/*
 * Client-side receiver for the relayed flight animation state. Each message names a player by
 * entity id, and if that entity is not in the client level yet, the message waits in a queue and
 * is retried on later flushes up to a fixed limit. When the player is found, START marks it as
 * flying in ClientUltramanRenderer, starts the flight animation and starts fall-flying, while STOP
 * undoes all three. Messages about the local player are discarded, since the server also echoes
 * each message to its sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanFlightAnimationManager;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;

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

public record FlightAnimationSyncMessage(int entityId, FlightAnimationMessage.State state) implements CustomPacketPayload {

    /**
     * Number of failed entity lookups after which a queued message is dropped. retryCount starts
     * at 0 and is incremented before the check, so a message is re-queued after failures 1 to 599
     * and dropped on the 600th.
     */
    private static final int MAX_RETRY_COUNT = 600;

    public static final Type<FlightAnimationSyncMessage> ID = new Type<>(UltramanMod.prefix("flight_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlightAnimationSyncMessage> CODEC = StreamCodec.of(
        (buf, msg) -> encode(buf, msg), buf -> decode(buf)
    );

    /**
     * Reads the var-int entity id and then the state ordinal in the order encode writes them,
     * mapping an out-of-range ordinal to STOP.
     */
    private static FlightAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        int ordinal = buf.readVarInt();
        FlightAnimationMessage.State state = (ordinal >= 0 && ordinal < FlightAnimationMessage.State.values().length)
            ? FlightAnimationMessage.State.values()[ordinal]
            : FlightAnimationMessage.State.STOP;
        return new FlightAnimationSyncMessage(id, state);
    }

    private static void encode(RegistryFriendlyByteBuf buf, FlightAnimationSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.state.ordinal());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理器
     */
    public static void handleClient(FlightAnimationSyncMessage msg) {
        // Every message goes through the queue. One that arrives while the level is null waits for
        // a later flush. One that arrives with a level is put behind any older pending messages
        // before all are flushed, so START and STOP for the same player are applied in arrival
        // order.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // 客户端世界还没加载，暂存消息
            Pending.queue(msg);
            return;
        }

        // 排在待处理消息之后，按顺序处理
        Pending.queue(msg);
        Pending.flush(mc.level);
    }

    /**
     * 处理待处理的消息队列
     */
    public static void flushPending(Level level) {
        // Public way to drain the queue; a null level leaves queued messages untouched.
        if (level != null) {
            Pending.flush(level);
        }
    }

    /**
     * 应用或暂存消息
     */
    private static void applyOrQueue(Level level, FlightAnimationSyncMessage msg) {
        Entity entity = level.getEntity(msg.entityId());
        if (entity instanceof Player player) {
            applyToPlayer(player, msg);
        } else {
            // 找不到实体，暂存消息等待后续处理
            Pending.queue(msg);
        }
    }

    /**
     * 将飞行动画状态应用到远程玩家
     */
    private static void applyToPlayer(Player player, FlightAnimationSyncMessage msg) {
        // 跳过已经由本地客户端处理的玩家
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        if (localPlayer != null && player.getUUID().equals(localPlayer.getUUID())) {
            return;
        }

        // Any state other than START is treated as a stop, and the isFallFlying checks only toggle
        // fall-flying when it differs from the wanted state.
        if (msg.state() == FlightAnimationMessage.State.START) {
            // 标记远程玩家为飞行状态
            ClientUltramanRenderer.setRemotePlayerFlying(player, true);
            // 开始飞行动画
            UltramanFlightAnimationManager.startFlightAnimation(player);
            // 开始滑翔
            if (!player.isFallFlying()) {
                player.startFallFlying();
            }
        } else {
            // 取消远程玩家的飞行状态并停止飞行动画
            ClientUltramanRenderer.setRemotePlayerFlying(player, false);
            UltramanFlightAnimationManager.stopFlightAnimation(player);
            // 停止滑翔
            if (player.isFallFlying()) {
                player.stopFallFlying();
            }
        }
    }

    /**
     * 内部类：处理待处理的消息队列（带重试机制）
     */
    private static final class Pending {
        /**
         * Wraps a message with the number of flushes in which its entity was missing, so the count
         * survives re-queueing.
         */
        private static class PendingMessage {
            final FlightAnimationSyncMessage message;
            int retryCount = 0;

            PendingMessage(FlightAnimationSyncMessage message) {
                this.message = message;
            }
        }

        private static final java.util.Queue<PendingMessage> QUEUE = new ConcurrentLinkedQueue<>();

        static void queue(FlightAnimationSyncMessage msg) {
            QUEUE.offer(new PendingMessage(msg));
        }

        static void flush(Level level) {
            PendingMessage next;
            // 只处理本次开始时已在队列中的消息，重新入队的留到下次
            int count = QUEUE.size();
            while (count-- > 0 && (next = QUEUE.poll()) != null) {
                FlightAnimationSyncMessage msg = next.message;
                Entity entity = level.getEntity(msg.entityId());

                if (entity instanceof Player player) {
                    applyToPlayer(player, msg);
                } else {
                    // 重试次数+1
                    next.retryCount++;

                    // 未达到最大重试次数，重新入队
                    if (next.retryCount < MAX_RETRY_COUNT) {
                        // Example: a message for an entity that appears after three failed flushes
                        // has retryCount 3 when it is finally applied. One for an entity that
                        // never appears is logged and discarded on its 600th failed flush.
                        QUEUE.offer(next);
                    } else {
                        UltramanMod.LOGGER.warn("Dropped flight animation sync (Entity ID: {}), retried {} times",
                                msg.entityId(), next.retryCount);
                    }
                }
            }
        }
    }
}
