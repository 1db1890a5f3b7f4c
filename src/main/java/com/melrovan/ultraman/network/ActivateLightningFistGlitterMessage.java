/*
 * Handles the client's request to start the glitter lightning fist on the server. It runs a fixed
 * chain of gates in this order: transformed, not in stone mode, a glitter form or a Mebius with a
 * copied skill, not already active, and not cooling down. It stops at the first gate that fails,
 * showing an action-bar notice for every failure except the already-active case. On success it
 * activates the skill in UltramanEnergyData and reports the use to SkillCopyManager. It then sends
 * the animation sync to trackers and to the player, and sends a 240-tick state sync (12 seconds at
 * 20 ticks per second) and a zero cooldown to the player only.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record ActivateLightningFistGlitterMessage() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ActivateLightningFistGlitterMessage> ID = 
        new CustomPacketPayload.Type<>(UltramanMod.prefix("activate_lightning_fist_glitter"));

    /**
     * The request carries no data, so the unit codec writes nothing and always decodes to the same
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateLightningFistGlitterMessage> CODEC =
        StreamCodec.unit(new ActivateLightningFistGlitterMessage());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    public static void handleServer(ActivateLightningFistGlitterMessage msg, ServerPlayer player) {
        // Without a player there is no energy data to check.
        if (player == null) {
            return;
        }
        
        // 获取玩家的 Ultraman 能量数据
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 检查是否已变身
        if (!data.isTransformed()) {
            // The trailing true puts the text on the action bar instead of in chat.
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.not_transformed")
                    .withStyle(ChatFormatting.RED),
                true
            );
            return;
        }
        
        // 检查是否在石化模式
        if (data.isStoneMode()) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.ability.stone_mode")
                    .withStyle(ChatFormatting.GRAY),
                true
            );
            return;
        }
        
        // 检查Glitter形态：原生Glitter或墨比斯复制了技能
        String ultramanType = data.getUltramanType();
        // Any type string containing "glitter" passes this gate, including "tiga_glitter". Other
        // forms pass only when SkillCopyManager reports a Mebius player with a copied skill.
        if (!ultramanType.contains("tiga_glitter") && !ultramanType.contains("glitter") && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.lightning_fist_glitter.wrong_form")
                    .withStyle(ChatFormatting.RED),
                true
            );
            return;
        }
        
        // 检查是否已经激活
        if (data.isLightningFistGlitterActive()) {
            // Repeat requests while active are dropped without a message, so pressing again
            // neither restarts the skill nor spams the player.
            return;
        }
        
        // 检查是否在冷却中
        long currentTime = player.level().getGameTime();
        // Cooldown is measured against the level's game time, so it only advances while the world
        // ticks.
        if (data.isLightningFistGlitterOnCooldown(currentTime)) {
            int remainingTicks = data.getLightningFistGlitterCooldownRemaining(currentTime);
            // Integer division at 20 ticks per second rounds down. For example, 39 remaining ticks
            // shows as 1 second, and anything under 20 shows as 0. The exact tick count is also
            // sent to the client so its display can track the cooldown.
            int remainingSeconds = remainingTicks / 20;
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.lightning_fist_glitter.cooldown", remainingSeconds)
                    .withStyle(ChatFormatting.RED),
                true
            );
            // 发送冷却剩余时间到客户端
            PacketDistributor.sendToPlayer(player, 
                new LightningFistGlitterCooldownSyncMessage(remainingTicks));
            return;
        }
        
        // 激活技能
        boolean success = data.activateLightningFistGlitter(currentTime);
        // If activation returns false, nothing is notified or sent, so clients keep their current
        // state.
        if (!success) {
            return;
        }
        
        // 通知技能使用（墨比斯复制机制）
        SkillCopyManager.notifySkillUsed(player);
        
        // 动画同步 - 发送给追踪此玩家的所有客户端
        PacketDistributor.sendToPlayersTrackingEntity(player, 
            new TigaLightningFistGlitterAnimationSyncMessage(player.getId(), true));
        // 同时发送给玩家自己
        PacketDistributor.sendToPlayer(player, 
            new TigaLightningFistGlitterAnimationSyncMessage(player.getId(), true));
        
        // 同步状态到客户端
        PacketDistributor.sendToPlayer(player, 
            new LightningFistGlitterStateSyncMessage(true, 240, 0)); // 12秒 = 240 ticks
        
        // 同步冷却重置到客户端
        PacketDistributor.sendToPlayer(player, 
            new LightningFistGlitterCooldownSyncMessage(0));
    }
}
