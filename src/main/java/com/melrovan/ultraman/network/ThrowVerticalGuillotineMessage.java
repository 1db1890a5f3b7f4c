/*
 * Handles an empty client request to launch the vertical guillotine on the server. The request
 * must come from a transformed player whose type string contains "ace" and who has at least 75
 * energy. If energy is short, the player gets a chat message and nothing is spent. Otherwise the
 * cost is deducted, the cry plays, and the projectile is placed by ProjectileOffsetUtil, lowered
 * by an extra scale-dependent amount, fired and followed by a launch sound. No cooldown is set
 * here.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.entity.projectile.VerticalGuillotineProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public record ThrowVerticalGuillotineMessage() implements CustomPacketPayload {

    public static final Type<ThrowVerticalGuillotineMessage> ID =
            new Type<>(UltramanMod.prefix("throw_vertical_guillotine"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowVerticalGuillotineMessage> CODEC =
            StreamCodec.unit(new ThrowVerticalGuillotineMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowVerticalGuillotineMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        // 只有变身状态才能使用
        if (!data.isTransformed()) {
            return;
        }

        // 只有类型名包含 "ace" 的奥特曼可以使用
        String ultramanType = data.getUltramanType();
        // This is a substring test, so any type string with "ace" anywhere in it passes.
        if (!ultramanType.contains("ace")) {
            return;
        }

        // 检查能量消耗
        final float VERTICAL_GUILLOTINE_COST = 75.0F;
        // The translatable message receives the cost cast to int, so the player sees 75.
        if (data.getCurrentEnergy() < VERTICAL_GUILLOTINE_COST) {
            player.sendSystemMessage(Component.translatable(
                    "message.ultraman_mod.energy.insufficient.vertical_guillotine",
                    (int) VERTICAL_GUILLOTINE_COST));
            return;
        }

        // 消耗能量
        data.consumeEnergy(VERTICAL_GUILLOTINE_COST);

        // 播放技能喊叫
        ModSounds.playCrySound(player, ultramanType);

        // 创建垂直断头台并在玩家前方发射（使用统一的发射位置计算工具）
        VerticalGuillotineProjectile guillotine = new VerticalGuillotineProjectile(player.level(), player);
        // Damage comes from a DebugConfig constant rather than a literal, unlike the spark's fixed
        // 35.
        guillotine.setDamage(DebugConfig.VERTICAL_GUILLOTINE_DAMAGE);

        // 计算发射位置
        double rightOffset, upOffset, forwardOffset;
        // As with the spark, full scale pushes the start point further right and forward, but this
        // skill uses its own values.
        if (data.isFullScale()) {
            // 原型臂甲：微调偏移（右-1.5，上-0.3，前+0.5）
            rightOffset = -1.5;
            upOffset = -0.3;
            forwardOffset = 0.5;
        } else {
            // 微缩臂甲：微调偏移（右-0.3，上+0.0，前+0.3）
            rightOffset = -0.3;
            upOffset = 0.0;
            forwardOffset = 0.3;
        }

        ProjectileOffsetUtil.ProjectileOffsetResult offset = ProjectileOffsetUtil.calculateOffsetPosition(
                player, rightOffset, upOffset, forwardOffset);

        // 下移碰撞箱的起始高度（原型臂甲 -1.5 格，微缩臂甲 -0.5 格）
        double collisionBoxOffset = data.isFullScale() ? -1.5 : -0.5;
        // Only the y coordinate is lowered. For example, a computed start at y=70.0 becomes 68.5
        // at full scale and 69.5 otherwise, while the direction stays unchanged.
        Vec3 adjustedPos = offset.startPosition().add(0, collisionBoxOffset, 0);
        guillotine.setPos(adjustedPos);
        guillotine.shoot(offset.shootDirection());

        // The launch sound that follows is louder at full scale (3.5) than otherwise (1.2), with
        // pitch 1.3.
        player.level().addFreshEntity(guillotine);

        // 播放发射音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
                data.isFullScale() ? 3.5F : 1.2F, 1.3F);
    }
}
