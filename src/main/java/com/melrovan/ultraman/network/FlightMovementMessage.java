/*
 * A client-to-server report of whether the flying player is pressing forward. The server accepts
 * it only from a transformed player who is fall-flying on the server side. It then relays the flag
 * with the sender's entity id as a FlightMovementSyncMessage to all tracking clients and to the
 * sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 飞行移动动画消息 (Client to Server)
 * 用于客户端告知服务器玩家是否在前进
 */
public record FlightMovementMessage(boolean isMovingForward) implements CustomPacketPayload {

    public static final Type<FlightMovementMessage> ID = new Type<>(UltramanMod.prefix("flight_movement"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlightMovementMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public FlightMovementMessage decode(RegistryFriendlyByteBuf buf) {
                    boolean isMovingForward = buf.readBoolean();
                    return new FlightMovementMessage(isMovingForward);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, FlightMovementMessage value) {
                    buf.writeBoolean(value.isMovingForward);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理器 - 广播给追踪该玩家的客户端及发送者自己
     */
    public static void handleServer(FlightMovementMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) {
            return;
        }

        // 检查玩家是否已变身
        UltramanEnergyData energyData = UltramanEnergyData.getData(sender);
        // Null energy data is handled the same as an untransformed player.
        if (energyData == null || !energyData.isTransformed()) {
            return;
        }

        // 检查玩家是否在滑翔状态
        if (!sender.isFallFlying()) {
            // Reports sent while the sender is not fall-flying on the server are not relayed to
            // any client.
            return;
        }

        // 创建同步消息并发送给所有相关客户端
        FlightMovementSyncMessage syncMsg = new FlightMovementSyncMessage(
                sender.getId(),
                msg.isMovingForward()
        );

        // 发送给追踪该实体的所有客户端
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);

        // 也发送给发送者自己
        PacketDistributor.sendToPlayer(sender, syncMsg);
    }
}
