/*
 * A client asks the server to start an instant strike against a target entity id. The server
 * handler passes the sender and the raw id to InstantStrikeHandler, which resolves and acts on the
 * target. The id travels as a fixed four-byte int.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.InstantStrikeHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * 瞬间突刺网络包
 * 
 * <p>客户端 -> 服务端，请求开始瞬间突刺技能。</p>
 */
public record InstantStrikeMessage(
        int targetEntityId
) implements CustomPacketPayload {

    public static final Type<InstantStrikeMessage> ID = new Type<>(UltramanMod.prefix("instant_strike"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InstantStrikeMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public InstantStrikeMessage decode(RegistryFriendlyByteBuf buf) {
                    // readInt must pair with writeInt in encode; changing only one side to a
                    // var-int would misread the id.
                    return new InstantStrikeMessage(buf.readInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, InstantStrikeMessage value) {
                    buf.writeInt(value.targetEntityId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端：处理瞬间突刺请求
     */
    public static void handleServer(InstantStrikeMessage msg, ServerPlayer player) {
        // Without a sending player there is no one to perform the strike.
        if (player == null) return;
        
        // The id is not checked here; whether it names a valid target is decided inside the
        // handler.
        InstantStrikeHandler.startInstantStrike(player, msg.targetEntityId);
    }
}
