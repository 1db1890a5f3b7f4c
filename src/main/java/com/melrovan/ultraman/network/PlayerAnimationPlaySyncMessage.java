/*
 * Server-to-client broadcast that plays an animation on a remote player's client-side copy, with a
 * retry path for players not yet present. handleClient passes the message to applyOrQueue. That
 * method resolves the entity id and skips the local player. It also refuses to replace a
 * high-priority animation with a standby or walk one. Otherwise it plays the animation, looped
 * unless the message is one-shot. Messages that arrive with no level or no matching player go into
 * the static Pending queue, which SyncHooks drains on each RenderLevelStageEvent; a parked message
 * gets one more try.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 角色动画播放广播消息 Server → Client（player_animation_play_sync） 接收端处理： - 若实体不存在则暂存，等待下一次渲染阶段重试 -
 * 仅客户端执行动画播放
 */
public record PlayerAnimationPlaySyncMessage(int entityId, ResourceLocation animation,
                                             boolean isOneShot,
                                             int fadeInTicks) implements CustomPacketPayload {
    public static final Type<PlayerAnimationPlaySyncMessage> ID =
            new Type<>(UltramanMod.prefix("player_animation_play_sync"));

    /**
     * StreamCodec.of delegates to the private encode and decode below, which must agree on order:
     * VarInt entity id, animation id, one-shot flag, VarInt fade.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerAnimationPlaySyncMessage> CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    private static PlayerAnimationPlaySyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        ResourceLocation anim = buf.readResourceLocation();
        boolean oneShot = buf.readBoolean();
        int fade = buf.readVarInt();
        return new PlayerAnimationPlaySyncMessage(entityId, anim, oneShot, fade);
    }

    private static void encode(RegistryFriendlyByteBuf buf, PlayerAnimationPlaySyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeResourceLocation(msg.animation);
        buf.writeBoolean(msg.isOneShot);
        buf.writeVarInt(msg.fadeInTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }


    public static void handleClient(PlayerAnimationPlaySyncMessage msg) {
        final Minecraft mc = Minecraft.getInstance();
        // With no level there is nothing to look the entity up in, so the message is parked rather
        // than lost.
        if (mc.level == null) {
            Pending.queue(msg);
            return;
        }
        applyOrQueue(mc.level, msg);
    }

    /**
     * If the entity is absent on this client or is not a player, the message is queued and
     * retried once at a later render stage, then dropped if the player is still absent.
     */
    private static void applyOrQueue(Level level, PlayerAnimationPlaySyncMessage msg) {
        var e = level.getEntity(msg.entityId());
        if (e instanceof Player player) {
            // 排除本地玩家
            var lp = Minecraft.getInstance().player;
            // The local player is matched by UUID rather than by reference, and this broadcast
            // never drives the local player's own animation.
            if (lp != null && player.getUUID().equals(lp.getUUID())) return;

            // 检查当前播放的动画优先级，防止低优先级动画覆盖高优先级动画
            String newAnim = msg.animation.getPath();
            // Priority is decided by substring tests on the new path and on what the helper
            // reports as the last played animation. No explicit priority value is stored anywhere.
            String currentAnim =
                    UltramanAnimationHelper.getLastPlayedAnimation(
                            player);

            // 低优先级动画：待机动画、行走动画
            boolean isLowPriority =
                    newAnim.contains("_standby") || newAnim.contains("_walke");

            // 当前高优先级动画：a1-a5、slugger、run、beam、shot 等
            boolean currentIsHighPriority =
                    currentAnim.contains(".a1") || currentAnim.contains(".a2")
                            || currentAnim.contains(".a3") || currentAnim.contains(".a4")
                            || currentAnim.contains(".a5") || currentAnim.contains("_slugger")
                            || currentAnim.contains("eye_slugger") || currentAnim.contains("run")
                            || currentAnim.contains("beam") || currentAnim.contains("shot");

            // 如果新动画是低优先级，而当前播放的是高优先级动画，则不覆盖
            if (isLowPriority && currentIsHighPriority) {
                // For example, a new path containing _standby arriving while the last animation
                // contains beam is skipped. The same standby after an animation matching none of
                // the high-priority substrings is played.
                return; // 不覆盖高优先级动画
            }

            // The one-shot flag is inverted to give the helper's loop argument, so isOneShot=false
            // plays looped.
            boolean loop = !msg.isOneShot();
            UltramanAnimationHelper.playAnimationWithFade(
                    player,
                    msg.animation,
                    msg.fadeInTicks,
                    loop);
        } else {
            Pending.queue(msg);
        }
    }

    // 挂起队列：在下一次渲染阶段尝试应用
    private static final class Pending {
        /**
         * The queue is static and shared by every message of this type. The concurrent queue lets
         * offers and polls run on different threads.
         */
        private static final Queue<PlayerAnimationPlaySyncMessage> QUEUE =
                new ConcurrentLinkedQueue<>();

        static void queue(PlayerAnimationPlaySyncMessage msg) {
            QUEUE.offer(msg);
        }

        /**
         * The size is read once before polling. For example, with three messages queued and one
         * more offered by handleClient during the pass, this pass polls three and the new one
         * waits for the next render stage.
         */
        static void flush(Level level) {
            // 只处理本轮已有的消息，重新入队的留到下一次渲染阶段
            for (int remaining = QUEUE.size(); remaining > 0; remaining--) {
                PlayerAnimationPlaySyncMessage m = QUEUE.poll();
                // A null poll means the queue emptied before its counted size was reached, so the
                // pass stops early.
                if (m == null) {
                    break;
                }
                // 重试时实体仍不存在则丢弃，不再重新入队
                if (level.getEntity(m.entityId()) instanceof Player) {
                    // Only a present player reaches applyOrQueue here, so that call applies the
                    // message or returns and never re-queues it.
                    applyOrQueue(level, m);
                }
            }
        }
    }

    @EventBusSubscriber(
            modid = "ultraman_mod",
            value = Dist.CLIENT)
    private static class SyncHooks {
        /**
         * This runs once per render level stage, so parked messages are retried at the next
         * render stage.
         */
        @SubscribeEvent
        public static void onRenderStage(
                RenderLevelStageEvent event) {
            Minecraft mc = Minecraft.getInstance();
            // Without a level nothing is flushed, and parked messages stay queued until a level
            // exists.
            if (mc.level != null) {
                Pending.flush(mc.level);
            }
        }
    }
}
