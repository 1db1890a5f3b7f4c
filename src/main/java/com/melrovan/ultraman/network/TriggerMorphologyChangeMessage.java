/*
 * Handles a client request to switch a transformed Trigger player's form. The server requires the
 * sender to be transformed with a type containing "trigger". It accepts only the ids "multi",
 * "sky" and "strong" and ignores a request for the form already held. On a change it stores
 * "ultraman_trigger_<id>", saves the data, updates the Circle Arms animations, reapplies
 * attributes and broadcasts the transform state, in that order, then logs the change.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.item.CircleArmsItem;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * 扎康变形切换消息 (Client -> Server)
 * 
 * 用于通知服务端切换扎康的形态（多元形态、天空形态、格斗形态）。
 */
public record TriggerMorphologyChangeMessage(String morphologyId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TriggerMorphologyChangeMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("trigger_morphology_change"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TriggerMorphologyChangeMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public TriggerMorphologyChangeMessage decode(RegistryFriendlyByteBuf buf) {
                    String morphologyId = buf.readUtf();
                    return new TriggerMorphologyChangeMessage(morphologyId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TriggerMorphologyChangeMessage value) {
                    // The id is sent as a plain UTF string with no client-side check; validation
                    // happens in handleServer.
                    buf.writeUtf(value.morphologyId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(final TriggerMorphologyChangeMessage msg, final ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String currentType = data.getUltramanType();
        if (currentType == null || !currentType.contains("trigger")) return;

        // 验证形态ID
        String newMorphology = msg.morphologyId();
        if (!isValidMorphology(newMorphology)) return;

        // 检查是否已经是当前形态
        if (currentType.endsWith("_" + newMorphology)) {
            return; // 已经是该形态
        }

        // 更新扎康类型
        String newUltramanType = "ultraman_trigger_" + newMorphology;
        data.setUltramanType(newUltramanType);
        // A failed save is discarded. The in-memory type is already changed and the animation,
        // attribute and broadcast steps still run.
        try { data.saveToFile(player); } catch (Throwable ignored) {}

        // 更新所有格斗器的动画
        CircleArmsItem.updateAllCircleArmsAnimation(player, newUltramanType);

        // 更新属性
        UltramanTransformHandler.applyServerAttributes(player);

        // 广播变身状态（包含新形态）
        UltramanTransformHandler.broadcastTransformState(player, true);

        // Logs both the previous and the new type string.
        UltramanMod.LOGGER.info("Player {} changed Trigger form: {} -> {}",
                player.getName().getString(), currentType, newUltramanType);
    }

    /**
     * Exact, case-sensitive match: null or any other string, such as "Sky", is rejected.
     */
    private static boolean isValidMorphology(String morphologyId) {
        return morphologyId != null && (
                morphologyId.equals("multi") ||
                morphologyId.equals("sky") ||
                morphologyId.equals("strong")
        );
    }
}
