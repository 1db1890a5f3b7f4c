/*
 * Server-to-client broadcast that stops the animation on one remote player's client-side copy,
 * fading out over the given ticks. It follows the same route as the play sync. handleClient
 * resolves the entity through applyOrQueue, skips the local player by UUID and calls the helper's
 * stop. A message that finds no level or no player goes into its own static Pending queue. The
 * SyncHooks subscriber drains that queue on each RenderLevelStageEvent, giving a parked stop one
 * more try. This queue is separate from the play sync's queue, and nothing orders a queued play
 * and a queued stop for the same player against each other.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 角色动画停止广播消息 Server → Client（player_animation_stop_sync） 接收端处理： - 若实体不存在则暂存，等待下一次渲染阶段重试 -
 * 仅客户端执行动画停止
 */
public record PlayerAnimationStopSyncMessage(int entityId,
                                             int fadeOutTicks) implements CustomPacketPayload {
    public static final Type<PlayerAnimationStopSyncMessage> ID =
            new Type<>(UltramanMod.prefix("player_animation_stop_sync"));

    /**
     * Encode and decode each handle two VarInts, entity id first and fade-out ticks second; the
     * order must match on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerAnimationStopSyncMessage> CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    private static PlayerAnimationStopSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int fade = buf.readVarInt();
        return new PlayerAnimationStopSyncMessage(entityId, fade);
    }

    private static void encode(RegistryFriendlyByteBuf buf, PlayerAnimationStopSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.fadeOutTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(PlayerAnimationStopSyncMessage msg) {
        final var mc = Minecraft.getInstance();
        if (mc.level == null) {
            Pending.queue(msg);
            return;
        }
        applyOrQueue(mc.level, msg);
    }

    /**
     * A missing or non-player entity sends the stop to the queue, retried once at the next render
     * stage, then dropped if the player is still absent.
     */
    private static void applyOrQueue(Level level, PlayerAnimationStopSyncMessage msg) {
        var e = level.getEntity(msg.entityId());
        if (e instanceof Player player) {
            // 排除本地玩家
            var lp = Minecraft.getInstance().player;
            if (lp != null && player.getUUID().equals(lp.getUUID())) return;
            // Unlike the play path, there is no priority check, so any stop for a present remote
            // player is applied.
            UltramanAnimationHelper.stopAnimation(player, msg.fadeOutTicks);
        } else {
            Pending.queue(msg);
        }
    }

    // 挂起队列：在下一次渲染阶段尝试应用
    private static final class Pending {
        private static final Queue<PlayerAnimationStopSyncMessage> QUEUE =
                new ConcurrentLinkedQueue<>();

        static void queue(PlayerAnimationStopSyncMessage msg) {
            QUEUE.offer(msg);
        }

        /**
         * The queue size is read before the loop. For example, with two stops queued, this pass
         * polls at most two, and a stop offered meanwhile waits for the next render stage.
         */
        static void flush(Level level) {
            // 只处理本轮已有的消息，重新入队的留到下一次渲染阶段
            for (int remaining = QUEUE.size(); remaining > 0; remaining--) {
                PlayerAnimationStopSyncMessage m = QUEUE.poll();
                if (m == null) {
                    break;
                }
                // 重试时实体仍不存在则丢弃，不再重新入队
                if (level.getEntity(m.entityId()) instanceof Player) {
                    // The entity was just checked to be a player, so applyOrQueue here stops the
                    // animation or returns and never re-queues.
                    applyOrQueue(level, m);
                }
            }
        }
    }

    @EventBusSubscriber(
            modid = "ultraman_mod",
            value = Dist.CLIENT)
    private static class SyncHooks {
        @SubscribeEvent
        public static void onRenderStage(
                RenderLevelStageEvent event) {
            var mc = Minecraft.getInstance();
            // No level means no flush, and queued stops remain until a level exists.
            if (mc.level != null) {
                Pending.flush(mc.level);
            }
        }
    }
}
