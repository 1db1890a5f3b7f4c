/*
 * Client-bound message naming an entity id and an ultraman type string, used to start the
 * detransform glow in UltramanTrueArmorRenderer. The codec writes the id as a VarInt and the type
 * as a UTF string, and reads them back in the same order. The handler waits for a client level and
 * swallows any throwable from the renderer, so a failed glow does not escape the handler.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 解变身发光效果消息
 * 客户端收到后立即渲染发光
 */
public record DetransformGlowMessage(int entityId, String ultramanType)
        implements CustomPacketPayload {

    public static final Type<DetransformGlowMessage> ID =
            new Type<>(UltramanMod.prefix("detransform_glow"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DetransformGlowMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, DetransformGlowMessage>() {
                @Override
                public DetransformGlowMessage decode(RegistryFriendlyByteBuf buf) {
                    int id = buf.readVarInt();
                    String type = buf.readUtf();
                    return new DetransformGlowMessage(id, type);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DetransformGlowMessage msg) {
                    buf.writeVarInt(msg.entityId);
                    buf.writeUtf(msg.ultramanType);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final DetransformGlowMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // The entity is not looked up here. The raw id and type go straight to the renderer.
        try {
            // 触发客户端发光效果
            UltramanTrueArmorRenderer.triggerDetransformGlow(msg.entityId(), msg.ultramanType());
        } catch (Throwable t) {
        }
    }
}
