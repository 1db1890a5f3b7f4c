/*
 * Fires the Glitter version of the Flash Colortimer beam. handleServer checks transformation and
 * eligibility, deducts 300 Glitter energy and syncs the new balance to the player. It then plays a
 * cry, spawns the projectile ahead of the player, notifies the skill copy system and plays the
 * beam sound. Every refusal returns before the deduction, so only an accepted request costs
 * energy.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.FlashColortimerGlitterProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 发射闪电彩钻光线消息
 * Glitter 形态（或已复制技能的梦比优斯）使用
 * 消耗 300 Glitter 能
 */
public record ThrowFlashColortimerGlitterMessage() implements CustomPacketPayload {

    public static final Type<ThrowFlashColortimerGlitterMessage> ID =
        new Type<>(UltramanMod.prefix("throw_flash_colortimer_glitter"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowFlashColortimerGlitterMessage> CODEC =
        StreamCodec.unit(new ThrowFlashColortimerGlitterMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理发射闪电彩钻光线
     */
    public static void handleServer(ThrowFlashColortimerGlitterMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 验证变身
        if (!data.isTransformed()) {
            return;
        }
        
        String ultramanType = data.getUltramanType();
        
        // 只有 Glitter 形态或已复制技能的梦比优斯才能使用
        if (ultramanType.contains("tiga_glitter") || ultramanType.contains("glitter") || SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            // 检查并消耗Glitter能（300）
            final int GLITTER_COST = 300;
            // The balance must be at least 300. With 450 the shot fires and leaves 150; with 299
            // nothing happens.
            if (data.getGlitterEnergy() < GLITTER_COST) {
                return;  // Glitter 能不足
            }
            data.setGlitterEnergy(data.getGlitterEnergy() - GLITTER_COST);
            
            // 同步Glitter能更新到客户端
            GlitterEnergySyncMessage glitterSyncMsg = new GlitterEnergySyncMessage(player.getId(), data.getGlitterEnergy());
            // Only the firing player receives the new Glitter balance, tagged with their own
            // entity id.
            PacketDistributor.sendToPlayer(player, glitterSyncMsg);
        } else {
            return;
        }
        
        // 播放叫声音效
        ModSounds.playCrySound(player, ultramanType);
        
        // 创建 Glitter 版闪电彩钻光线光弹
        FlashColortimerGlitterProjectile flashBullet = 
            new FlashColortimerGlitterProjectile(
                player.level(), player);
        
        // 根据变身状态计算偏移
        double rightOffset, upOffset, forwardOffset;
        // Only the forward offset differs: 1.5 at full scale and 0.6 otherwise. The right and up
        // offsets stay zero.
        if (data.isFullScale()) {
            rightOffset = 0.0;
            upOffset = 0.0;
            forwardOffset = 1.5;
        } else {
            rightOffset = 0.0;
            upOffset = 0.0;
            forwardOffset = 0.6;
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset = 
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        flashBullet.setPos(offset.startPosition());
        flashBullet.shoot(offset.shootDirection());
        player.level().addFreshEntity(flashBullet);
        
        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);
        
        // 播放音效（Glitter 版本音量更大、音调更高）
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.FLASH_COLORTIMER.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 5.0F : 2.5F, 1.3F);
    }
}
