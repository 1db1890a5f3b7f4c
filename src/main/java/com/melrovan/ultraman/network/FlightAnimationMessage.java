/*
 * A client-to-server notice that the sender's flight animation starts or stops, sent on the wire
 * as the State ordinal. The server drops the notice unless the sender's energy data marks it as
 * transformed. Otherwise it relays the state with the sender's entity id as a
 * FlightAnimationSyncMessage to every tracking client and to the sender.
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
 * 飞行动画消息 (Client to Server)
 * 用于客户端向服务器发送飞行动画状态变更事件
 */
public record FlightAnimationMessage(FlightAnimationMessage.State state) implements CustomPacketPayload {

    /**
     * Values travel as ordinals, and FlightAnimationSyncMessage reuses this enum with the same
     * encoding, so reordering or inserting constants changes what both sides read.
     */
    public enum State {
        START,  // 开始飞行动画
        STOP    // 停止飞行动画
    }

    public static final Type<FlightAnimationMessage> ID = new Type<>(UltramanMod.prefix("flight_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FlightAnimationMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public FlightAnimationMessage decode(RegistryFriendlyByteBuf buf) {
                    int ordinal = buf.readVarInt();
                    // Unknown ordinals fall back to STOP instead of failing, e.g. a read of 2 or
                    // -1 yields STOP.
                    State state = (ordinal >= 0 && ordinal < State.values().length)
                            ? State.values()[ordinal]
                            : State.STOP;
                    return new FlightAnimationMessage(state);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, FlightAnimationMessage value) {
                    buf.writeVarInt(value.state.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理器 - 广播给追踪该玩家的客户端及发送者自己
     */
    public static void handleServer(FlightAnimationMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) {
            return;
        }

        // 检查玩家是否已变身
        UltramanEnergyData energyData = UltramanEnergyData.getData(sender);
        // Missing energy data counts as not transformed, so such players' requests are ignored.
        if (energyData == null || !energyData.isTransformed()) {
            return;
        }

        // 创建同步消息并发送给所有相关客户端
        FlightAnimationSyncMessage syncMsg = new FlightAnimationSyncMessage(
                sender.getId(),
                msg.state()
        );

        // 发送给追踪该实体的所有客户端
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);

        // 也发送给发送者自己
        PacketDistributor.sendToPlayer(sender, syncMsg);
    }
}
