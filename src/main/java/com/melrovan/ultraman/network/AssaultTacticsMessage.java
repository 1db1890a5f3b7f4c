/*
 * Client-to-server start/end signal for assault tactics. After the same transformation and type
 * checks as the damage handler, START stores the current game tick in
 * AssaultTacticsDamageMessage.NEXT_HIT_TICK, tells the skill copy manager the skill was used,
 * plays the sound and broadcasts a START animation sync. END removes that entry and broadcasts
 * STOP. Damage requests are therefore accepted only between a START and its END from the same
 * player.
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
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * C->S：突击战术（盖亚三男）。
 * <p>
 * 开始时播放突击战术声音并同步动画给所有玩家；结束时同步停止动画。
 */
public record AssaultTacticsMessage(State state) implements CustomPacketPayload {
	/**
	 * Sent as its ordinal, so the constant order must match on client and server.
	 */
	public enum State {
		START, // 开始突击战术
		END    // 结束突击战术
	}
    public static final Type<AssaultTacticsMessage> ID =
            new Type<>(UltramanMod.prefix("assault_tactics"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AssaultTacticsMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public AssaultTacticsMessage decode(RegistryFriendlyByteBuf buf) {
                    // An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException while
                    // decoding.
                    return new AssaultTacticsMessage(
							AssaultTacticsMessage.State.values()[buf.readVarInt()]
					);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, AssaultTacticsMessage value) {
					buf.writeVarInt(value.state.ordinal());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(AssaultTacticsMessage msg, ServerPlayer player) {
        if (player == null) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) {
            return;
        }

        // 检查奥特曼类型
        String ultramanType = data.getUltramanType();
        if (ultramanType == null) {
            return;
        }
        boolean isGaia = ultramanType.contains("gaia");
        boolean isAgul = ultramanType.contains("agul");
        // END passes through the same checks, so an END from a player who is no longer transformed
        // returns here before the map entry is removed.
        if (!isGaia && !isAgul && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        switch (msg.state) {
			case START -> {
				// 开始突击战术：清除击中记录
				AssaultTacticsDamageMessage.clearHitRecord(player.getUUID());
				// Storing the current tick makes the first damage request accepted at once, since
				// next equals now and fails the next > now test.
				AssaultTacticsDamageMessage.NEXT_HIT_TICK.put(player.getUUID(), player.level().getGameTime());

				// 通知技能复制管理器技能已使用
				SkillCopyManager.notifySkillUsed(player);

				// 播放技能音效
				player.level().playSound(player, player.getX(), player.getY(), player.getZ(),
						ModSounds.ASSAULT_TACTICS.get(), SoundSource.PLAYERS, 1.0f, 1.0f);

				// 同步给所有玩家（包括自己）：开始
				PacketDistributor.sendToPlayersTrackingEntityAndSelf(
						player,
						new AssaultTacticsAnimSyncMessage(player.getId(), AssaultTacticsAnimSyncMessage.AnimState.START)
				);
			}
			case END -> {
				// Removing the entry before syncing means any damage request still in flight after
				// END is rejected.
				AssaultTacticsDamageMessage.NEXT_HIT_TICK.remove(player.getUUID());
				// 结束突击战术：同步给所有玩家（包括自己）：结束
				PacketDistributor.sendToPlayersTrackingEntityAndSelf(
						player,
						new AssaultTacticsAnimSyncMessage(player.getId(), AssaultTacticsAnimSyncMessage.AnimState.STOP)
				);
			}
		}
    }
}
