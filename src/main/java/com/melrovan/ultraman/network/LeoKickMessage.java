/*
 * Handles the client's four Leo kick stages on the server, after checking that the sender is
 * transformed and is Leo or a Mebius with a copied skill. Every stage is rebroadcast as a
 * LeoKickAnimationSyncMessage to tracking players and to the sender, with END mapped to STOP. JUMP
 * also charges energy and opens the hit record in LeoKickDamageMessage, and END closes it, so
 * damage only lands between those two states. ON also plays the cry sound for the current type.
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
 * {@code leo_kick} — C2S：Leo 踢击动作状态（JUMP / UP / ON / END）。
 *
 * <p>服务端把每个状态转发为 {@link LeoKickAnimationSyncMessage} 给追踪玩家及自身；
 * {@link State#JUMP} 时消耗 50 点能量并开始命中记录，{@link State#END} 时清除。仅 Leo 或复制了技能的 Mebius 可用。
 */
public record LeoKickMessage(State state) implements CustomPacketPayload {
    /**
     * The codec sends the ordinal, so reordering or inserting constants changes the wire format on
     * both sides.
     */
    public enum State { JUMP, UP, ON, END }

    public static final CustomPacketPayload.Type<LeoKickMessage> ID =
            new CustomPacketPayload.Type<>(UltramanMod.prefix("leo_kick"));

    /**
     * An ordinal outside 0..3 makes values()[...] throw while decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeoKickMessage> CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeVarInt(msg.state.ordinal()),
                    (buf) -> new LeoKickMessage(State.values()[buf.readVarInt()])
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(LeoKickMessage msg, ServerPlayer player) {
        if (player == null) {
            return;
        }

        var data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }
        String ultramanType = data.getUltramanType();
        
        if (ultramanType == null || (!ultramanType.contains("leo") && !com.melrovan.ultraman.common.skillcopy.SkillCopyManager.isMebiusWithCopiedSkill(player))) {
            return;
        }

        switch (msg.state) {
            case JUMP -> {
                // 消耗能量 + 开始命中记录
                if (data.getCurrentEnergy() < 50.0f) return;
                data.consumeEnergy(50.0f);
                // This runs only after energy is consumed, so a rejected JUMP never opens a damage
                // window.
                LeoKickDamageMessage.startHitRecord(player.getUUID());
                SkillCopyManager.notifySkillUsed(player);

                // 通知全部追踪客户端播放起跳动画
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new LeoKickAnimationSyncMessage(player.getId(), LeoKickAnimationSyncMessage.AnimState.JUMP));
                return;
            }
            case UP -> {
                // 同步上升阶段动画到全部追踪客户端
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new LeoKickAnimationSyncMessage(player.getId(), LeoKickAnimationSyncMessage.AnimState.UP));
                return;
            }
            case ON -> {
                // 同步踢击阶段动画到全部追踪客户端，并播放叫声
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new LeoKickAnimationSyncMessage(player.getId(), LeoKickAnimationSyncMessage.AnimState.ON));
                ModSounds.playCrySound(player, ultramanType);
                return;
            }
            case END -> {
                // 结束命中记录，停止踢击动画到全部追踪客户端
                LeoKickDamageMessage.clearHitRecord(player.getUUID());
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new LeoKickAnimationSyncMessage(player.getId(), LeoKickAnimationSyncMessage.AnimState.STOP));
                return;
            }
        }
    }
}
