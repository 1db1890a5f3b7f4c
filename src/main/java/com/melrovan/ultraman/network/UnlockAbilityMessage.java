/*
 * Client request to unlock an ability by index. The server loads the player's data, lets
 * UltramanEnergyData.unlockAbility decide and apply the unlock, and on success sends the full
 * unlocked-ability set back to that player. Failure only writes a warning log.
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
 * <b>解锁能力消息 / Unlock ability message</b>
 */
public record UnlockAbilityMessage(int abilityIndex) implements CustomPacketPayload {

    public static final Type<UnlockAbilityMessage> ID = new Type<>(UltramanMod.prefix("unlock_ability"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockAbilityMessage> CODEC = new StreamCodec<>() {
        @Override
        public UnlockAbilityMessage decode(RegistryFriendlyByteBuf buf) {
            // The index is a raw int with no range check here, and it is passed unchanged to
            // unlockAbility.
            int index = buf.readInt();
            return new UnlockAbilityMessage(index);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, UnlockAbilityMessage value) {
            buf.writeInt(value.abilityIndex);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * <p>服务器端处理解锁能力请求。</p>
     * <p>成功解锁后将已解锁能力同步给该玩家。</p>
     */
    public static void handleServer(UnlockAbilityMessage msg, ServerPlayer player) {
        if (player == null) return;
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // 确保数据已从文件加载
        data.ensureLoaded(player);
        boolean unlocked = data.unlockAbility(player, msg.abilityIndex);
        if (unlocked) {
            UltramanMod.LOGGER.info("  Server unlocked ability {} for player {}", msg.abilityIndex, player.getName().getString());
            // The sync carries the whole unlocked set, not just the new index, so the client
            // replaces its view.
            UnlockedAbilitiesSyncMessage syncMessage = new UnlockedAbilitiesSyncMessage(
                    player.getId(),
                    data.getUnlockedAbilities()
            );
            // Only the requesting player gets the sync; tracking players receive nothing.
            PacketDistributor.sendToPlayer(player, syncMessage);
        } else {
            // The client gets no reply on failure, so its view stays as it was.
            UltramanMod.LOGGER.warn("  Server failed to unlock ability {} for player {} (insufficient XP or already unlocked)", msg.abilityIndex, player.getName().getString());
        }
    }
}
