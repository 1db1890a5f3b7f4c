/*
 * Client-to-server payload carrying one strong-punch phase, which the server checks and turns into
 * energy use, damage permission and animation broadcasts. The sender must be transformed and must
 * either have a type containing "dyna" and "strong" or be a Mebius with a copied skill. START
 * spends 10 energy, opens the one-punch window in StrongPunchDamageMessage and broadcasts START.
 * CHARGING and ATTACK only broadcast, and CANCEL or END close the window and broadcast STOP.
 * Broadcasts reach players tracking the sender and the sender itself.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 强力飞拳状态切换消息
 * 客户端发送：START / CHARGING(移动中) / ATTACK(攻击命中/打空) / CANCEL(自动取消) / END
 * 服务端处理：广播给所有可见玩家播放对应动画
 *
 * 奥特曼：检查强力飞拳变身或复刻技能
 */
public record StrongPunchMessage(
    State state
) implements CustomPacketPayload {

    public enum State {
        START,      // 准备阶段 - 播放 strong_punch.start
        CHARGING,   // 冲刺移动 - 播放 strong_punch.charge_up
        ATTACK,     // 攻击命中/打空 - 播放 strong_punch.on
        CANCEL,     // 自动取消
        END         // 正常结束
    }

    public static final Type<StrongPunchMessage> ID = new Type<>(UltramanMod.prefix("strong_punch"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StrongPunchMessage> CODEC = new StreamCodec<>() {
        @Override
        public StrongPunchMessage decode(RegistryFriendlyByteBuf buf) {
            // State travels by ordinal; both ends need the same constant order, and an unknown
            // ordinal throws during decode.
            State state = State.values()[buf.readVarInt()];
            return new StrongPunchMessage(state);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StrongPunchMessage msg) {
            buf.writeVarInt(msg.state.ordinal());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理
     */
    public static void handleServer(StrongPunchMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        if (ultramanType == null) return;

        // 检查条件：
        // 1. 强力飞拳奥特曼（dyna_strong）
        // 2. 奥特莫斯复刻强力飞拳（奥特莫斯+有copied_skill）
        boolean isStrongDyna = ultramanType.contains("dyna") && ultramanType.contains("strong");
        boolean isCopiedMebius = SkillCopyManager.isMebiusWithCopiedSkill(player);

        if (!isStrongDyna && !isCopiedMebius) {
            return;
        }

        switch (msg.state) {
            case START -> {
                // 准备阶段消耗能量并广播开始动画
                final float ENERGY_COST = 10.0f;
                // With 10 or more energy the cost is paid, e.g. 12 leaves 2. At 9.5 nothing
                // happens: no damage window, no skill-used notice and no animation.
                if (data.getCurrentEnergy() >= ENERGY_COST) {
                    data.consumeEnergy(ENERGY_COST);  // 开始蓄力时扣除10点能量
                    StrongPunchDamageMessage.setPunchStarted(player.getUUID(), true);  // 这一拳的伤害由此生效
                    SkillCopyManager.notifySkillUsed(player);  // 复刻：标记技能已使用
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                        player, new StrongPunchAnimationSyncMessage(player.getId(),
                            StrongPunchAnimationSyncMessage.AnimState.START));
                }
                // 能量不足时不广播动画
            }
            // CHARGING and ATTACK neither check energy nor touch the damage window, so they still
            // broadcast after a refused START.
            case CHARGING -> {
                // 冲刺移动中
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player, new StrongPunchAnimationSyncMessage(player.getId(),
                        StrongPunchAnimationSyncMessage.AnimState.CHARGING));
            }
            case ATTACK -> {
                // 攻击阶段：广播攻击动画 + 播放 cry 音效
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player, new StrongPunchAnimationSyncMessage(player.getId(),
                        StrongPunchAnimationSyncMessage.AnimState.ATTACK));
                // ATTACK also plays the cry sound for the current ultramanType.
                ModSounds.playCrySound(player, ultramanType);
            }
            // Once the window is closed, a damage message arriving after CANCEL or END is ignored
            // by StrongPunchDamageMessage.
            case CANCEL, END -> {
                // 结束这一拳，停止动画
                StrongPunchDamageMessage.setPunchStarted(player.getUUID(), false);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player, new StrongPunchAnimationSyncMessage(player.getId(),
                        StrongPunchAnimationSyncMessage.AnimState.STOP));
            }
        }
    }
}
