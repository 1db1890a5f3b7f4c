/*
 * Receives the spin-kick phase a Mebius player reports from the client, checks that the player is
 * transformed into a type whose name contains "mebius", and relays the phase to every client
 * tracking that player, including the player's own. The record carries one State, sent as its
 * ordinal. handleServer is the single entry point: JUMP pays 50 energy and opens a hit record that
 * MebiusSpinKickDamageMessage keeps until END clears it, while UP and ON only drive the animation
 * and ON also plays the cry sound.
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
 * 梦比优斯旋踢动画触发消息
 * 客户端发送此消息到服务端，由服务端转发给追踪该玩家的客户端及自己
 */
public record MebiusSpinKickMessage(State state) implements CustomPacketPayload {

    /**
     * Channel id for this payload; a handler must be registered under the same id on both sides
     * for the packet to be routed here.
     */
    public static final Type<MebiusSpinKickMessage> ID =
            new Type<>(UltramanMod.prefix("mebius_spin_kick"));

    /**
     * The state is sent as its ordinal, so both sides must use the same State constant order;
     * inserting or reordering a constant changes which phase a number means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MebiusSpinKickMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MebiusSpinKickMessage decode(RegistryFriendlyByteBuf buf) {
                    return new MebiusSpinKickMessage(State.values()[buf.readVarInt()]);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MebiusSpinKickMessage msg) {
                    buf.writeVarInt(msg.state.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Kick phases in the order a client sends them; on the server only JUMP and END change shared
     * state (energy and the hit record), and END becomes AnimState.STOP for the broadcast.
     */
    public enum State {
        JUMP,
        UP,
        ON,
        END
    }


    /**
     * 服务端处理：验证玩家状态并广播动画
     */
    public static void handleServer(MebiusSpinKickMessage msg, ServerPlayer player) {
        // A null player means no sender is attached, so the message is dropped before the energy
        // data is looked up.
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        // The match is a substring test, so any type string containing "mebius" passes, and a null
        // type is rejected before contains is called.
        if (ultramanType == null || !ultramanType.contains("mebius")) return;

        switch (msg.state) {
            case JUMP -> {
                // JUMP: 扣50点能量，清除命中记录，通知技能使用
                if (data.getCurrentEnergy() < 50.0f) return;
                // The check above rejects the whole JUMP below 50, e.g. at 49.9 energy no energy
                // is taken, no hit record is opened and no animation is broadcast.
                data.consumeEnergy(50.0f);
                // A fresh hit record at the start lets the same targets be struck again by this
                // new kick; damage counts only while it lasts, until END.
                MebiusSpinKickDamageMessage.startHitRecord(player.getUUID());
                // Reported only after energy was paid, so a rejected JUMP never counts as a skill
                // use.
                SkillCopyManager.notifySkillUsed(player);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new MebiusSpinKickAnimationSyncMessage(
                                player.getId(),
                                MebiusSpinKickAnimationSyncMessage.AnimState.JUMP
                        ));
            }
            // UP and ON cost nothing and depend only on the transform checks at the top of this
            // method.
            case UP -> {
                // UP: 仅广播动画，不扣能量
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new MebiusSpinKickAnimationSyncMessage(
                                player.getId(),
                                MebiusSpinKickAnimationSyncMessage.AnimState.UP
                        ));
            }
            case ON -> {
                // ON: 广播动画 + 触发鸣叫音效
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new MebiusSpinKickAnimationSyncMessage(
                                player.getId(),
                                MebiusSpinKickAnimationSyncMessage.AnimState.ON
                        ));
                // The cry is chosen by the same type string that passed the "mebius" check, after
                // the ON animation has been sent.
                ModSounds.playCrySound(player, ultramanType);
            }
            case END -> {
                // END: 结束命中记录，广播停止动画
                MebiusSpinKickDamageMessage.clearHitRecord(player.getUUID());
                // The hit record is cleared before STOP goes out, so damage for this kick stops
                // counting at END.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new MebiusSpinKickAnimationSyncMessage(
                                player.getId(),
                                MebiusSpinKickAnimationSyncMessage.AnimState.STOP
                        ));
            }
        }
    }
}
