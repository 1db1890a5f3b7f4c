/*
 * Empty client-to-server request that flips a transformed player's type between "ultraman_agul_v2"
 * and "ultraman_agul_sv". The server handler returns early unless the player is transformed, the
 * current type is exactly one of those two forms, and, when moving to the sv form, that form is
 * unlocked. It then writes the new type, tries to save it to file, reapplies server attributes,
 * broadcasts the transform state and logs the change, in that order.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Agul形态切换请求 (Client -> Server)
 *
 * 服务端切换Agul形态后广播给所有客户端
 */
public record AgulFormChangeMessage() implements CustomPacketPayload {
    public static final Type<AgulFormChangeMessage> ID =
        new Type<>(UltramanMod.prefix("agul_form_change"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AgulFormChangeMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public AgulFormChangeMessage decode(RegistryFriendlyByteBuf buf) {
                // The payload has no fields, so encode writes nothing and decode reads nothing.
                return new AgulFormChangeMessage();
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, AgulFormChangeMessage value) {
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：切换形态并通知所有客户端
     */
    public static void handleServer(AgulFormChangeMessage msg, ServerPlayer player) {
        if (player == null) return;

        var data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        String currentType = data.getUltramanType();
        // The contains check only pre-filters; any other agul type still falls through to the
        // final else and is ignored.
        if (currentType == null || !currentType.contains("agul")) {
            return;
        }

        // 切换形态
        String newUltramanType;
        if (currentType.equals("ultraman_agul_v2")) {
            newUltramanType = "ultraman_agul_sv";
            // Only the v2 to sv direction needs an unlock; switching from sv back to v2 is always
            // allowed.
            if (!data.hasUnlockedForm("ultraman_agul_sv")) {
                return;
            }
        } else if (currentType.equals("ultraman_agul_sv")) {
            newUltramanType = "ultraman_agul_v2";
        } else {
            return;
        }

        // 更新服务端数据
        data.setUltramanType(newUltramanType);

        // 保存到文件
        try {
            // A failed save is ignored, so the new type still takes effect in memory and is
            // broadcast even if the file write failed.
            data.saveToFile(player);
        } catch (Throwable e) {
            // 忽略保存错误
        }

        // 更新服务端属性
        UltramanTransformHandler.applyServerAttributes(player);

        // 广播给所有客户端
        UltramanTransformHandler.broadcastTransformState(player, true);

        UltramanMod.LOGGER.info("Player {} changed Agul form: {} -> {}",
            player.getName().getString(), currentType, newUltramanType);
    }
}
