/*
 * Fires a Galnate projectile from the sending player on the server in response to an empty client
 * request. handleServer passes three gates in order: the player must be transformed, the form must
 * be Dyna Strong by type substrings or pass the copied-skill check, and energy must cover 150.
 * Only after all three pass does it spend energy, play the cry, spawn the projectile at a
 * scale-dependent offset, notify SkillCopyManager and play the launch sound. A failed gate returns
 * with nothing spent.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.GalnateProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public record ThrowGalnateMessage() implements CustomPacketPayload {
    public static final Type<ThrowGalnateMessage> ID = new Type<>(UltramanMod.prefix("throw_galnate"));
    /**
     * The record has no fields, so the unit codec writes no bytes and decodes every packet to this
     * one instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowGalnateMessage> CODEC = StreamCodec.unit(new ThrowGalnateMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowGalnateMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        
        // 检查是否为戴拿强壮形态，或者梦比优斯已复制该技能
        boolean isStrongDyna = ultramanType.contains("dyna") && ultramanType.contains("strong");
        
        // Both substrings must appear somewhere in the type, and contains is case-sensitive, so
        // "dyna_strong" passes and "Dyna_Strong" does not.
        if (!isStrongDyna && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        float energyCost = 150.0f;
        
        // The comparison is strict, so exactly 150 energy is enough; 149.9 is refused before
        // anything is consumed.
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        
        data.consumeEnergy(energyCost);
        ModSounds.playCrySound(player, ultramanType);
        
        // 创建地狱坠子弹
        GalnateProjectile galnate = new GalnateProjectile(player.level(), player);
        
        double rightOffset, upOffset, forwardOffset;
        
        // Full-scale players get larger offsets on every axis, e.g. -2.5 instead of -0.5 to the
        // side.
        if (data.isFullScale()) {
            rightOffset = -2.5;    // 左侧偏移
            upOffset = 0.8;        // 向上偏移
            forwardOffset = 1.2;   // 向前偏移
        } else {
            rightOffset = -0.5;
            upOffset = 0.2;
            forwardOffset = 0.6;
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        galnate.setPos(offset.startPosition());
        galnate.shoot(offset.shootDirection());
        // Position and aim are set before the entity joins the level. The launch sound that
        // follows plays at the player with no excluded listener, at volume 4 at full scale and 2
        // otherwise.
        player.level().addFreshEntity(galnate);
        
        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);
        
        // 播放地狱坠发射音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.GALNATE_BOMBER_ON.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 4.0f : 2.0f, 1.0f);
    }
}
