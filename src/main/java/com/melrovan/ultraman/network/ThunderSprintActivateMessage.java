/*
 * Carries an empty client-to-server signal that starts Thunder Sprint. The handler hands the
 * sender to ThunderSprintHandler.activateThunderSprint on the main thread, and all the checks are
 * left to that handler.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.common.handlers.ThunderSprintHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 雷鸣疾走激活消息（从客户端发送到服务端）
 */
public record ThunderSprintActivateMessage() implements CustomPacketPayload {

    public static final Type<ThunderSprintActivateMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "thunder_sprint_activate")
    );

    /**
     * The encoder writes nothing, and the decoder builds a fresh empty record for each packet.
     */
    public static final StreamCodec<FriendlyByteBuf, ThunderSprintActivateMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new ThunderSprintActivateMessage()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ThunderSprintActivateMessage message, IPayloadContext context) {
        // enqueueWork defers the call to the main game thread, off the network thread, before the
        // player or world is touched.
        context.enqueueWork(() -> {
            Player player = context.player();
            // The isClientSide test makes sure activation runs only on the logical server, and a
            // missing player is ignored.
            if (player != null && !player.level().isClientSide()) {
                ThunderSprintHandler.activateThunderSprint(player);
            }
        });
    }
}
