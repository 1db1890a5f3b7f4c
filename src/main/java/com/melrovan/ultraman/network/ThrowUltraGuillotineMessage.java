/*
 * Throws the standard guillotine for a transformed player whose type contains ace, with a limit of
 * one owned guillotine in range. The handler checks the form, searches for an existing
 * UltraGuillotineProjectile owned by the sender, and then requires 100 energy. Each refusal after
 * the form check sends a translatable message. On success it spends energy, plays the cry, and
 * sets damage from DebugConfig.ULTRA_GUILLOTINE_DAMAGE before spawning. Color and size are left at
 * the projectile's own defaults.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.entity.projectile.UltraGuillotineProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public record ThrowUltraGuillotineMessage() implements CustomPacketPayload {
    public static final Type<ThrowUltraGuillotineMessage> ID = new Type<>(UltramanMod.prefix("throw_ultra_guillotine"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowUltraGuillotineMessage> CODEC = StreamCodec.unit(new ThrowUltraGuillotineMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowUltraGuillotineMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 检查是否为艾斯形态
        String ultramanType = data.getUltramanType();
        // Any type containing "ace" anywhere passes, with the same rule as the Ultimate handler.
        if (!ultramanType.contains("ace")) {
            return;
        }

        // 检查玩家是否已经有超G斩（防止重复发射）
        List<UltraGuillotineProjectile> existingGuillotines = player.level().getEntitiesOfClass(
            UltraGuillotineProjectile.class,
            player.getBoundingBox().inflate(200), // 大范围检测，因为超G斩可能很远
            proj -> {
                // The sender's UUID is compared with each projectile owner; unowned projectiles
                // never count.
                Entity owner = proj.getOwner();
                return owner != null && owner.getUUID().equals(player.getUUID());
            }
        );

        // The Ultimate handler spawns the same projectile class, so a golden guillotine within 200
        // blocks also blocks this throw. A refusal here spends no energy.
        if (!existingGuillotines.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.guillotine.already_exists"));
            return;
        }

        // 检查能量
        float GUILLOTINE_COST = 100.0f;
        
        // 直接检查当前能量是否足够
        if (data.getCurrentEnergy() < GUILLOTINE_COST) {
            // The message argument is the cost truncated to 100.
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.energy.insufficient.ultra_guillotine", (int)GUILLOTINE_COST));
            return;
        }
        // Energy is spent only after both refusals are ruled out.
        data.consumeEnergy(GUILLOTINE_COST);

        // 播放叫声
        ModSounds.playCrySound(player, ultramanType);

        // 创建超G斩
        UltraGuillotineProjectile guillotine = new UltraGuillotineProjectile(player.level(), player);
        guillotine.setDamage(DebugConfig.ULTRA_GUILLOTINE_DAMAGE);
        
        double rightOffset, upOffset, forwardOffset;
        
        // 根据是否为全尺寸调整偏移
        if (data.isFullScale()) {
            // These offsets match the Ultimate handler's for both scales.
            rightOffset = -1.5;
            upOffset = -0.3;       // 眼睛位置偏下，确保在手的位置
            forwardOffset = 0.5;   // 前方手的位置
        } else {
            rightOffset = -0.3;
            upOffset = 0.0;        // 与玩家同高，确保在手的位置
            forwardOffset = 0.3;   // 前方手的位置
        }
        
        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);
        
        guillotine.setPos(offset.startPosition());
        guillotine.shoot(offset.shootDirection());
        // After spawning, the slash sound plays at volume 3.5 or 1.2 and pitch 1.1, lower than the
        // Ultimate's 1.3.
        player.level().addFreshEntity(guillotine);
        
        // 播放超G斩音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 3.5f : 1.2f, 1.1f);
    }
}
