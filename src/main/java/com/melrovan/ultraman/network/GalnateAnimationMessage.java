/*
 * Receives an empty request from a client and answers it with a GalnateAnimationSyncMessage
 * carrying the sender's entity id. The reply goes to every client tracking the sender and to the
 * sender itself. The payload has no fields, so its unit codec writes nothing and always decodes to
 * the same instance.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 轨道轰击机攻击动画包。
 *
 * 数据流程：
 * 客户端 → 服务端 → 全部可追踪客户端
 */
public record GalnateAnimationMessage() implements CustomPacketPayload {

    public static final Type<GalnateAnimationMessage> ID =
            new Type<>(UltramanMod.prefix("galnate_animation"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GalnateAnimationMessage> CODEC =
            StreamCodec.unit(new GalnateAnimationMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：验证合法性后广播给追踪该玩家的所有客户端。
     */
    public static void handleServer(GalnateAnimationMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) return;

        // A single message is built and sent twice, because tracking-entity delivery leaves out
        // the entity itself.
        GalnateAnimationSyncMessage broadcast = new GalnateAnimationSyncMessage(sender.getId());
        // 广播给追踪此实体（不包括自己）的所有客户端
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
        // 也发给自己
        PacketDistributor.sendToPlayer(sender, broadcast);
    }
}
