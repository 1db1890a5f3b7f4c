/*
 * Lets the rider in the first passenger slot of a SpacePendragonEntity fire a wind charge along
 * the rider's aim. The payload carries no data, so every input comes from the player's current
 * server state when handleServer runs.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SpacePendragonEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.windcharge.WindCharge;
import net.minecraft.world.phys.Vec3;

/**
 * 飞龙发射风弹消息
 * 客户端 → 服务端：驾驶飞龙的玩家发送此消息
 */
public record PendragonFireMessage() implements CustomPacketPayload {

    public static final Type<PendragonFireMessage> ID =
            new Type<>(UltramanMod.prefix("pendragon_fire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PendragonFireMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public PendragonFireMessage decode(RegistryFriendlyByteBuf buf) {
                    return new PendragonFireMessage();
                }

                // Nothing is written because the record has no fields; decode always builds a
                // fresh empty instance.
                @Override
                public void encode(RegistryFriendlyByteBuf buf, PendragonFireMessage msg) {
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(PendragonFireMessage msg, ServerPlayer player) {
        if (player == null) return;

        // 验证玩家正在驾驶飞龙
        if (!(player.getVehicle() instanceof SpacePendragonEntity pendragon)) return;
        // Only the first passenger counts as the pilot, so other riders of the same pendragon
        // cannot fire.
        if (pendragon.getPassengers().isEmpty() || pendragon.getPassengers().get(0) != player) return;

        // 获取准星方向
        Vec3 lookVec = player.getLookAngle();

        // 在飞龙前方生成风弹
        Vec3 spawnPos = pendragon.position().add(lookVec.scale(5)).add(0, 1.0, 0);

        // The charge starts 5 blocks along the unit look vector from the pendragon and 1 block
        // higher, e.g. pendragon at (10, 64, 10) looking along +Z gives (10, 65, 15); the player
        // is passed as owner.
        WindCharge windCharge = new WindCharge(player, player.level(), spawnPos.x, spawnPos.y, spawnPos.z);
        // Speed is twice the unit look vector, i.e. 2 blocks per tick in the aimed direction.
        windCharge.setDeltaMovement(lookVec.scale(2.0));

        player.level().addFreshEntity(windCharge);
    }
}
