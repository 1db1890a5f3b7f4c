/*
 * Fires the standard Flash Colortimer beam from a transformed player. handleServer first decides
 * eligibility from the type string and the skill copy state. It then charges either Glitter energy
 * or regular energy, depending on the type. Only after payment does it play the cry, spawn the
 * projectile, play the beam sound and notify the skill copy system. Every refused check returns
 * before any energy is spent.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.FlashColortimerProjectile;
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
 * 客户端发送到服务端，在服务端执行发射逻辑
 */
public record ThrowFlashColortimerMessage() implements CustomPacketPayload {

    public static final Type<ThrowFlashColortimerMessage> ID =
        new Type<>(UltramanMod.prefix("throw_flash_colortimer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowFlashColortimerMessage> CODEC =
        StreamCodec.unit(new ThrowFlashColortimerMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理发射闪电彩钻光线
     */
    public static void handleServer(ThrowFlashColortimerMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 验证变身
        if (!data.isTransformed()) {
            return;
        }
        
        String ultramanType = data.getUltramanType();
        
        // 迪迦/特利迦（强力、空中形态除外）或已复制技能的梦比优斯才能使用
        boolean isTigaOrTrigger = ultramanType.contains("tiga") || ultramanType.contains("trigger");
        boolean isMebiusCopy = SkillCopyManager.isMebiusWithCopiedSkill(player);
        // A Mebius with a copied skill always passes. Otherwise the type must contain "tiga" or
        // "trigger" and contain neither "power" nor "sky", so a type containing both "tiga" and
        // "sky" is refused.
        if (!isMebiusCopy && (!isTigaOrTrigger || ultramanType.contains("power") || ultramanType.contains("sky"))) {
            return;
        }
        
        // The payment branch looks only for "glitter", so a Mebius with a copied skill whose type
        // lacks it pays regular energy.
        if (ultramanType.contains("glitter")) {
            // Glitter 形态：检查并消耗 Glitter 能（150）
            final int GLITTER_COST = 150;
            // With 200 Glitter energy the shot fires and leaves 50; with 149 it is refused and
            // nothing is spent.
            if (data.getGlitterEnergy() < GLITTER_COST) {
                return;  // Glitter 能不足
            }
            data.setGlitterEnergy(data.getGlitterEnergy() - GLITTER_COST);
            
            // 同步Glitter能更新到客户端
            GlitterEnergySyncMessage glitterSyncMsg = new GlitterEnergySyncMessage(player.getId(), data.getGlitterEnergy());
            // Only the firing player receives the updated Glitter balance.
            PacketDistributor.sendToPlayer(player, glitterSyncMsg);
        } else {
            // 其他情况：检查并消耗普通能量（500）
            float energyCost = 500.0f;
            // Regular energy must reach 500. At 499 the shot is refused; at 500 it fires and
            // consumeEnergy deducts the full amount.
            if (data.getCurrentEnergy() < energyCost) {
                return;  // 能量不足
            }
            data.consumeEnergy(energyCost);
        }
        
        // 播放叫声音效
        ModSounds.playCrySound(player, ultramanType);
        
        // 根据变身状态计算偏移
        double rightOffset, upOffset, forwardOffset;
        // The offsets match the Glitter variant: forward 1.5 at full scale and 0.6 otherwise.
        if (data.isFullScale()) {
            // 巨人形态
            rightOffset = 0.0;
            upOffset = 0.0;
            forwardOffset = 1.5;
        } else {
            // 等身形态
            rightOffset = 0.0;
            upOffset = 0.0;
            forwardOffset = 0.6;
        }
        
        // 创建闪电彩钻光线光弹
        FlashColortimerProjectile flashBullet = 
            new FlashColortimerProjectile(
                player.level(), player);
        
        // 设置发射位置和方向
        ProjectileOffsetUtil.ProjectileOffsetResult offset = 
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        flashBullet.setPos(offset.startPosition());
        flashBullet.shoot(offset.shootDirection());
        player.level().addFreshEntity(flashBullet);
        
        // 播放音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.FLASH_COLORTIMER.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 4.0F : 2.0F, 1.2F);
        
        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);
    }
}
