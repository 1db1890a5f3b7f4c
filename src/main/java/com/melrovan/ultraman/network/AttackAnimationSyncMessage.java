/*
 * Sends a player's attack animation from the server to clients and replays it there. The wire
 * format is a varint entity id, a varint combo index and a UTF animation name, in that order. On
 * the client, handleClient parks the message in Pending while no level exists; otherwise
 * applyOrQueue looks up the entity, skips the local player, then plays the animation with a fade,
 * starts the punch visual state and plays a knockback sound. Each render-stage event flushes
 * Pending against the current level. A message whose entity is still missing during a flush is
 * dropped, so a queued message is retried at most once.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.PunchVfxState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public record AttackAnimationSyncMessage(int entityId, int comboIndex, String animationName) implements CustomPacketPayload {

    /**
     * Channel id under the mod's namespace; both sides must register the same id for this payload
     * to be routed.
     */
    public static final CustomPacketPayload.Type<AttackAnimationSyncMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("attack_animation_sync"));

    /**
     * encode and decode must keep the same field order; swapping either side would misread every
     * later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AttackAnimationSyncMessage> CODEC =
            StreamCodec.of(AttackAnimationSyncMessage::encode, AttackAnimationSyncMessage::decode);

    private static AttackAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int combo = buf.readVarInt();
        String anim = buf.readUtf();
        return new AttackAnimationSyncMessage(entityId, combo, anim);
    }

    private static void encode(RegistryFriendlyByteBuf buf, AttackAnimationSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.comboIndex);
        buf.writeUtf(msg.animationName);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    /**
     * Client entry point; with no level loaded, for example while joining a world, the message
     * waits for the render-stage hook instead of being lost.
     */
    public static void handleClient(AttackAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            Pending.queue(msg);
            return;
        }

        applyOrQueue(mc.level, msg);
    }

    // 客户端应用攻击动画，实体不存在时入队
    private static void applyOrQueue(net.minecraft.world.level.Level level, AttackAnimationSyncMessage msg) {
        // Entity ids are per-level network ids, so the lookup is only valid against the level the
        // client currently has.
        net.minecraft.world.entity.Entity entity = level.getEntity(msg.entityId());
        // A null entity is queued for one retry on the next flush; a non-player entity is ignored.
        if (entity instanceof net.minecraft.world.entity.player.Player player) {
            // 本地客户端自己已经播放过，忽略重复包
            net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.getInstance().player;
            // The UUID comparison skips the server's echo of the local player's own attack.
            if (local != null && player.getUUID().equals(local.getUUID())) {
                return;
            }
            // 1) 播放攻击动画
            UltramanAnimationHelper.playNamedWithFade(player, "player_animations/pose_animation", msg.animationName(), 1);

            // 2) 设置攻击视觉状态
            PunchVfxState.onAttackAnimationStart(player, msg.animationName());

            // 3) 近似播放本地攻击音效
            if (player instanceof net.minecraft.client.player.AbstractClientPlayer) {
                // Any sound failure is swallowed so it cannot undo or interrupt the animation and
                // visual state already started above.
                try {
                    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                    if (mc != null && mc.level != null) {
                        mc.level.playLocalSound(
                                player.getX(), player.getY(), player.getZ(),
                                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                                net.minecraft.sounds.SoundSource.PLAYERS,
                                1.0f, 1.0f, false
                        );
                    }
                } catch (Throwable ignored) {}
            }
        } else if (entity == null && !Pending.flushing) {
            // 实体尚未加载，稍后在 RenderLevelStageEvent 中再应用
            Pending.queue(msg);
        }
    }

    // 简单待处理队列，避免时序问题
    private static final class Pending {
        /**
         * A concurrent queue lets queue and flush touch it without extra locking.
         */
        private static final java.util.Queue<AttackAnimationSyncMessage> QUEUE = new java.util.concurrent.ConcurrentLinkedQueue<>();
        /**
         * True only while flush runs; applyOrQueue reads it to drop messages whose entity is still
         * missing, so the flush loop can never refill itself.
         */
        static boolean flushing;
        static void queue(AttackAnimationSyncMessage msg) { QUEUE.offer(msg); }
        static void flush(net.minecraft.world.level.Level level) {
            AttackAnimationSyncMessage msg;
            // 只处理本次开始时已排队的消息
            int remaining = QUEUE.size();
            flushing = true;
            // Example: with 3 messages queued and one more offered mid-loop, remaining goes 3, 2,
            // 1 and stops, so the late message waits for the next event; the poll null check ends
            // the loop early if the queue empties first.
            try {
                while (remaining-- > 0 && (msg = QUEUE.poll()) != null) applyOrQueue(level, msg);
            } finally {
                // Reset in finally so an exception from applyOrQueue cannot leave later flushes
                // dropping entity-less messages.
                flushing = false;
            }
        }
    }

    /**
     * Registered only on the client side, where Minecraft.getInstance and a client level exist.
     */
    @EventBusSubscriber(modid = "ultraman_mod", value = net.neoforged.api.distmarker.Dist.CLIENT)
    private static class SyncHooks {
        @SubscribeEvent
        public static void onRenderStage(RenderLevelStageEvent event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                Pending.flush(mc.level);
            }
        }
    }
}
