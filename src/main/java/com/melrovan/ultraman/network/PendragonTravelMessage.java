/*
 * Moves a player, and the SpacePendragonEntity or PlasmaType100Entity they ride, into the
 * overworld, the land of light or Mars on a client request. handleServer checks in order: a
 * vehicle or transformation, height above 200, a known target id, not already there, and that the
 * target level exists. With a vehicle, the player is dismounted and sent to y 300, the vehicle is
 * moved separately, and a deferred server task puts the player back on the vehicle's new copy. A
 * transformed player without one of these vehicles is only teleported.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.PlasmaType100Entity;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;

/**
 * 飞龙跨维度传送消息
 * 客户端 → 服务端：驾驶载具或已变身的玩家发送此消息
 */
public record PendragonTravelMessage(String targetDimensionId) implements CustomPacketPayload {

    public static final Type<PendragonTravelMessage> ID =
            new Type<>(UltramanMod.prefix("pendragon_travel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PendragonTravelMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public PendragonTravelMessage decode(RegistryFriendlyByteBuf buf) {
                    // The dimension id arrives as a plain string and is checked against a fixed
                    // list in handleServer.
                    return new PendragonTravelMessage(buf.readUtf());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PendragonTravelMessage msg) {
                    buf.writeUtf(msg.targetDimensionId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(PendragonTravelMessage msg, ServerPlayer player) {
        if (player == null) return;

        boolean drivingPendragon = player.getVehicle() instanceof SpacePendragonEntity;
        boolean drivingPlasmaType100 = player.getVehicle() instanceof PlasmaType100Entity;

        // 检查是否已变身（通过能量数据）
        boolean isTransformed = false;
        // If reading the energy data throws, the player is treated as not transformed and must
        // rely on a vehicle to pass the check below.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            isTransformed = data.isTransformed();
        } catch (Exception ignored) {
        }

        // 检查：必须变身 或 驾驶飞龙 或 驾驶 PlasmaType100
        if (!drivingPendragon && !drivingPlasmaType100 && !isTransformed) {
            // The true flag shows the message in the action bar rather than in chat.
            player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.need_condition"), true);
            return;
        }

        // 检查高度条件
        if (player.getY() <= 200) {
            // The height test is strict, so a player at exactly y 200 is refused.
            player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.need_height"), true);
            return;
        }

        // 获取目标维度
        ResourceKey<Level> targetKey;
        // Only these three ids map to a level; any other string ends the request silently, without
        // a message.
        if (msg.targetDimensionId.equals("minecraft:overworld")) {
            targetKey = Level.OVERWORLD;
        } else if (msg.targetDimensionId.equals("ultraman_mod:land_of_light")) {
            targetKey = ModDimensions.LAND_OF_LIGHT_LEVEL;
        } else if (msg.targetDimensionId.equals("ultraman_mod:mars")) {
            targetKey = ModDimensions.MARS_LEVEL;
        } else {
            return;
        }

        // 检查是否已经在目标维度
        if (player.level().dimension() == targetKey) {
            // Comparing level keys stops a jump into the dimension the player is already in.
            player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.same_dimension"), true);
            return;
        }

        ServerLevel targetLevel = player.server.getLevel(targetKey);
        // If the server has no level for the key, nothing has been changed yet, so returning here
        // leaves the player and vehicle where they were.
        if (targetLevel == null) return;

        // The instanceof repeats the check from above only to bind the pendragon variable.
        if (drivingPendragon && player.getVehicle() instanceof SpacePendragonEntity pendragon) {
            // 下飞龙
            player.stopRiding();

            // The player keeps x, z and facing but goes to y 300, while the pendragon is placed 10
            // blocks above its old spot, e.g. from y 250 it arrives at y 260.
            player.teleportTo(targetLevel, player.getX(), 300, player.getZ(), player.getYRot(), player.getXRot());

            // changeDimension returns the entity that now lives in the target level, which is a
            // different object from pendragon, so the remount below must use newPendragon.
            Entity newPendragon = pendragon.changeDimension(new DimensionTransition(
                    targetLevel,
                    pendragon.position().add(0, 10, 0),
                    pendragon.getDeltaMovement(),
                    pendragon.getYRot(),
                    pendragon.getXRot(),
                    DimensionTransition.DO_NOTHING));

            if (newPendragon instanceof SpacePendragonEntity) {
                // The remount is queued as a later server task rather than done now; it runs only
                // if player and vehicle ended up in the same level and are both alive, otherwise
                // the player stays dismounted at y 300.
                player.server.execute(() -> {
                    if (player.level() == newPendragon.level()
                            && newPendragon.isAlive() && player.isAlive()) {
                        // The player is moved onto the vehicle's position before startRiding,
                        // which matters because the two were placed at different heights.
                        player.teleportTo(newPendragon.getX(), newPendragon.getY(), newPendragon.getZ());
                        player.startRiding(newPendragon);
                    }
                });
            }
        } else if (drivingPlasmaType100 && player.getVehicle() instanceof PlasmaType100Entity plasma100) {
            // 下战机驾驶位
            player.stopRiding();

            player.teleportTo(targetLevel, player.getX(), 300, player.getZ(), player.getYRot(), player.getXRot());

            // Same sequence as the pendragon branch: dismount, player to y 300, vehicle to its old
            // position plus 10 in the target level.
            Entity newPlasma = plasma100.changeDimension(new DimensionTransition(
                    targetLevel,
                    plasma100.position().add(0, 10, 0),
                    plasma100.getDeltaMovement(),
                    plasma100.getYRot(),
                    plasma100.getXRot(),
                    DimensionTransition.DO_NOTHING));

            if (newPlasma instanceof PlasmaType100Entity) {
                // Deferred remount with the same same-level and alive checks as the pendragon
                // branch.
                player.server.execute(() -> {
                    if (player.level() == newPlasma.level()
                            && newPlasma.isAlive() && player.isAlive()) {
                        player.teleportTo(newPlasma.getX(), newPlasma.getY(), newPlasma.getZ());
                        player.startRiding(newPlasma);
                    }
                });
            }
        } else {
            // 变身状态：直接传送
            player.stopRiding();
            // Reached only by a transformed player not riding either vehicle type; stopRiding
            // drops any other mount, which stays in the old dimension.
            player.teleportTo(targetLevel, player.getX(), 300, player.getZ(), player.getYRot(), player.getXRot());
        }
    }
}
