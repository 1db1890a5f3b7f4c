/*
 * Starts and stops the Leo combo punch on the server after the same transform and type checks as
 * the damage message. A start costs 5 energy, opens the damage window by storing the current tick
 * in LeoComboPunchDamageMessage.NEXT_HIT_TICK, reports the skill use, and tells this player and
 * all trackers to play the animation. A stop removes the entry and tells the same audience to
 * stop.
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
 * Leo连续拳开始/结束包
 * 客户端 -> 服务端：请求开始或停止连续拳动画
 */
public record LeoComboPunchMessage(boolean starting) implements CustomPacketPayload {
    public static final Type<LeoComboPunchMessage> ID =
            new Type<>(UltramanMod.prefix("leo_combo_punch"));

    /**
     * The wire format is a single boolean, true for start and false for stop.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeoComboPunchMessage> CODEC = new StreamCodec<>() {
        @Override
        public LeoComboPunchMessage decode(RegistryFriendlyByteBuf buf) {
            return new LeoComboPunchMessage(buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, LeoComboPunchMessage msg) {
            buf.writeBoolean(msg.starting);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：检查玩家状态并同步动画给所有追踪的客户端
     */
    public static void handleServer(final LeoComboPunchMessage msg, final ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 检查变身类型（Leo 或 Mebius复刻）
        String ultramanType = data.getUltramanType();
        if (ultramanType == null) {
            return;
        }
        if (!ultramanType.contains("ultraman_leo") 
                && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        if (msg.starting) {
            // 开始连续拳：消耗能量
            float ENERGY_COST = 5.0f;
            // With less than 5 energy the start is dropped silently: no energy is spent, no entry
            // is written and no animation is sent, so later damage requests are refused.
            if (data.getCurrentEnergy() < ENERGY_COST) return;
            data.consumeEnergy(ENERGY_COST);
            // Storing the current tick lets the first damage request through at once.
            LeoComboPunchDamageMessage.NEXT_HIT_TICK.put(player.getUUID(), player.level().getGameTime());
            
            // 通知技能使用（用于技能复刻系统）
            SkillCopyManager.notifySkillUsed(player);

            // 发送动画同步给所有追踪该玩家的客户端
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player,
                    new LeoComboPunchAnimationSyncMessage(player.getId(), true)
            );

            UltramanMod.LOGGER.trace("Leo Combo Punch started by player {}", player.getName().getString());
        } else {
            // A stop costs nothing; removing an absent key does nothing, and damage requests are
            // refused from this point on.
            LeoComboPunchDamageMessage.NEXT_HIT_TICK.remove(player.getUUID());
            // 结束连续拳：通知动画停止
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player,
                    new LeoComboPunchAnimationSyncMessage(player.getId(), false)
            );

            UltramanMod.LOGGER.trace("Leo Combo Punch stopped by player {}", player.getName().getString());
        }
    }
}
