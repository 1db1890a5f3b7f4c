/*
 * Server-to-client payload that mirrors a remote player's shoulder-throw phase. It carries the
 * player's entity id and one of four animation states. On the client, handleClient ignores the
 * local player. For other players it records the matching SVShoulderThrowHandler phase for the
 * UUID, then plays the matching sub-animation from that handler's file, or stops the animation on
 * STOP. States travel as ordinals, so sender and receiver must share the same enum order.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.SVShoulderThrowHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

public record SVShoulderThrowAnimSyncMessage(
    int playerId,
    SVShoulderThrowAnimSyncMessage.AnimState animState
) implements CustomPacketPayload {
    /**
     * The codec sends ordinal(), so reordering or inserting constants changes which state a
     * received number means unless both sides change together.
     */
    public enum AnimState {
        START,
        ON,
        THROW,
        STOP
    }

    public static final CustomPacketPayload.Type<SVShoulderThrowAnimSyncMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("sv_shoulder_throw_anim_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SVShoulderThrowAnimSyncMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public SVShoulderThrowAnimSyncMessage decode(RegistryFriendlyByteBuf buf) {
                // The received varint indexes values() directly, so a number outside 0–3 throws
                // ArrayIndexOutOfBoundsException during decoding.
                return new SVShoulderThrowAnimSyncMessage(
                    buf.readVarInt(),
                    AnimState.values()[buf.readVarInt()]
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, SVShoulderThrowAnimSyncMessage value) {
                // The field order, id first and then state, must match decode. Varints let small
                // ids and ordinals take one byte.
                buf.writeVarInt(value.playerId());
                buf.writeVarInt(value.animState().ordinal());
            }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(SVShoulderThrowAnimSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        Entity entity = mc.level.getEntity(msg.playerId());
        // A packet naming the local player returns before any phase or animation change.
        boolean isLocalPlayer = mc.player != null && entity != null && entity.getId() == mc.player.getId();
        if (isLocalPlayer) {
            return;
        }

        // A missing entity or a non-player entity falls through silently, with no phase recorded.
        if (entity instanceof AbstractClientPlayer player) {
            try {
                switch (msg.animState()) {
                    case START -> {
                        // The phase is recorded before playback, so it stays updated even if the
                        // animation call throws.
                        SVShoulderThrowHandler.updateState(player.getUUID(), SVShoulderThrowHandler.Phase.WINDUP);
                        // The clip name is the per-player prefix plus ".start", played with fade
                        // argument 2, as in the other named plays.
                        UltramanAnimationHelper.playNamedWithFade(
                            player,
                            SVShoulderThrowHandler.getAnimationFile(player),
                            SVShoulderThrowHandler.getAnimationPrefix(player) + ".start",
                            2
                        );
                    }
                    case ON -> {
                        SVShoulderThrowHandler.updateState(player.getUUID(), SVShoulderThrowHandler.Phase.HOLDING);
                        UltramanAnimationHelper.playNamedWithFade(
                            player,
                            SVShoulderThrowHandler.getAnimationFile(player),
                            SVShoulderThrowHandler.getAnimationPrefix(player) + ".on",
                            2,
                            true
                        );
                    }
                    // The throw phase plays the ".up" clip from the same file.
                    case THROW -> {
                        SVShoulderThrowHandler.updateState(player.getUUID(), SVShoulderThrowHandler.Phase.THROWING);
                        UltramanAnimationHelper.playNamedWithFade(
                            player,
                            SVShoulderThrowHandler.getAnimationFile(player),
                            SVShoulderThrowHandler.getAnimationPrefix(player) + ".up",
                            2
                        );
                    }
                    case STOP -> {
                        SVShoulderThrowHandler.updateState(player.getUUID(), SVShoulderThrowHandler.Phase.IDLE);
                        // STOP sets the phase to IDLE and stops the current animation with
                        // argument 2 rather than playing a named clip.
                        UltramanAnimationHelper.stopAnimation(player, 2);
                    }
                    default -> {
                    }
                }
            } catch (Throwable e) {
                // Errors are logged and swallowed, so one bad packet does not break packet
                // handling. The phase set above the failing call stays in place.
                UltramanMod.LOGGER.error("Failed to sync SVShoulderThrow animation for remote player", e);
            }
        }
    }
}
