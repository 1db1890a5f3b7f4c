/*
 * Client request to unlock a form by id, paid for in experience inside
 * UltramanEnergyData.unlockFormWithXP. On success the server sends the unlocked-forms set back to
 * the requester only. For the Agul V2 form it also moves a player whose type is exactly Agul V1 up
 * to V2, saves, and broadcasts a transform-state sync so clients switch model.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>解锁变身形态消息 (C2S) / Unlock transformation form request (Client → Server)</b>
 */
public record UnlockFormMessage(String formId) implements CustomPacketPayload {

    public static final Type<UnlockFormMessage> ID = new Type<>(UltramanMod.prefix("unlock_form"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockFormMessage> CODEC = new StreamCodec<>() {
        @Override
        public UnlockFormMessage decode(RegistryFriendlyByteBuf buf) {
            // The id is read with readUtf's default length limit and passed to unlockFormWithXP
            // unchanged.
            String formId = buf.readUtf();
            return new UnlockFormMessage(formId);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, UnlockFormMessage value) {
            buf.writeUtf(value.formId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * <p>服务器端处理解锁形态请求。</p>
     * <p>消耗玩家经验值，成功解锁后同步状态。</p>
     */
    public static void handleServer(UnlockFormMessage msg, ServerPlayer player) {
        if (player == null) return;
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // 确保数据已从文件加载
        data.ensureLoaded(player);
        // Called after ensureLoaded so the XP check and the unlock act on loaded data.
        boolean unlocked = data.unlockFormWithXP(player, msg.formId);
        if (unlocked) {
            UltramanMod.LOGGER.info("Server unlocked form {} for player {}", msg.formId, player.getName().getString());

            // Agul V2 解锁后，将玩家的 ultramanType 从 V1 升级为 V2
            if ("ultraman_agul_v2".equals(msg.formId)) {
                String currentType = data.getUltramanType();
                if (currentType != null && currentType.equals("ultraman_agul_v1")) {
                    data.setUltramanType("ultraman_agul_v2");
                    data.saveToFile(player);
                    // 通知客户端升级 Agul 模型（V1 -> V2）
                    TransformStateSyncMessage transformSyncMsg = new TransformStateSyncMessage(
                            player.getId(), data.isTransformed(),
                            data.isFullScale(), "ultraman_agul_v2", player.isFallFlying());
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, transformSyncMsg);
                }
            }

            // The full unlocked set plus permanent extra forms is sent, so the client replaces its
            // list rather than adding one entry.
            UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                    player.getId(),
                    data.getUnlockedForms(),
                    data.getPermanentExtraForms()
            );
            // Unlike the SV handlers, this sync goes only to the requester, not to tracking
            // players.
            PacketDistributor.sendToPlayer(player, syncMessage);
        } else {
            // Failure sends nothing to the player; only the server log records it.
            UltramanMod.LOGGER.warn("Server failed to unlock form {} for player {} (insufficient XP or already unlocked)", msg.formId, player.getName().getString());
        }
    }
}
