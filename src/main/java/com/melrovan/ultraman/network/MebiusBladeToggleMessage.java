/*
 * Client-to-server request to turn the blade on or off. The server stores the flag on the sender's
 * UltramanEnergyData first. It then builds a MebiusBladeStateSyncMessage with the sender's entity
 * ID and sends it to tracking players and, separately, to the sender. The stored value is not
 * compared first, so a repeated request re-sends the same state.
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
 * 迈比乌斯斩剑开关切换数据包（客户端 -> 服务端）。
 *
 * <p>服务端更新 {@link UltramanEnergyData#setBladeActive(boolean)} 的状态，
 * 并通过 {@link MebiusBladeStateSyncMessage} 将变化广播给所有追踪客户端。
 *
 * @param active 斩剑状态（true=开启, false=关闭）
 */
public record MebiusBladeToggleMessage(boolean active) implements CustomPacketPayload {

    public static final Type<MebiusBladeToggleMessage> ID =
            new Type<>(UltramanMod.prefix("mebius_blade_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MebiusBladeToggleMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiusBladeToggleMessage decode(RegistryFriendlyByteBuf buf) {
                    return new MebiusBladeToggleMessage(buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiusBladeToggleMessage value) {
                    buf.writeBoolean(value.active);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：更新实体数据附件并广播给追踪客户端。
     */
    public static void handleServer(MebiusBladeToggleMessage msg, ServerPlayer sender) {
        if (sender == null) {
            return;
        }
        try {
            // 1. 更新服务端实体数据
            UltramanEnergyData data = UltramanEnergyData.getData(sender);
            // The state is stored before the broadcast, so if this step throws, no sync is sent
            // and the catch drops the request without logging.
            data.setBladeActive(msg.active());

            // 2. 广播给所有追踪该实体的客户端（含自己）
            MebiusBladeStateSyncMessage reply = new MebiusBladeStateSyncMessage(
                    sender.getId(), msg.active()
            );
            PacketDistributor.sendToPlayersTrackingEntity(sender, reply);
            // Tracking players exclude the sender itself, so this send is what reaches the
            // sender's own client.
            PacketDistributor.sendToPlayer(sender, reply);
        } catch (Throwable ignored) {
        }
    }
}
