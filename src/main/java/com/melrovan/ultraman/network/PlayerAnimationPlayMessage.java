/*
 * Client-to-server request asking that the sender's animation be shown to other players. It
 * carries an animation id, a one-shot flag and a fade-in tick count. The server never plays
 * anything itself. handleServer rewraps the three fields, together with the sender's entity id,
 * into a PlayerAnimationPlaySyncMessage and sends it to the players tracking the sender, whose
 * clients apply it.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 角色动画播放请求消息 Client → Server（player_animation_play） 载荷： - animation: ResourceLocation - isOneShot: boolean
 * （true=一次性，false=循环） - fadeInTicks: int（淡入tick） 行为： 服务器校验发送
 * 者，然后同步到周边玩家（仅客户端处理）。服务器本身不播放动画。
 */
public record PlayerAnimationPlayMessage(ResourceLocation animation, boolean isOneShot,
                                         int fadeInTicks) implements CustomPacketPayload {
    public static final Type<PlayerAnimationPlayMessage> ID =
            new Type<>(UltramanMod.prefix("player_animation_play"));

    /**
     * Wire order is animation id, then boolean, then VarInt fade; decode must read the fields in
     * exactly the order encode writes them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerAnimationPlayMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public PlayerAnimationPlayMessage decode(RegistryFriendlyByteBuf buf) {
                    ResourceLocation anim = buf.readResourceLocation();
                    boolean oneShot = buf.readBoolean();
                    int fade = buf.readVarInt();
                    return new PlayerAnimationPlayMessage(anim, oneShot, fade);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PlayerAnimationPlayMessage value) {
                    buf.writeResourceLocation(value.animation);
                    buf.writeBoolean(value.isOneShot);
                    buf.writeVarInt(value.fadeInTicks);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(PlayerAnimationPlayMessage msg, ServerPlayer sender) {
        // A null sender or a client-side level ends handling, so only a server-side player can
        // cause a broadcast.
        if (sender == null || sender.level().isClientSide()) return;

        // Broadcast to players tracking the sender, they will apply locally
        PlayerAnimationPlaySyncMessage broadcast =
                new PlayerAnimationPlaySyncMessage(sender.getId(), msg.animation, msg.isOneShot,
                        msg.fadeInTicks);
        // Only players tracking the sender receive this, so the sender's own client gets no copy
        // of the broadcast.
        PacketDistributor.sendToPlayersTrackingEntity(sender, broadcast);
    }
}
