/*
 * Applies server-broadcast landing poses on the client. It plays a landing animation on the named
 * player and stops it after a time derived from the fall distance, or when a STOP arrives. A
 * message that arrives before the level exists, or before the entity has spawned, is parked in
 * PENDING. A client-tick hook drains PENDING and then advances LandingPoseTracker. The tracker
 * keeps one countdown per player and stops the animation when that countdown reaches zero.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public record LandingPoseSyncMessage(int entityId, LandingPoseMessage.Action action, float fallDistance)
        implements CustomPacketPayload {

    public static final Type<LandingPoseSyncMessage> ID =
            new Type<>(UltramanMod.prefix("landing_pose_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LandingPoseSyncMessage> CODEC =
            StreamCodec.of(LandingPoseSyncMessage::encode, LandingPoseSyncMessage::decode);

    /**
     * Deferred messages shared between handleClient, applyOrQueue and the tick hook; they are
     * replayed in arrival order.
     */
    private static final Queue<LandingPoseSyncMessage> PENDING = new ConcurrentLinkedQueue<>();

    private static LandingPoseSyncMessage decode(RegistryFriendlyByteBuf buf) {
        // Decoding reads a VarInt, an enum and a float, in the same order encode writes them.
        int id = buf.readVarInt();
        LandingPoseMessage.Action action = buf.readEnum(LandingPoseMessage.Action.class);
        float distance = buf.readFloat();
        return new LandingPoseSyncMessage(id, action, distance);
    }

    private static void encode(RegistryFriendlyByteBuf buf, LandingPoseSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeEnum(msg.action);
        buf.writeFloat(msg.fallDistance);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(LandingPoseSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            PENDING.offer(msg);
            return;
        }

        applyOrQueue(mc, msg);
    }

    private static void applyOrQueue(Minecraft mc, LandingPoseSyncMessage msg) {
        // Ids that resolve to a non-player entity are treated the same as missing ones and
        // deferred.
        Player entity = mc.level.getEntity(msg.entityId()) instanceof Player player ? player : null;
        if (entity == null) {
            // Entity not yet spawned client-side; defer until entity appears
            PENDING.offer(msg);
            return;
        }

        // Skip local echo to avoid double-playing
        if (mc.player != null && mc.player.getUUID().equals(entity.getUUID())) {
            return;
        }

        if (msg.action() == LandingPoseMessage.Action.START) {
            if (entity instanceof AbstractClientPlayer clientPlayer) {
                UltramanAnimationHelper.playNamedWithFade(
                        clientPlayer,
                        "player_animations/pose_animation",
                        "landing",
                        2
                );
                // Runs after the animation starts, so the tracker's countdown decides when it is
                // stopped.
                LandingPoseTracker.start(clientPlayer, msg.fallDistance());
            }
        } else if (msg.action() == LandingPoseMessage.Action.STOP) {
            if (entity instanceof AbstractClientPlayer clientPlayer) {
                LandingPoseTracker.stop(clientPlayer);
            }
        }
    }

    @EventBusSubscriber(
            modid = "ultraman_mod",
            value = Dist.CLIENT
    )
    private static class Hooks {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // With no level, PENDING is left untouched and the tracker is not ticked either, so
            // countdowns pause.
            if (mc.level == null) return;

            // Only process what was queued before this tick; requeued messages wait for the next tick
            int pendingCount = PENDING.size();
            LandingPoseSyncMessage next;
            for (int i = 0; i < pendingCount && (next = PENDING.poll()) != null; i++) {
                // Dropped if the player is still missing, instead of being queued again
                if (mc.level.getEntity(next.entityId()) instanceof Player) {
                    // The lookup was just checked, so this call normally applies the pose. The net
                    // effect is that a deferred message gets one retry, on the next tick, before
                    // being discarded.
                    applyOrQueue(mc, next);
                }
            }

            LandingPoseTracker.tickAll();
        }
    }

    private static final class LandingPoseTracker {
        private static final Queue<Tracked> ACTIVE = new ConcurrentLinkedQueue<>();

        static void start(AbstractClientPlayer player, float fallDistance) {
            // Converts fall distance into ticks and clamps the result to 20–60. For example, 10
            // gives 15, which is raised to 20; 30 gives 45; 50 gives 75, which is cut to 60. A NaN
            // distance casts to 0 and becomes 20.
            long duration = Math.max(20, Math.min(60, (int) (fallDistance * 1.5f)));
            // Removing any earlier entry for the same UUID keeps at most one countdown per player,
            // so a new landing restarts the timer.
            ACTIVE.removeIf(tracked -> tracked.player.getUUID().equals(player.getUUID()));
            ACTIVE.offer(new Tracked(player, duration));
        }

        static void stop(AbstractClientPlayer player) {
            // Dropping the countdown first means tickAll won't later issue a second stop for this
            // player.
            ACTIVE.removeIf(tracked -> tracked.player.getUUID().equals(player.getUUID()));
            UltramanAnimationHelper.stopAnimation(player, 4);
        }

        /**
         * Rebuilds ACTIVE from a fresh queue on each call. Entries for removed players are dropped
         * without a stop call, and if the level is gone every entry is dropped. Each remaining
         * entry loses one tick. A duration of 20 reaches 0 on the 20th call, and the animation is
         * stopped then.
         */
        static void tickAll() {
            Minecraft mc = Minecraft.getInstance();
            Queue<Tracked> updated = new ConcurrentLinkedQueue<>();
            ACTIVE.forEach(tracked -> {
                if (tracked.player.isRemoved() || mc.level == null) {
                    return;
                }
                Tracked next = tracked.decrement();
                if (next.finished()) {
                    UltramanAnimationHelper.stopAnimation(tracked.player(), 4);
                } else {
                    updated.offer(next);
                }
            });
            ACTIVE.clear();
            ACTIVE.addAll(updated);
        }

        /**
         * Immutable; decrement returns a new instance, so the countdown only advances when tickAll
         * stores the returned copy.
         */
        private record Tracked(AbstractClientPlayer player, long ticks) {
            Tracked decrement() {
                return new Tracked(player, ticks - 1);
            }

            boolean finished() {
                return ticks <= 0;
            }
        }
    }
}
