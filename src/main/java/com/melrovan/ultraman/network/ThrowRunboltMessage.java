/*
 * Fires a Runbolt projectile from the sending player on the server once form and energy checks
 * pass. The type must contain tiga or trigger together with sky, or the player must pass the
 * copied-skill check. The cost is 125 energy. On success it plays the cry, spawns the bolt at a
 * scale-dependent side offset and notifies SkillCopyManager. It then reuses the ULTRA_SLASH_ON
 * sound at a raised pitch of 1.4.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.RunboltProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public record ThrowRunboltMessage() implements CustomPacketPayload {
    public static final Type<ThrowRunboltMessage> ID = new Type<>(UltramanMod.prefix("throw_runbolt"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowRunboltMessage> CODEC = StreamCodec.unit(new ThrowRunboltMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowRunboltMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        // Because of the grouping, sky is always required: "tiga_sky" and "trigger_sky" pass,
        // while "tiga_power" does not.
        boolean isTigaSky = (ultramanType.contains("tiga") || ultramanType.contains("trigger")) && ultramanType.contains("sky");
        
        // 检查是否为天空形态，或者梦比优斯已复制该技能
        if (!isTigaSky && !SkillCopyManager.isMebiusWithCopiedSkill(player)) {
            return;
        }

        // 检查能量
        float energyCost = 125.0f;  // 消耗能量
        // The check is strict, so 125 passes and 124.9 returns with energy untouched.
        if (data.getCurrentEnergy() < energyCost) {
            return;
        }
        data.consumeEnergy(energyCost);

        // 播放音效并创建闪电枪
        ModSounds.playCrySound(player, ultramanType);
        
        RunboltProjectile runbolt = new RunboltProjectile(player.level(), player);
        
        double rightOffset, upOffset, forwardOffset;
        
        // These offsets sit between the Galnate and Sky Arrow values, e.g. -2.0 to the side at
        // full scale against -0.4 otherwise.
        if (data.isFullScale()) {
            rightOffset = -2.0;
            upOffset = 0.5;
            forwardOffset = 1.0;
        } else {
            rightOffset = -0.4;
            upOffset = 0.1;
            forwardOffset = 0.5;
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        runbolt.setPos(offset.startPosition());
        runbolt.shoot(offset.shootDirection());
        // After spawning, the sound plays at volume 3.5 at full scale or 1.5 otherwise.
        player.level().addFreshEntity(runbolt);
        
        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);
        
        // 播放闪电枪发射音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 3.5f : 1.5f, 1.4f);
    }
}
