/*
 * Turns telekinetic grabbing on or off for a transformed player. handleServer checks
 * transformation, then the type string, and, only when switching on, that one of the player's own
 * Eye Slugger projectiles is still in the world. It then notifies the skill copy system and stores
 * the flag. Switching off skips the projectile search.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 意念抓取开关消息
 * 用于意念抓取的开关控制
 */
public record TelekineticToggleMessage(boolean active) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TelekineticToggleMessage> ID =
        new CustomPacketPayload.Type<>(UltramanMod.prefix("telekinetic_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TelekineticToggleMessage> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, TelekineticToggleMessage::active,
            TelekineticToggleMessage::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理
     */
    public static void handleServer(TelekineticToggleMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 验证变身状态
        if (!data.isTransformed()) {
            return;
        }
        
        // 只有赛文或麦克斯类型才能使用
        String ultramanType = data.getUltramanType();
        // This is a substring match: a type containing "seven" or "ultraman_max" passes. A null
        // type is rejected before contains is called.
        if (ultramanType == null || (!ultramanType.contains("seven") && !ultramanType.contains("ultraman_max"))) {
            return;
        }
        
        // 如果要开启，需要检查飞眼是否存在
        if (msg.active && !hasActiveFlyingEyeSlugger(player)) {
            return;
        }
        
        // 开启意念时，通知技能复制系统
        if (msg.active) {
            SkillCopyManager.notifySkillUsed(player);
        }
        
        // 设置意念抓取状态
        data.setTelekineticActive(msg.active);
    }
    
    /**
     * 检查玩家是否有激活的飞眼光弹
     */
    private static boolean hasActiveFlyingEyeSlugger(ServerPlayer player) {
        try {
            Level level = player.level();
            // Searches a box grown by 200 blocks on every side of the player's bounding box. A
            // projectile farther away is not found, and activation is refused.
            AABB searchBox = player.getBoundingBox().inflate(200.0);
            for (EyeSluggerProjectile entity : level.getEntitiesOfClass(EyeSluggerProjectile.class, searchBox)) {
                // Ownership is compared by reference against this ServerPlayer instance.
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        // False is also returned when the search throws, so any failure refuses activation.
        return false;
    }
}
