/*
 * Fires a Liquidator projectile for a transformed player whose type names agul or gaia, or who
 * passes the copied-skill check, after the player pays 150 energy. Before spawning, it picks a
 * damage multiplier from the type's variant substrings. It hands the projectile base damage 120
 * and that multiplier, then places it straight ahead of the eyes. It then notifies
 * SkillCopyManager and plays the Liquidator sound at pitch 1.2. Any failed check returns before
 * energy is touched.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.LiquidatorProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public record ThrowLiquidatorMessage() implements CustomPacketPayload {
    public static final Type<ThrowLiquidatorMessage> ID = new Type<>(UltramanMod.prefix("throw_liquidator"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowLiquidatorMessage> CODEC = StreamCodec.unit(new ThrowLiquidatorMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowLiquidatorMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        // A null type ends handling here, before any contains call below.
        if (ultramanType == null) return;
        
        // 检查是否为阿古茄或盖亚形态，或者梦比优斯已复制该技能
        boolean isAgul = ultramanType.contains("agul") || ultramanType.contains("gaia");
        
        // Either substring is enough, so "gaia_v2" passes. A form with neither still passes when
        // the copied-skill check succeeds.
        if (!isAgul && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        // 检查能量
        float energyCost = 150.0f;  // 消耗能量
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        data.consumeEnergy(energyCost);

        // 根据形态变体确定伤害倍率
        float baseDamage = 120.0f;  // 基础伤害
        float damageMultiplier = 1.0f;
        
        // Both casings are tested because contains is case-sensitive. The sv branch is checked
        // first, so a type holding both "sv" and "v2" gets 2.0, and a type with neither keeps 1.0.
        // For example, "agul_v2" yields base 120 with multiplier 1.5.
        if (ultramanType.contains("sv") || ultramanType.contains("SV")) {
            damageMultiplier = 2.0f;  // SV版伤害+100%
        } else if (ultramanType.contains("v2") || ultramanType.contains("V2")) {
            damageMultiplier = 1.5f;  // V2版伤害+50%
        }

        // 播放音效并创建投射物
        ModSounds.playCrySound(player, ultramanType);
        
        // Base damage and multiplier are passed separately; LiquidatorProjectile decides how they
        // combine.
        LiquidatorProjectile projectile = new LiquidatorProjectile(
            player.level(), player, baseDamage, damageMultiplier);
        
        // Side and up offsets are zero in both branches, so only the forward distance changes with
        // scale: 1.5 against 0.6.
        double rightOffset, upOffset, forwardOffset;
        
        // 根据是否为全尺寸调整偏移
        if (data.isFullScale()) {
            rightOffset = 0.0;    // 不左右偏移
            upOffset = 0.0;          // 与眼睛同高
            forwardOffset = 1.5;     // 向前更远
        } else {
            rightOffset = 0.0;    // 不左右偏移
            upOffset = 0.0;          // 与眼睛同高
            forwardOffset = 0.6;     // 向前一点
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        projectile.setPos(offset.startPosition());
        projectile.shoot(offset.shootDirection());
        // The launch sound that follows plays at volume 4 at full scale and 2 otherwise.
        player.level().addFreshEntity(projectile);
        
        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);
        
        // 播放液压刀发射音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.LIQUIDATOR.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 4.0f : 2.0f, 1.2f);
    }
}
