/*
 * Handles the client's request to start the lightning fist on the server. Gates run in order:
 * transformed, not in stone mode, a form containing "strong" or a Mebius with a copied skill, not
 * already active, and not cooling down. The first failure returns, showing an action-bar notice
 * for every case except already-active. A successful activation in UltramanEnergyData is reported
 * to SkillCopyManager. The animation sync then goes to trackers and the player, followed by a
 * 240-tick active state and a reset cooldown sent to the player alone.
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

/**
 * 激活雷闪手刀技能消息
 * 客户端 → 服务端
 */
public record ActivateLightningFistMessage() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ActivateLightningFistMessage> ID = 
        new CustomPacketPayload.Type<>(UltramanMod.prefix("activate_lightning_fist"));

    /**
     * No fields, so the unit codec sends an empty body and decodes to one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateLightningFistMessage> CODEC =
        StreamCodec.unit(new ActivateLightningFistMessage());
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
    
    public static void handleServer(ActivateLightningFistMessage msg, ServerPlayer player) {
        // A null player ends the request before any data is read.
        if (player == null) {
            return;
        }
        
        // 获取玩家的 Ultraman 能量数据
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 检查是否已变身
        if (!data.isTransformed()) {
            // The true flag shows the notice on the action bar, not in chat.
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
        
        // 检查形态：原生Strong或墨比斯复制了技能
        String ultramanType = data.getUltramanType();
        // The type string only has to contain "strong". Any other form is refused unless
        // SkillCopyManager reports a Mebius player with a copied skill.
        if (!ultramanType.contains("strong") && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.lightning_fist.wrong_form")
                    .withStyle(ChatFormatting.RED),
                true
            );
            return;
        }
        
        // 检查是否已经激活
        if (data.isLightningFistActive()) {
            // An already-running fist ignores further requests silently.
            return;
        }
        
        // 检查是否在冷却中
        long currentTime = player.level().getGameTime();
        // Cooldown uses the level's game time in ticks, so it does not advance while the world is
        // paused.
        if (data.isLightningFistOnCooldown(currentTime)) {
            int remainingTicks = data.getLightningFistCooldownRemaining(currentTime);
            // Ticks become whole seconds by truncating division. For example, 250 ticks shows 12
            // seconds, and 19 ticks shows 0. The raw ticks are synced alongside the message.
            int remainingSeconds = remainingTicks / 20;
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.lightning_fist.cooldown", remainingSeconds)
                    .withStyle(ChatFormatting.RED),
                true
            );
            // 发送冷却剩余时间到客户端
            PacketDistributor.sendToPlayer(player, 
                new LightningFistCooldownSyncMessage(remainingTicks));
            return;
        }
        
        // 激活雷闪手刀技能
        boolean success = data.activateLightningFist(currentTime);
        // A false result means the energy data refused the start, so no notification or packet is
        // sent.
        if (!success) {
            return;
        }
        
        // 通知技能使用（墨比斯复制机制）
        SkillCopyManager.notifySkillUsed(player);
        
        // 动画同步 - 发送给追踪此玩家的所有客户端
        PacketDistributor.sendToPlayersTrackingEntity(player, 
            new TigaLightningFistAnimationSyncMessage(player.getId(), true));
        // 同时发送给玩家自己
        PacketDistributor.sendToPlayer(player, 
            new TigaLightningFistAnimationSyncMessage(player.getId(), true));
        
        // 同步状态到客户端
        PacketDistributor.sendToPlayer(player, 
            new LightningFistStateSyncMessage(true, 240, 0)); // 12秒 = 240 ticks
        
        // 同步冷却重置到客户端
        PacketDistributor.sendToPlayer(player, 
            new LightningFistCooldownSyncMessage(0));
    }
}
