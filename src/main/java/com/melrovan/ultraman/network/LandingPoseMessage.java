/*
 * Carries a client's report that its landing pose started or stopped, together with the fall
 * distance. On the server, handleServer drops the report unless the sender is transformed.
 * Otherwise it rebuilds the report as a LandingPoseSyncMessage tagged with the sender's entity id
 * and sends it to every player tracking the sender, and also to the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record LandingPoseMessage(Action action, float fallDistance) implements CustomPacketPayload {

    public enum Action { START, STOP }

    public static final Type<LandingPoseMessage> ID =
            new Type<>(UltramanMod.prefix("landing_pose"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LandingPoseMessage> CODEC =
            StreamCodec.of(LandingPoseMessage::encode, LandingPoseMessage::decode);

    /**
     * The read order, enum then float, has to mirror encode exactly, or the distance would be read
     * from the wrong bytes.
     */
    private static LandingPoseMessage decode(RegistryFriendlyByteBuf buf) {
        Action action = buf.readEnum(Action.class);
        float distance = buf.readFloat();
        return new LandingPoseMessage(action, distance);
    }

    private static void encode(RegistryFriendlyByteBuf buf, LandingPoseMessage msg) {
        buf.writeEnum(msg.action);
        buf.writeFloat(msg.fallDistance);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(LandingPoseMessage msg, ServerPlayer sender) {
        // Returns early for a null sender or a client-side level, so the broadcast below only ever
        // leaves from the server.
        if (sender == null || sender.level().isClientSide()) return;

        UltramanEnergyData data = UltramanEnergyData.getData(sender);
        if (data == null || !data.isTransformed()) return;

        // Sync to trackers and self
        LandingPoseSyncMessage broadcast = new LandingPoseSyncMessage(
                sender.getId(),
                msg.action(),
                msg.fallDistance()
        );

        // Tracking recipients do not include the tracked player itself, so the next line sends the
        // sender its own copy; the client handler then skips that echo for the local player.
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
