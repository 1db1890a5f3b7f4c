/*
 * Plays the server-chosen blade swing on clients watching the attacker. handleClient looks the
 * entity up in the current level. If it is another player, applyOrQueue plays the named gaia
 * animation and a strong-attack sound at that player's position. If no level exists yet, or the id
 * does not resolve to a player, the message goes into Pending. On every render-stage event,
 * SyncHooks flushes that queue, giving each queued message one retry before it is discarded.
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
 * 阿古尔剑（Agul Blade）攻击动画同步（服务端 → 客户端）
 * 使用盖亚的 gaia_animation：["a1_blade","a2_blade","a3_blade","a4_blade","a5_blade"]
 * 通过服务端广播保持多人联机一致
 * 
 * 处理方式：接收后立即播放；若当前客户端世界未就绪或实体尚未生成，则排队等待，
 * 在渲染阶段事件中重试。
 */
public record AgulBladeAttackSyncMessage(int entityId, int comboIndex, String animationName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AgulBladeAttackSyncMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("agul_blade_attack_sync"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second. Both use the field order
     * entityId, comboIndex, animationName.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AgulBladeAttackSyncMessage> CODEC =
            StreamCodec.of(AgulBladeAttackSyncMessage::encode, AgulBladeAttackSyncMessage::decode);

    private static AgulBladeAttackSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int comboIndex = buf.readVarInt();
        String animationName = buf.readUtf();
        return new AgulBladeAttackSyncMessage(entityId, comboIndex, animationName);
    }

    private static void encode(RegistryFriendlyByteBuf buf, AgulBladeAttackSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.comboIndex);
        buf.writeUtf(msg.animationName);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理：尝试应用，失败则排队；随后在渲染阶段事件中重试。
     */
    public static void handleClient(AgulBladeAttackSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // A message arriving before the client level exists is held instead of being lost.
        if (mc.level == null) {
            // 世界未就绪，加入待处理队列，稍后再重试
            Pending.queue(msg);
            return;
        }
        // 直接尝试应用
        applyOrQueue(mc.level, msg);
    }

    /**
     * A message whose id does not resolve to a player is queued and retried once at the next render stage.
     */
    private static void applyOrQueue(Level level, AgulBladeAttackSyncMessage msg) {
        Entity ent = level.getEntity(msg.entityId());
        // Only players get the animation. Anything else, including an id whose entity is not
        // loaded yet, is queued.
        if (ent instanceof Player target) {
            // 跳过本地玩家
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            // The attacker's own client also receives this broadcast but does not replay its own
            // swing here.
            if (localPlayer != null && target.getUUID().equals(localPlayer.getUUID())) {
                return;
            }
            // 按名称播放近战动画（来自 gaia_animation）
            UltramanAnimationHelper.playNamedWithFade(
                    target,
                    "player_animations/gaia_animation",
                    msg.animationName(),
                    1
            );
            
            // 在客户端播放攻击音效（重击音效）
            if (target instanceof AbstractClientPlayer) {
                try {
                    Minecraft mc = Minecraft.getInstance();
                    // The sound plays at volume 1.5 and pitch 0.9 at the target's position. A
                    // failure here is swallowed so the animation already started is unaffected.
                    if (mc.level != null) {
                        mc.level.playLocalSound(target.getX(), target.getY(), target.getZ(), 
                            SoundEvents.PLAYER_ATTACK_STRONG, 
                            SoundSource.PLAYERS, 1.5F, 0.9F, false);
                    }
                } catch (Throwable t) {
                    // 音效播放失败不影响动画播放
                }
            }
        } else {
            // 实体未生成或非玩家，排队等待
            Pending.queue(msg);
        }
    }

    /**
     * 待处理队列：用于应对以下情况：
     * - 同步包早于客户端世界创建到达
     * - 目标实体尚未生成
     */
    private static final class Pending {
        /**
         * ConcurrentLinkedQueue lets handleClient add messages while the render-stage hook polls
         * them.
         */
        private static final Queue<AgulBladeAttackSyncMessage> QUEUE = new ConcurrentLinkedQueue<>();

        static void queue(AgulBladeAttackSyncMessage msg) {
            QUEUE.offer(msg);
        }

        static void flush(Level level) {
            // 只处理本轮开始时已在队列中的消息，重新入队的消息留到下一轮
            int count = QUEUE.size();
            AgulBladeAttackSyncMessage msg;
            while (count-- > 0 && (msg = QUEUE.poll()) != null) {
                // 重试时仍未解析为玩家的消息直接丢弃
                if (level.getEntity(msg.entityId()) instanceof Player) {
                    applyOrQueue(level, msg);
                }
            }
        }
    }

    /**
     * This hook is registered on the client only. While a level exists, it runs the flush on every
     * render-stage event.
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
