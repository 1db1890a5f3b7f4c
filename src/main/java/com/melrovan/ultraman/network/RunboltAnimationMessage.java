/*
 * Empty client-to-server payload that carries no fields. When it arrives, the server turns it into
 * a RunboltAnimationSyncMessage holding the sender's entity id and sends that to the players
 * tracking the sender and to the sender.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 光束手附加动画的"按键同步"包。
 *
 * <p>客户端按下按键后发给服务器，服务器收到后构造
 * {@link RunboltAnimationSyncMessage} 广播给追踪该玩家的其他玩家以及发送者本人。</p>
 */
public record RunboltAnimationMessage() implements CustomPacketPayload {
    public static final Type<RunboltAnimationMessage> ID = new Type<>(UltramanMod.prefix("runbolt_animation"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to this one shared instance, which works
     * because the record has no state to carry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RunboltAnimationMessage> CODEC =
            StreamCodec.unit(new RunboltAnimationMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端接收处理：构造 {@link RunboltAnimationSyncMessage} 同步给视野内的其他玩家和自己。
     *
     * <p>{@code sendToPlayersTrackingEntity} 不包含发送者本人，因此再用 {@code sendToPlayer}
     * 单独发给发送者。</p>
     */
    public static void handleServer(RunboltAnimationMessage msg, ServerPlayer sender) {
        // A null sender or a client-side level returns before anything is built or sent.
        if (sender == null || sender.level().isClientSide()) return;

        RunboltAnimationSyncMessage broadcast = new RunboltAnimationSyncMessage(sender.getId());
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
