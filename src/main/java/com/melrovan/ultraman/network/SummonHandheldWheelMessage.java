/*
 * Client-to-server payload with no fields asking the server to summon the handheld wheel for the
 * sender. handleServer requires a transformed player whose type contains "ace" and who has at
 * least 25 energy. It then spends the energy, plays the cry sound, and sends
 * SyncHandheldWheelMessage with true to trackers and the sender. Last, it plays the summon sound
 * at the player, with volume 3 at full scale or 1 otherwise and pitch 1.2.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 召唤手持战斧网络消息
 *
 * 由客户端发送到服务器，请求召唤手持战斧。
 */
public record SummonHandheldWheelMessage() implements CustomPacketPayload {

    public static final Type<SummonHandheldWheelMessage> ID =
        new Type<>(UltramanMod.prefix("summon_handheld_wheel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SummonHandheldWheelMessage> CODEC =
        StreamCodec.unit(new SummonHandheldWheelMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端处理：根据玩家变身状态和能量消耗召唤手持战斧
     */
    public static void handleServer(SummonHandheldWheelMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();

        // 只有 Ace 允许使用手持战斧
        if (ultramanType == null || !ultramanType.contains("ace")) {
            return;
        }

        // 能量消耗
        final float ENERGY_COST = 25.0f;
        // Energy is checked before anything is spent: a player with 20 gets no sound or sync,
        // while one with 30 is left with 5.
        if (data.getCurrentEnergy() < ENERGY_COST) {
            return;
        }

        // 消耗能量
        data.consumeEnergy(ENERGY_COST);

        // 播放 cry 音效
        ModSounds.playCrySound(player, ultramanType);

        // 发送同步消息到所有跟踪该玩家的客户端
        SyncHandheldWheelMessage syncMsg = new SyncHandheldWheelMessage(player.getId(), true);
        // Tracking players and the sender all receive the active flag before the summon sound is
        // played.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMsg);

        // 播放召唤音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.ULTRA_SLASH_ON.get(),
            SoundSource.PLAYERS,
            data.isFullScale() ? 3.0f : 1.0f,
            1.2f);
    }
}
