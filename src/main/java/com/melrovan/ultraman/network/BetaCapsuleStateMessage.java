/*
 * A client-to-server request that starts the Beta Capsule sequence for the sending player and can
 * also ask to skip the Gaia sequence. On START the server marks the transform animation as playing
 * and records the skip flag under the sender's UUID. It then sends a BetaCapsuleStateSyncMessage
 * carrying the sender's entity id to the tracking clients and to the sender, so each of them plays
 * the capsule animation.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Beta 胶囊状态消息 (Client -> Server)
 * 用于触发胶囊动画，并可选择跳过盖亚序列
 */
public record BetaCapsuleStateMessage(int entityId, BetaCapsuleStateMessage.Type state, boolean skipGaiaSequence) implements CustomPacketPayload {

    /**
     * The ordinal of the state is what goes on the wire, so reordering or inserting constants
     * changes what already-encoded indexes mean.
     */
    public enum Type {
        START
    }

    public static final CustomPacketPayload.Type<BetaCapsuleStateMessage> ID = new CustomPacketPayload.Type<>(UltramanMod.prefix("beta_capsule_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BetaCapsuleStateMessage> CODEC = new StreamCodec<>() {
        @Override
        public BetaCapsuleStateMessage decode(RegistryFriendlyByteBuf buf) {
            int entityId = buf.readVarInt();
            int typeIdx = buf.readVarInt();
            // The index is used directly as an array index, so it must be a valid ordinal of Type.
            // With only START defined, 0 is the only value that decodes.
            Type type = BetaCapsuleStateMessage.Type.values()[typeIdx];
            boolean skipGaia = buf.readBoolean();
            return new BetaCapsuleStateMessage(entityId, type, skipGaia);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, BetaCapsuleStateMessage value) {
            buf.writeVarInt(value.entityId);
            buf.writeVarInt(value.state.ordinal());
            buf.writeBoolean(value.skipGaiaSequence);
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：广播给追踪该实体的玩家以及发起者本身
     */
    public static void handleServer(BetaCapsuleStateMessage msg, ServerPlayer sender) {
        // The entityId carried in the message is never read; everything below acts on the sender.
        if (sender == null) return;

        // Two sends are needed because sendToPlayersTrackingEntity reaches only the other players
        // tracking the sender, not the sender itself. Both messages carry the sender's own id.
        if (msg.state == BetaCapsuleStateMessage.Type.START) {
            // 设置变身动画正在播放状态
            try {
                // A failure while fetching or updating the energy data is swallowed, so the skip
                // flag and the broadcasts below still happen.
                UltramanEnergyData data = UltramanEnergyData.getData(sender);
                data.setTransformAnimationPlaying(true);
            } catch (Throwable ignored) {}

            // 如果跳过盖亚序列，设置标记
            if (msg.skipGaiaSequence) {
                // Only a true flag is recorded; a false flag leaves any earlier setting in place.
                UltramanTransformHandler
                        .setSkipGaiaSequence(sender.getUUID(), true);
            }
            // 广播给其他追踪该实体的玩家播放胶囊动画
            PacketDistributor.sendToPlayersTrackingEntity(sender,
                    new BetaCapsuleStateSyncMessage(sender.getId(), msg.state));
            // 给发起者自身也发送
            PacketDistributor.sendToPlayer(sender,
                    new BetaCapsuleStateSyncMessage(sender.getId(), msg.state));
        }
    }
}
