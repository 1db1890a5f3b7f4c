/*
 * A client-to-server request with no fields that asks for the glitter colour-timer animation to be
 * shown for the sending player. handleServer turns it into a
 * FlashColortimerGlitterAnimationSyncMessage carrying the sender's entity id. It sends that to
 * every client tracking the sender and to the sender itself.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 闪耀形态色彩计时器闪烁动画消息
 * 用于客户端向服务器请求播放闪耀形态的色彩计时器闪烁动画
 */
public record FlashColortimerGlitterAnimationMessage() implements CustomPacketPayload {

    public static final Type<FlashColortimerGlitterAnimationMessage> ID = new Type<>(
            UltramanMod.prefix("flash_colortimer_glitter_animation"));

    /**
     * The payload carries no data, so the unit codec writes nothing and decodes to the single
     * instance given here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlashColortimerGlitterAnimationMessage> CODEC =
            StreamCodec.unit(new FlashColortimerGlitterAnimationMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端处理：广播给追踪该玩家的客户端及发送者自己，播放闪耀形态色彩计时器闪烁动画。
     */
    public static void handleServer(FlashColortimerGlitterAnimationMessage msg, ServerPlayer sender) {
        // A null sender or a client-side level ends handling without broadcasting anything.
        if (sender == null || sender.level().isClientSide()) {
            return;
        }

        FlashColortimerGlitterAnimationSyncMessage broadcast =
                new FlashColortimerGlitterAnimationSyncMessage(sender.getId());
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);

        // 也发送一次给自己
        PacketDistributor.sendToPlayer(sender, broadcast);

    }
}
