/*
 * Handles the server side of a beam wind-up key press, which carries no data. After confirming the
 * player is transformed, it refuses taro slot 5 outside Super Taro mode with an action-bar notice.
 * Otherwise it sends the player's selected ability and a BeamWindupSyncMessage to trackers and the
 * player. No energy is checked or spent here.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * C->S: 玩家按下光线技能按键开始蓄力查看
 * 简单版本：客户端按键即同步，服务端广播对应动画到所有客户端
 */
public record BeamWindupMessage() implements CustomPacketPayload {

    public static final Type<BeamWindupMessage> ID =
            new Type<>(UltramanMod.prefix("beam_windup"));

    /**
     * The payload has no fields, so the unit codec writes nothing and decodes to this one shared
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeamWindupMessage> CODEC =
            StreamCodec.unit(new BeamWindupMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * A null player, missing data or an untransformed player drops the press silently.
     */
    public static void handleServer(BeamWindupMessage msg, ServerPlayer player) {
        if (player == null)
            return;

        // 验证变身状态
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (data == null || !data.isTransformed())
            return;

        String ultramanType = data.getUltramanType();
        int selectedAbility = AbilitySelectionMessage.getServerPlayerAbility(player.getId());

        // taro super
        if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 5) {
            // Same prerequisite as the taro slot 5 check in BeamStateMessage. Returning here sends
            // neither the ability sync nor the wind-up broadcast.
            if (!data.isSuperTaroMode()) {
                player.displayClientMessage(Component.translatable("message.ultraman_mod.super_taro.need_brothers"), true);
                return;
            }
        }

        // 广播技能选择状态
        AbilitySelectionSyncMessage abilitySync =
                new AbilitySelectionSyncMessage(player.getId(), selectedAbility);
        PacketDistributor.sendToPlayersTrackingEntity(player, abilitySync);
        PacketDistributor.sendToPlayer(player, abilitySync);

        // 广播蓄力查看到所有客户端
        // 所有玩家都收到这个同步消息，不受技能选择影响
        BeamWindupSyncMessage syncMessage = new BeamWindupSyncMessage(player.getId());

        // 同步给所有跟踪该实体的玩家
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        // 也发送给自己
        PacketDistributor.sendToPlayer(player, syncMessage);
    }

}
