/*
 * Sends a signed change to the telekinetic grab range to the server. The server applies it only
 * while telekinesis is active, then reports the resulting maximum range to the player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * 意念抓取范围调整消息
 * 用于调整抓取射程时同步到服务端
 */
public record TelekineticRangeMessage(int delta) implements CustomPacketPayload {

    public static final Type<TelekineticRangeMessage> ID =
        new Type<>(UltramanMod.prefix("telekinetic_range"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TelekineticRangeMessage> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TelekineticRangeMessage::delta,
            TelekineticRangeMessage::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理
     */
    public static void handleServer(TelekineticRangeMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isTelekineticActive()) {
            return;
        }

        // 调整抓取范围
        data.adjustTelekineticRange(msg.delta);

        // 发送消息给客户端显示新的范围
        int newRange = data.getTelekineticMaxRange();
        // The range is read back after the change, so the player sees the stored value; it appears
        // in the action bar because the overlay flag is true.
        player.displayClientMessage(Component.translatable("message.ultraman_mod.telekinetic.range", newRange), true);
    }
}
