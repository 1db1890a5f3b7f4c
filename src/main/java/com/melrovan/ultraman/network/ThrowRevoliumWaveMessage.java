/*
 * Fires a Revolium projectile on the server in response to an empty client request. The sender
 * must be transformed, and either match Dyna Miracle by type substrings or pass the copied-skill
 * check. The sender must also hold at least 150 energy. Energy is then spent, the cry plays, the
 * projectile spawns beside the player and SkillCopyManager is notified. The handler ends by
 * playing the launch sound at volume 4 at full scale and 2 otherwise.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.RevoliumProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public record ThrowRevoliumWaveMessage() implements CustomPacketPayload {
    public static final Type<ThrowRevoliumWaveMessage> ID = new Type<>(UltramanMod.prefix("throw_revolium_wave"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowRevoliumWaveMessage> CODEC = StreamCodec.unit(new ThrowRevoliumWaveMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowRevoliumWaveMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        
        // 检查是否为戴拿奇迹形态，或者梦比优斯已复制该技能
        boolean isMiracle = ultramanType.contains("dyna") && ultramanType.contains("miracle");
        
        // Both "dyna" and "miracle" must appear and the match is case-sensitive; "dyna_miracle"
        // passes, while "dyna_strong" fails unless the copied-skill check succeeds.
        if (!isMiracle && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        float energyCost = 150.0f;
        
        // Holding exactly 150 is enough; anything below returns with energy untouched.
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        
        data.consumeEnergy(energyCost);
        // The cry plays once energy is spent and before the projectile exists.
        ModSounds.playCrySound(player, ultramanType);
        
        // 创建雷吾姆波光弹
        RevoliumProjectile revolium = new RevoliumProjectile(player.level(), player);
        
        double rightOffset, upOffset, forwardOffset;
        
        // These are the same spawn offsets the Galnate handler uses for each scale.
        if (data.isFullScale()) {
            rightOffset = -2.5;
            upOffset = 0.8;
            forwardOffset = 1.2;
        } else {
            rightOffset = -0.5;
            upOffset = 0.2;
            forwardOffset = 0.6;
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        revolium.setPos(offset.startPosition());
        revolium.shoot(offset.shootDirection());
        // The entity is positioned and aimed before it is added, so it enters the level already
        // moving along the offset direction.
        player.level().addFreshEntity(revolium);
        
        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);
        
        // 播放雷吾姆波光弹发射音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.REVOLIUM_WAVE_ON.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 4.0f : 2.0f, 1.0f);
    }
}
