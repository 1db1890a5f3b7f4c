/*
 * A server-to-client notice that a player's Beta Capsule animation should start. The target player
 * may not exist yet on the client, so a message that cannot be applied is kept in a shared static
 * queue with a retry counter. It is tried again whenever flushPending is called with a level.
 * handleClient applies at once when a level exists, and otherwise queues the message without
 * counting an attempt. apply either starts the animation or requeues the message until the retry
 * limit, then logs it and drops it.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Beta 胶囊状态同步消息 (Server -> Client)
 * 客户端接收到此消息后触发本地胶囊动画
 *
 * 带有客户端待处理队列与重试机制：世界未就绪或实体尚未找到时排队，稍后重试
 */
public record BetaCapsuleStateSyncMessage(int entityId, BetaCapsuleStateMessage.Type state) implements CustomPacketPayload {

    // 最大重试次数
    private static final int MAX_RETRY_COUNT = 600;

    /**
     * 客户端待处理消息结构
     */
    private static class PendingMessage {
        /**
         * The received sync message, replayed unchanged on every attempt.
         */
        final BetaCapsuleStateSyncMessage message;
        /**
         * Counts only failed apply calls, so a message queued because no level existed still
         * starts at 0.
         */
        int retryCount = 0;

        PendingMessage(BetaCapsuleStateSyncMessage message) {
            this.message = message;
        }
    }

    public static final Type<BetaCapsuleStateSyncMessage> ID = new Type<>(UltramanMod.prefix("beta_capsule_state_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BetaCapsuleStateSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public BetaCapsuleStateSyncMessage decode(RegistryFriendlyByteBuf buf) {
            int entityId = buf.readVarInt();
            int typeIdx = buf.readVarInt();
            // Uses the same ordinal lookup as the request message; an index outside Type's values
            // throws here.
            BetaCapsuleStateMessage.Type type = BetaCapsuleStateMessage.Type.values()[typeIdx];
            return new BetaCapsuleStateSyncMessage(entityId, type);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BetaCapsuleStateSyncMessage value) {
            buf.writeVarInt(value.entityId);
            buf.writeVarInt(value.state.ordinal());
        }
    };

    /**
     * 客户端静态待处理队列（线程安全）
     */
    private static final Queue<PendingMessage> PENDING = new ConcurrentLinkedQueue<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端入口：尝试立即应用；若世界未就绪则加入待处理队列
     */
    public static void handleClient(BetaCapsuleStateSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) {
            // 世界尚未就绪，排队
            PENDING.offer(new PendingMessage(msg));
            return;
        }
        apply(level, new PendingMessage(msg));
    }

    /**
     * 尝试处理所有待处理消息。
     */
    public static void flushPending(Level level) {
        if (PENDING.isEmpty()) return;

        PendingMessage next;
        // 只处理本次调用开始时已排队的消息，重新排队的留待下次调用
        int count = PENDING.size();
        // apply offers failures back onto this same queue, so without the snapshot count one
        // missing player would be polled over and over in a single call. For example, with 3
        // queued messages that all fail, the loop stops after 3 polls and leaves 3 queued, each
        // count raised by one.
        while (count-- > 0 && (next = PENDING.poll()) != null) {
            apply(level, next);
        }
    }

    /**
     * 尝试应用单条待处理消息。
     */
    private static void apply(Level level, PendingMessage pending) {
        BetaCapsuleStateSyncMessage msg = pending.message;

        Entity entity = level.getEntity(msg.entityId());
        // The state and the entity type must both match. A non-player entity with this id counts
        // as not found and is retried just like a missing one.
        if (msg.state() == BetaCapsuleStateMessage.Type.START && entity instanceof Player player) {
            BetaCapsuleAnimationManager.startBetaCapsuleAnimation(player);
        } else {
            // 找不到实体，延迟重试
            pending.retryCount++;
            // A message that fails every time is requeued with counts 1 through 599. It is dropped
            // with a warning when the count reaches 600.
            if (pending.retryCount < MAX_RETRY_COUNT) {
                PENDING.offer(pending);
            } else {
                UltramanMod.LOGGER.warn("Dropped Beta Capsule sync (Entity ID: {}), retried {} times", msg.entityId(), pending.retryCount);
            }
        }
    }
}
