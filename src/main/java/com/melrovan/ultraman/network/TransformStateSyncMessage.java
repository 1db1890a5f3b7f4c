/*
 * Carries an entity's transform state (id, transformed flag, full-scale flag, ultraman type string
 * and flying flag) from server to clients. On the client, handleClient passes all five values
 * unchanged to ClientTransformSyncHandler.applyOrQueue. The codec writes and reads the fields in
 * one fixed order, so a new field must sit at the same position on both sides.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.event.ClientTransformSyncHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sync ultraman transform state (including active variant id) to nearby clients.
 */
public record TransformStateSyncMessage(int entityId,
                                       boolean transformed,
                                       boolean fullScale,
                                       String ultramanType,
                                       boolean isFlying) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransformStateSyncMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("transform_state_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransformStateSyncMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public TransformStateSyncMessage decode(RegistryFriendlyByteBuf buf) {
                // Read order matches encode's write order exactly: id, transformed, fullScale,
                // type, flying.
                int entityId = buf.readVarInt();
                boolean transformed = buf.readBoolean();
                boolean fullScale = buf.readBoolean();
                String ultramanType = buf.readUtf();
                boolean isFlying = buf.readBoolean();
                return new TransformStateSyncMessage(entityId, transformed, fullScale, ultramanType, isFlying);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, TransformStateSyncMessage value) {
                buf.writeVarInt(value.entityId);
                buf.writeBoolean(value.transformed);
                buf.writeBoolean(value.fullScale);
                // A null type is replaced with "ultraman_first_normal" before writing, so
                // receivers get that default instead of null.
                buf.writeUtf(value.ultramanType != null ? value.ultramanType : "ultraman_first_normal");
                buf.writeBoolean(value.isFlying);
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final TransformStateSyncMessage msg) {
        ClientTransformSyncHandler.applyOrQueue(
            msg.entityId(),
            msg.transformed(),
            msg.fullScale(),
            msg.ultramanType(),
            msg.isFlying()
        );
    }
}
