/*
 * Carries one entity id from server to client so the client can start the armor renderer's
 * transform scale-and-glow effect for that entity. The codec writes the id as a VarInt and reads
 * it back the same way. handleClient does nothing when no level is loaded or when the id belongs
 * to the local player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 服务端通知客户端触发指定玩家的 GeoArmor 渲染层变身辉光/放缩动画。
 */
public record TransformScaleGlowSyncMessage(int entityId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransformScaleGlowSyncMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("transform_scale_glow_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TransformScaleGlowSyncMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public TransformScaleGlowSyncMessage decode(RegistryFriendlyByteBuf buf) {
                int id = buf.readVarInt();
                return new TransformScaleGlowSyncMessage(id);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, TransformScaleGlowSyncMessage value) {
                buf.writeVarInt(value.entityId);
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final TransformScaleGlowSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The local player's own id is skipped, so on this client the effect is only started for
        // other entities.
        if (mc.player != null && mc.player.getId() == msg.entityId()) return;
        try {
            // Any Throwable from the renderer call is caught and discarded, so the handler returns
            // normally either way.
            UltramanTrueArmorRenderer.triggerTransformScaleGlow(msg.entityId());
        } catch (Throwable ignored) {}
    }
}
