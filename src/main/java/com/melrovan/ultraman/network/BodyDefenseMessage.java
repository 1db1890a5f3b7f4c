/*
 * Server-side handling of a client's body-defense toggle. An activate request must pass a chain of
 * gates: transformed, not stone mode, a "first" type or Mebius with a copied skill, not already
 * active, off cooldown, and at least 10 energy. It then switches the defense on, notifies skill
 * copy, and sends the animation and state syncs. A deactivate request ends an active defense and
 * returns the new cooldown end. Every rejection just returns without a reply, except the cooldown
 * case, which answers the sender with its cooldown end.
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
 * 身体防御技能消息
 * 支持开始/结束标记
 */
public record BodyDefenseMessage(boolean activate) implements CustomPacketPayload {

    public static final Type<BodyDefenseMessage> ID = new Type<>(UltramanMod.prefix("body_defense"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BodyDefenseMessage> CODEC = StreamCodec.composite(
            StreamCodec.of((buf, value) -> buf.writeBoolean(value), buf -> buf.readBoolean()),
            BodyDefenseMessage::activate,
            BodyDefenseMessage::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：校验变身/可用性/能量/冷却，触发各端动画同步
     */
    public static void handleServer(BodyDefenseMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 石化状态下不可使用主动技能
        if (data.isStoneMode()) return;

        // 仅限初代，或已复制技能的梦比优斯
        String ultramanType = data.getUltramanType();
        if (!ultramanType.contains("first")
                && !SkillCopyManager.isMebiusWithCopiedSkill(player)) return;

        // Game time from the player's level is the clock for the cooldown check and for the
        // activate and deactivate timestamps.
        long currentTime = player.level().getGameTime();

        if (msg.activate) {
            // 如果已经激活，忽略重复请求
            if (data.isBodyDefenseActive()) return;

            // 检查冷却
            if (data.isBodyDefenseOnCooldown(currentTime)) {
                // Sending back the cooldown end lets the client's local timer catch up after a
                // request made while still cooling down.
                PacketDistributor.sendToPlayer(player,
                    new BodyDefenseSyncMessage(false, data.getBodyDefenseCooldownEnd()));
                return;
            }

            // 能量检查
            if (data.getCurrentEnergy() < 10.0f) return; // 最小激活能量

            // 激活身体防御
            boolean success = data.activateBodyDefense(currentTime);
            // For example, energy 9.9 was already turned away above with no reply.
            // activateBodyDefense can still refuse, and in that case nothing is notified or sent.
            if (!success) return;

            // 通知技能复制系统
            SkillCopyManager.notifySkillUsed(player);

            // 同步动画给追踪者与自己
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new BodyDefenseAnimationSyncMessage(player.getId(), true));
            // The animation sync goes to the trackers and to the sender, while this state sync
            // with a zero cooldown goes to the sender only.
            PacketDistributor.sendToPlayer(player,
                    new BodyDefenseSyncMessage(true, 0));
            return;
        }

        // 结束防御
        if (!data.isBodyDefenseActive()) return;
        // A release while not active is ignored, so repeated stop messages send nothing. The
        // cooldown end read after this call is the value the client receives.
        data.deactivateBodyDefense(currentTime);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new BodyDefenseAnimationSyncMessage(player.getId(), false));
        PacketDistributor.sendToPlayer(player,
                new BodyDefenseSyncMessage(false, data.getBodyDefenseCooldownEnd()));
    }
}
