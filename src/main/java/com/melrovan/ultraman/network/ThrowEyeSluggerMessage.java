/*
 * Forwards an Eye Slugger throw request, with the hand used, to the server. The server picks the
 * Max or the regular throw routine from the player's Ultraman type. All throwing logic lives in
 * the item classes; this message only decodes the hand and routes the request.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.item.EyeSluggerItem;
import com.melrovan.ultraman.item.MaxEyeSluggerItem;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * 发射飞眼光弹消息
 * 客户端发送到服务端，在服务端执行发射逻辑
 */
public record ThrowEyeSluggerMessage(InteractionHand hand) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ThrowEyeSluggerMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("throw_eye_slugger"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowEyeSluggerMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public ThrowEyeSluggerMessage decode(RegistryFriendlyByteBuf buf) {
                // The hand is sent as its enum ordinal, so both sides must share the same
                // InteractionHand constant order.
                InteractionHand hand = buf.readEnum(InteractionHand.class);
                return new ThrowEyeSluggerMessage(hand);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ThrowEyeSluggerMessage value) {
                buf.writeEnum(value.hand);
            }
        };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理发射飞眼光弹
     */
    public static void handleServer(ThrowEyeSluggerMessage msg, ServerPlayer sender) {
        // Returns early for a missing sender or a client-side level, so the throw runs only on the
        // server.
        if (sender == null || sender.level().isClientSide()) return;

        UltramanEnergyData data = UltramanEnergyData.getData(sender);
        String ultramanType = data.getUltramanType();
        
        // 检查是否是麦克斯奥特曼
        if (ultramanType != null && ultramanType.contains("ultraman_max")) {
            // 麦克斯的飞眼光弹逻辑
            MaxEyeSluggerItem.throwMaxEyeSluggerOnServer(sender.level(), sender, msg.hand());
        } else {
            // 普通的飞眼光弹逻辑
            EyeSluggerItem.throwEyeSluggerOnServer(sender.level(), sender, msg.hand());
        }
    }
}
