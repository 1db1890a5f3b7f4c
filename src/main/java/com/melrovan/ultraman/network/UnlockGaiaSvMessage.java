/*
 * Server check and payment for unlocking the Gaia SV form. The gates run in order: a Gaia type, V2
 * unlocked, V2 abilities unlocked, SV not yet unlocked, and at least 40 levels. A missing V2,
 * missing abilities or too few levels each send a translated message, while a wrong type or an
 * owned SV returns without one. After every gate passes, the handler charges the levels, records
 * and saves the form, syncs the unlocked forms to trackers and the player, and confirms with a
 * message and sound.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>解锁 Gaia SV 消息 (C2S) / Unlock Gaia SV message (Client → Server)</b>
 * <p>解锁条件：</p>
 * <ul>
 *   <li>已解锁 Ultraman Gaia V2</li>
 *   <li>已解锁 V2 能力</li>
 *   <li>玩家经验等级 ≥ 40</li>
 * </ul>
 * <p>消耗 40 XP 等级以解锁。</p>
 */
public record UnlockGaiaSvMessage() implements CustomPacketPayload {

    /** Gaia SV 解锁所需的 XP 等级 */
    public static final int SV_UNLOCK_COST = 40;

    public static final Type<UnlockGaiaSvMessage> ID = new Type<>(UltramanMod.prefix("unlock_gaia_sv"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockGaiaSvMessage> CODEC = new StreamCodec<>() {
        @Override
        public UnlockGaiaSvMessage decode(RegistryFriendlyByteBuf buf) {
            // The payload is empty: decode returns a new record and encode writes no bytes.
            return new UnlockGaiaSvMessage();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, UnlockGaiaSvMessage value) {
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端处理解锁 Gaia SV 请求。
     */
    public static void handleServer(UnlockGaiaSvMessage msg, ServerPlayer player) {
        if (player == null) return;
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 当前必须是 Gaia 家族
        String currentType = data.getUltramanType();
        // Any type containing "gaia" passes, for example "ultraman_gaia_v2".
        if (currentType == null || !currentType.contains("gaia")) return;

        // 检查是否已解锁 V2
        if (!data.hasUnlockedForm("ultraman_gaia_v2")) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.gaia_sv.need_v2"));
            return;
        }

        // 检查是否已解锁 V2 能力
        if (!data.areV2AbilitiesUnlocked()) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.gaia_sv.need_v2_abilities"));
            return;
        }

        // 检查是否已解锁 SV
        if (data.hasUnlockedForm("ultraman_gaia_sv")) return;

        // 检查经验等级
        if (player.experienceLevel < SV_UNLOCK_COST) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.gaia_sv.need_xp"));
            return;
        }

        // 扣除 XP 等级、解锁 SV
        player.giveExperienceLevels(-SV_UNLOCK_COST);
        data.unlockForm("ultraman_gaia_sv");
        // Saved immediately, before the sync and announcement below.
        data.saveToFile(player);

        // 同步到客户端
        UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                player.getId(), data.getUnlockedForms(), data.getPermanentExtraForms());
        // The player is not among their own trackers, so the next line sends the same message
        // directly to them.
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);

        player.sendSystemMessage(Component.translatable("message.ultraman_mod.gaia_sv.success"));
        // Passing null as the player excludes no one, so every nearby client hears the sound.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
        UltramanMod.LOGGER.info("Player {} unlocked Gaia SV form", player.getGameProfile().getName());
    }
}
