/*
 * Handles a throw request that carries no data. For a transformed player with enough energy, the
 * server charges energy, spawns a cutting wheel at an offset from the player, and notifies the
 * skill copy system. It then tells the thrower and tracking clients to stop the holding state, and
 * plays a slash sound. Energy is checked before any effect, so a refused request changes nothing.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.projectile.CuttingWheelProjectile;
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
 * 发射随身刃消息
 * 客户端发送到服务端，在服务端执行发射逻辑
 */
public record ThrowCuttingWheelMessage() implements CustomPacketPayload {
    public static final Type<ThrowCuttingWheelMessage> ID =
        new Type<>(UltramanMod.prefix("throw_cutting_wheel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ThrowCuttingWheelMessage> CODEC =
        StreamCodec.unit(new ThrowCuttingWheelMessage());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ThrowCuttingWheelMessage msg, ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();

        // 能量消耗（根据变身类型不同）
        float energyCost = ultramanType.contains("jack") ? 50.0f : 25.0f;
        if (data.getCurrentEnergy() < energyCost) return;

        data.consumeEnergy(energyCost);

        // 播放叫声音效
        ModSounds.playCrySound(player, ultramanType);

        // 发射随身刃
        CuttingWheelProjectile wheel = new CuttingWheelProjectile(player.level(), player);
        boolean isFromAce = data.getUltramanType().contains("ace");
        // A type containing "ace" selects the disc blade damage value.
        wheel.setDamage(isFromAce ? DebugConfig.ULTRA_DISC_BLADE_DAMAGE : DebugConfig.CUTTING_WHEEL_DAMAGE);

        // 根据变身状态调整位置
        double rightOffset, upOffset, forwardOffset;
        // Full scale uses larger offsets. They are passed as right, up and forward to
        // calculateOffsetPosition, which also supplies the shot direction.
        if (data.isFullScale()) {
            rightOffset = -1.5;
            upOffset = -0.3;
            forwardOffset = 0.5;
        } else {
            rightOffset = -0.3;
            upOffset = 0.0;
            forwardOffset = 0.3;
        }

        ProjectileOffsetUtil.ProjectileOffsetResult offset =
            ProjectileOffsetUtil.calculateOffsetPosition(player, rightOffset, upOffset, forwardOffset);

        wheel.setPos(offset.startPosition());
        wheel.shoot(offset.shootDirection());
        player.level().addFreshEntity(wheel);

        // 通知技能复制系统
        SkillCopyManager.notifySkillUsed(player);

        // 向自身及周围客户端同步结束持握状态
        SyncHandheldWheelMessage syncMsg = new SyncHandheldWheelMessage(player.getId(), false);
        // Pairs with SyncHandheldWheelMessage.handleClient, which calls stopHolding for this
        // player's id on each receiving client.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMsg);

        // 播放音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            ModSounds.ULTRA_SLASH_ON.get(), SoundSource.PLAYERS,
            data.isFullScale() ? 3.0F : 1.0F, 1.0F);
    }
}
