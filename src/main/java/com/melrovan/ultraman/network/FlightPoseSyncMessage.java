/*
 * Client-side receiver for relayed flight pose changes. Each message is queued with a retry count.
 * The queue is drained both when a message arrives and whenever level rendering reaches the
 * after-particles stage, so a message whose player has not loaded yet is retried on later frames.
 * When the remote player is found, START marks it as flying in ClientUltramanRenderer and starts
 * fall-flying, STOP clears both, and messages about the local player are ignored.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public record FlightPoseSyncMessage(int entityId, FlightPoseMessage.Action action) implements CustomPacketPayload {

    /**
     * retryCount starts at 0 and is incremented before the check, so a message is re-queued after
     * 599 failed lookups and dropped and logged on the 600th. Each after-particles render stage
     * and each arrival counts as one flush.
     */
    private static final int MAX_RETRY_COUNT = 600;

    private static class PendingMessage {
        final FlightPoseSyncMessage message;
        int retryCount = 0;

        PendingMessage(FlightPoseSyncMessage message) {
            this.message = message;
        }
    }

    public static final Type<FlightPoseSyncMessage> ID = new Type<>(UltramanMod.prefix("flight_pose_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightPoseSyncMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(buf, msg),
                    buf -> decode(buf)
            );

    /**
     * Reads the var-int id and then the enum, in the order encode writes them.
     */
    private static FlightPoseSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        FlightPoseMessage.Action action = buf.readEnum(FlightPoseMessage.Action.class);
        return new FlightPoseSyncMessage(id, action);
    }

    private static void encode(RegistryFriendlyByteBuf buf, FlightPoseSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeEnum(msg.action);
    }

    /**
     * Holds messages still waiting for their entity. handleClient adds to it, and flushPending
     * drains it when called from handleClient or the render hook.
     */
    private static final Queue<PendingMessage> PENDING = new ConcurrentLinkedQueue<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(FlightPoseSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;

        if (level == null) {
            PENDING.offer(new PendingMessage(msg));
            return;
        }

        // The new message is queued behind anything still waiting and the queue is flushed in order.
        PENDING.offer(new PendingMessage(msg));
        flushPending(level);
    }

    /**
     * Applies one pending message. If its entity is missing, it counts the failure and puts the
     * same wrapper back at the queue's tail, so the count carries over to the next flush.
     */
    private static void apply(Level level, PendingMessage pending) {
        FlightPoseSyncMessage msg = pending.message;
        Entity entity = level.getEntity(msg.entityId());
        if (entity instanceof Player player) {
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            if (localPlayer != null && player.getUUID().equals(localPlayer.getUUID())) {
                return;
            }

            // Any action other than START counts as a stop, and fall-flying is only toggled when
            // it differs from the wanted state.
            if (msg.action() == FlightPoseMessage.Action.START) {
                ClientUltramanRenderer.setRemotePlayerFlying(player, true);
                if (!player.isFallFlying()) {
                    player.startFallFlying();
                }
            } else {
                ClientUltramanRenderer.setRemotePlayerFlying(player, false);
                if (player.isFallFlying()) {
                    player.stopFallFlying();
                }
            }
        } else {
            pending.retryCount++;
            if (pending.retryCount < MAX_RETRY_COUNT) {
                PENDING.offer(pending);
            } else {
                UltramanMod.LOGGER.warn("Dropped flight pose sync (Entity ID: {}), retried {} times",
                    msg.entityId(), pending.retryCount);
            }
        }
    }

    @EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
    private static class Hooks {
        @SubscribeEvent
        public static void onRenderStage(RenderLevelStageEvent event) {
            // Other render stages return early, so the queue is drained only once per pass through
            // the after-particles stage.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                return;
            }
            flushPending(mc.level);
        }
    }

    public static void flushPending(Level level) {
        PendingMessage next;
        // 只处理本次开始时已在队列中的消息，重新入队的留到下一帧
        int count = PENDING.size();
        while (count-- > 0 && (next = PENDING.poll()) != null) {
            apply(level, next);
        }
    }
}
