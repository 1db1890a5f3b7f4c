/*
 * Applies server-sent beam state for one entity on the client, feeding BreathBeamVisuals and
 * BeamExtensionState for the matching player. When there is no client level yet, or the id doesn't
 * resolve to a player, the message waits in a shared concurrent queue. flushPending replays the
 * queue against a level, and each failed attempt counts toward a limit of 600, after which the
 * message is dropped with a warning. A message applied directly first discards queued messages for
 * the same entity, so an older queued state can't overwrite it later.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.client.renderer.BreathBeamVisuals;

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
 * 光束状态同步消息
 * 用于在多人环境中同步光束动画状态
 */
public record BeamStateSyncMessage(int entityId, boolean active, boolean continuous, boolean isFlying)
        implements CustomPacketPayload {

    /**
     * Pairs a queued message with the number of failed apply attempts.
     */
    private static class PendingMessage {
        final BeamStateSyncMessage message;
        int retryCount;
        PendingMessage(BeamStateSyncMessage message) { this.message = message; }
    }

    private static final int MAX_RETRY_COUNT = 600;
    public static final Type<BeamStateSyncMessage> ID =
            new Type<>(UltramanMod.prefix("beam_state_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BeamStateSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public BeamStateSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // Entity id as a VarInt, then three booleans; encode writes the same order.
                    int id = buf.readVarInt();
                    boolean act = buf.readBoolean();
                    boolean cont = buf.readBoolean();
                    boolean flying = buf.readBoolean();
                    return new BeamStateSyncMessage(id, act, cont, flying);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BeamStateSyncMessage value) {
                    buf.writeVarInt(value.entityId);
                    buf.writeBoolean(value.active);
                    buf.writeBoolean(value.continuous);
                    buf.writeBoolean(value.isFlying);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(BeamStateSyncMessage msg) {
        var mc = Minecraft.getInstance();

        Level level = mc.level;
        if (level == null) {
            PENDING.offer(new PendingMessage(msg));
            return;
        }

        PENDING.removeIf(p -> p.message.entityId() == msg.entityId());
        apply(level, new PendingMessage(msg));
    }

    public static void flushPending(Level level) {
        if (PENDING.isEmpty())
            return;

        PendingMessage next;
        // Only the messages queued when the call starts; re-queued ones wait for the next call.
        int count = PENDING.size();
        while (count-- > 0 && (next = PENDING.poll()) != null)
            apply(level, next);
    }

    private static void apply(Level level, PendingMessage pending) {
        BeamStateSyncMessage msg = pending.message;

        Entity entity = level.getEntity(msg.entityId());
        if (entity instanceof Player player) {
            BreathBeamVisuals.get().setBeamState(player, msg.active(), msg.continuous());
            BeamExtensionState.applyRemoteState(player, msg.active(), msg.isFlying());
            return;
        }

        // Non-player entities land here too, so their messages are retried up to the limit just
        // like ids that are not loaded yet.
        pending.retryCount++;
        if (pending.retryCount < MAX_RETRY_COUNT)
            PENDING.offer(pending);
        else
            UltramanMod.LOGGER.warn(
                    "Dropped beam state sync (Entity ID: {}), retried {} times",
                    msg.entityId(), pending.retryCount
            );
    }

    private static final Queue<PendingMessage> PENDING = new ConcurrentLinkedQueue<>();

}
