/*
 * Client side of the eye slugger swing: it receives an entity ID, combo index and animation name,
 * and plays that swing animation plus a strong-attack sound on the matching remote player. If no
 * level is loaded or the ID is not yet a player entity, the message is parked in a static
 * concurrent queue. A client event subscriber drains that queue on each RenderLevelStageEvent. The
 * local player's own entity is never animated.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 服务器 -> 客户端：广播弹弓攻击（挥舞）动画同步
 */
public record EyeSluggerAttackSyncMessage(int entityId, int comboIndex, String animationName) implements CustomPacketPayload {

    public static final Type<EyeSluggerAttackSyncMessage> ID = new Type<>(UltramanMod.prefix("eye_slugger_attack_sync"));

    /**
     * Both directions delegate to the private helpers below, which write and read the fields in
     * record order: VarInt, VarInt, then a UTF string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EyeSluggerAttackSyncMessage> CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf)
    );

    private static EyeSluggerAttackSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int comboIndex = buf.readVarInt();
        String animationName = buf.readUtf();
        return new EyeSluggerAttackSyncMessage(entityId, comboIndex, animationName);
    }

    private static void encode(RegistryFriendlyByteBuf buf, EyeSluggerAttackSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.comboIndex);
        buf.writeUtf(msg.animationName);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(EyeSluggerAttackSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // A message that arrives before a level exists is kept for the render-stage flush
            // instead of being lost.
            Pending.queue(msg);
            return;
        }
        applyOrQueue(mc.level, msg);
    }

    /**
     * Plays the animation when the ID resolves to a non-local player, and queues the message when
     * it does not, so the message can wait for the entity to appear.
     */
    private static void applyOrQueue(Level level, EyeSluggerAttackSyncMessage msg) {
        Entity entity = level.getEntity(msg.entityId());
        if (entity instanceof Player player) {
            LocalPlayer local = Minecraft.getInstance().player;
            // The local player is identified by UUID rather than by entity ID.
            if (local != null && player.getUUID().equals(local.getUUID())) {
                // 跳过本地玩家
                return;
            }
            // 播放挥舞动画
            UltramanAnimationHelper.playNamedWithFade(player, "player_animations/seven_animation", msg.animationName(), 1);
            // The sound runs in a try block with every throwable ignored, so a sound failure
            // cannot disturb handling once the animation has started.
            if (player instanceof AbstractClientPlayer) {
                try {
                    var mc = Minecraft.getInstance();
                    if (mc != null && mc.level != null) {
                        // 在本地播放攻击音效
                        mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.5f, 0.9f, false);
                    }
                } catch (Throwable ignored) {}
            }
        } else {
            // 实体尚未创建/不同步，延后处理
            Pending.queue(msg);
        }
    }

    /**
     * Holds messages that could not be applied yet; a ConcurrentLinkedQueue allows offering and
     * polling without external locking.
     */
    private static final class Pending {
        private static final Queue<EyeSluggerAttackSyncMessage> QUEUE = new ConcurrentLinkedQueue<>();

        static void queue(EyeSluggerAttackSyncMessage msg) {
            QUEUE.offer(msg);
        }

        static void flush(Level level) {
            // 每次只处理当前已排队的消息，实体仍未加载为玩家的直接丢弃
            int count = QUEUE.size();
            EyeSluggerAttackSyncMessage next;
            while (count-- > 0 && (next = QUEUE.poll()) != null) {
                if (level.getEntity(next.entityId()) instanceof Player) {
                    applyOrQueue(level, next);
                }
            }
        }
    }

    /**
     * Registered on the client dist only, and it flushes on every RenderLevelStageEvent whatever
     * its stage.
     */
    @EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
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
