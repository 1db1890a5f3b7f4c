/*
 * Throws the golden, half-size guillotine for any transformed player whose type contains ace. Only
 * one guillotine per owner may exist nearby at a time. The handler checks, in order, the form,
 * whether an owned UltraGuillotineProjectile already exists within range, and then the 600 energy
 * cost. The last two refusals are reported to the player as translatable system messages. On
 * success it spends energy, plays the cry, and configures damage, color and size before spawning.
 * It finishes with the slash sound at pitch 1.3.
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

public record ThrowUltimateGuillotineMessage() implements CustomPacketPayload {
    public static final Type<ThrowUltimateGuillotineMessage> ID = new Type<>(UltramanMod.prefix("throw_ultimate_guillotine"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowUltimateGuillotineMessage> CODEC = StreamCodec.unit(new ThrowUltimateGuillotineMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowUltimateGuillotineMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        // 检查是否为艾斯形态
        String ultramanType = data.getUltramanType();
        // The substring may appear anywhere in the type, so any type containing "ace" passes.
        if (!ultramanType.contains("ace")) {
            return;
        }

        // 检查玩家是否已经有超究极光刃
        List<UltraGuillotineProjectile> existingGuillotines = player.level().getEntitiesOfClass(
            UltraGuillotineProjectile.class,
            player.getBoundingBox().inflate(200),
            proj -> {
                // Projectiles without an owner are skipped, and ownership is matched by UUID
                // rather than by entity identity.
                Entity owner = proj.getOwner();
                return owner != null && owner.getUUID().equals(player.getUUID());
            }
        );

        // The search box is the player's bounding box grown by 200 blocks on each side, so a
        // guillotine beyond it is not found. Both guillotine handlers search for the same class,
        // so an Ultra guillotine still in flight also blocks this one. This check runs before the
        // energy check, so a refusal costs nothing.
        if (!existingGuillotines.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.guillotine.already_exists"));
            return;
        }

        float ULTIMATE_GUILLOTINE_COST = 600.0f;
        
        // 直接检查当前能量是否足够
        if (data.getCurrentEnergy() < ULTIMATE_GUILLOTINE_COST) {
            // The cost is sent as an int argument, 600, for the translated message.
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.energy.insufficient.ultimate_guillotine", (int)ULTIMATE_GUILLOTINE_COST));
            return;
        }
        data.consumeEnergy(ULTIMATE_GUILLOTINE_COST);

        // 播放叫声
        ModSounds.playCrySound(player, ultramanType);

        // 创建超究极光刃
        UltraGuillotineProjectile guillotine = new UltraGuillotineProjectile(player.level(), player);
        // Damage comes from DebugConfig.ULTIMATE_GUILLOTINE_DAMAGE. It, the color and the size are
        // all set before addFreshEntity, so the projectile enters the level already configured.
        guillotine.setDamage(DebugConfig.ULTIMATE_GUILLOTINE_DAMAGE);
        guillotine.setCustomColor(1.0f, 0.85f, 0.0f);  // 金色
        guillotine.setSizeScale(0.5F);  // 缩小到原来的一半
        
        double rightOffset, upOffset, forwardOffset;
        
        // 根据是否为全尺寸调整偏移
        if (data.isFullScale()) {
            // Only at full scale does the spawn point drop below eye level (-0.3).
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
        // The sound that follows plays at volume 4 at full scale and 1.5 otherwise.
        player.level().addFreshEntity(guillotine);
        
        // 播放超究极斩音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 4.0f : 1.5f, 1.3f); // 更高的音调
    }
}
