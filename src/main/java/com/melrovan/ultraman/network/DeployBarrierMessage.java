/*
 * Field-less client request asking the server to spawn a barrier in front of the sender.
 * handleServer requires a transformed player with at least 150 energy and deducts that cost. It
 * then plays the type's cry sound and builds an UltraBarrierEntity whose scale and spawn distance
 * follow the full-scale flag, before adding it to the sender's level. Afterwards it plays a sound
 * at the barrier and notifies SkillCopyManager. Encode writes nothing, and decode returns a new
 * instance.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * 部署奥特曼保护罩请求
 * 发送给服务器，验证并生成保护罩实体
 */
public record DeployBarrierMessage()
        implements CustomPacketPayload {
    public static final Type<DeployBarrierMessage> ID =
            new Type<>(UltramanMod.prefix("deploy_barrier"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeployBarrierMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, DeployBarrierMessage>() {
                @Override
                public DeployBarrierMessage decode(RegistryFriendlyByteBuf buf) {
                    return new DeployBarrierMessage();
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, DeployBarrierMessage msg) {
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器处理：验证能量并生成保护罩实体
     */
    public static void handleServer(final DeployBarrierMessage msg, final ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        // Untransformed players are ignored with no reply; only the energy check sends a message.
        if (energyData == null || !energyData.isTransformed()) return;

        // 检查能量消耗（保护罩消耗 150 能量）
        final float BARRIER_COST = 150.0f;
        // Energy is checked before it is consumed. A player with 149 energy gets the insufficient
        // message and loses nothing.
        if (energyData.getCurrentEnergy() < BARRIER_COST) {
            player.sendSystemMessage(
                Component.translatable("message.ultraman_mod.energy.insufficient.barrier")
            );
            return;
        }

        // 消耗能量
        energyData.consumeEnergy(BARRIER_COST);

        // 获取奥特曼类型
        String ultramanType = energyData.getUltramanType();

        // 播放技能语音
        ModSounds.playCrySound(player, ultramanType);

        // 计算保护罩缩放（全身态4倍，缩小态1倍）
        float barrierScale = energyData.isFullScale() ? 4.0f : 1.0f;

        // 计算生成位置（玩家前方）
        double spawnDistance = energyData.isFullScale() ? 12.0 : 3.0; // 缩小为1/4，召唤距离也会缩小
        // The spawn point starts at the feet, rises by half the eye height, then moves along the
        // look vector. A full-scale player looking level gets the barrier 12 blocks ahead at
        // mid-body height; otherwise it is 3 blocks ahead.
        Vec3 lookVec = player.getLookAngle();
        Vec3 spawnPos = player.position()
                .add(0, player.getEyeHeight() * 0.5, 0)
                .add(lookVec.scale(spawnDistance));

        // 计算保护罩血量
        float barrierHealth = calculateBarrierHealth(player, energyData);

        // 创建保护罩实体
        UltraBarrierEntity barrier = new UltraBarrierEntity(
                ModEntities.ULTRA_BARRIER.get(),
                player.level(),
                barrierHealth,
                barrierScale,
                ultramanType
        );

        barrier.setPos(spawnPos);
        // Passes the player's pitch and yaw so the barrier's orientation follows the player's view
        // at spawn.
        barrier.setRotation(player.getXRot(), player.getYRot());

        // 添加到世界
        player.level().addFreshEntity(barrier);

        // 播放生成音效
        player.level().playSound(
            null,
            spawnPos.x, spawnPos.y, spawnPos.z,
            ModSounds.ULTRA_SLASH_ON.get(),
            SoundSource.PLAYERS,
            1.0F, 1.2F
        );

        // 通知复制系统
        SkillCopyManager.notifySkillUsed(player);

        UltramanMod.LOGGER.debug("Player {} deployed Ultra Barrier (health: {})",
            player.getName().getString(), barrierHealth);
    }

    /**
     * 计算保护罩血量
     */
    private static float calculateBarrierHealth(ServerPlayer player, UltramanEnergyData data) {
        // 固定基础血量 1000
        float baseHealth = 1000.0f;
        // Every barrier gets this constant 1000 health, whatever the player or data.
        return baseHealth;
    }
}
