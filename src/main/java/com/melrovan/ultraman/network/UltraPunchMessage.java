/*
 * Start and stop signal for the Ultra Punch, carried as one boolean from the client. Both branches
 * run only for a transformed player who passes the same Taro or copied-skill check as the damage
 * message. Starting costs 5 energy, opens the damage window in
 * UltraPunchDamageMessage.NEXT_HIT_TICK at the current tick, reports skill use and broadcasts the
 * start animation. Stopping closes the window and broadcasts the stop animation, so damage
 * requests count only between a successful start and the next stop.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>超威光线拳动画状态消息 (C2S) / Ultra Punch animation state (Client → Server)</b>
 * <p>
 * 客户端在开始/停止播放超威光线拳动画时发送此包。
 * 服务器端接收后执行对应操作并同步给所有追踪该玩家的客户端。
 * </p>
 */
public record UltraPunchMessage(boolean starting) implements CustomPacketPayload {

    public static final Type<UltraPunchMessage> ID = new Type<>(UltramanMod.prefix("ultra_punch"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraPunchMessage> CODEC = new StreamCodec<>() {
        @Override
        public UltraPunchMessage decode(RegistryFriendlyByteBuf buf) {
            return new UltraPunchMessage(buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, UltraPunchMessage value) {
            // One boolean is the whole wire format, and decode reads it back in the same position.
            buf.writeBoolean(value.starting);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * <p>服务器端处理超威光线拳动画状态。</p>
     * <p>如果是开始播放，则消耗能量并记录技能使用。</p>
     */
    public static void handleServer(UltraPunchMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 验证玩家是否装备了超威光线拳（直接或通过梦比优斯技能复制）
        String ultramanType = data.getUltramanType();
        if (ultramanType == null || (!ultramanType.contains("taro") && !SkillCopyManager.isMebiusWithCopiedSkill(player))) {
            return;
        }

        if (msg.starting) {
            // 开始播放：消耗能量
            final float ENERGY_COST = 5.0f;
            // With too little energy nothing is stored or sent, so the damage window stays closed
            // and no client plays the start animation.
            if (data.getCurrentEnergy() < ENERGY_COST) {
                return;
            }

            data.consumeEnergy(ENERGY_COST);
            // Seeding with the current tick makes the first damage request due at once.
            UltraPunchDamageMessage.NEXT_HIT_TICK.put(player.getUUID(), player.level().getGameTime());
            // 记录技能复制触发
            SkillCopyManager.notifySkillUsed(player);

            // 发送开始动画同步消息给所有追踪该玩家的客户端
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new UltraPunchAnimationSyncMessage(player.getId(), true));
            UltramanMod.LOGGER.trace("Ultra Punch started by player {}", player.getName().getString());
        } else {
            // Removing a key that was never stored does nothing, so a stop without a matching
            // start is harmless to the map.
            UltraPunchDamageMessage.NEXT_HIT_TICK.remove(player.getUUID());
            // 停止播放：发送停止动画同步
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new UltraPunchAnimationSyncMessage(player.getId(), false));
            UltramanMod.LOGGER.trace("Ultra Punch stopped by player {}", player.getName().getString());
        }
    }
}
