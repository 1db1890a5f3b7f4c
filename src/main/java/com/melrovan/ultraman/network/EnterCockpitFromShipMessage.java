/*
 * Handles an empty client request on the server that moves a player riding a SpacePendragonEntity
 * into that ship's bound cockpit. The payload carries no data, so everything comes from the
 * sender's current vehicle. handleServer dismounts the player, teleports them using the cockpit ID
 * and the ship's position, and then shows an action-bar confirmation.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.pendragon.dimension.PendragonCockpitTeleporter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * 客户端请求从星际炎龙传送到驾驶舱
 */
public record EnterCockpitFromShipMessage() implements CustomPacketPayload {
    public static final Type<EnterCockpitFromShipMessage> ID = new Type<>(UltramanMod.prefix("enter_cockpit_from_ship"));

    /**
     * The codec writes and reads zero bytes, so decode just builds a new empty record and the type
     * ID alone identifies the request.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnterCockpitFromShipMessage> CODEC =
        new StreamCodec<>() {
            @Override
            public EnterCockpitFromShipMessage decode(RegistryFriendlyByteBuf buf) {
                return new EnterCockpitFromShipMessage();
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, EnterCockpitFromShipMessage value) {
                // 空包，无需编码
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(EnterCockpitFromShipMessage msg, ServerPlayer player) {
        if (player == null) {
            return;
        }

        // 检查玩家是否骑乘星际炎龙
        if (player.getVehicle() instanceof SpacePendragonEntity pendragon) {
            // 获取绑定的 cockpitId
            UUID cockpitId = pendragon.getBoundCockpitId();
            // An unbound ship stops here before the dismount, so the player stays mounted and only
            // sees the not-bound hint.
            if (cockpitId == null) {
                player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.pendragon.not_bound"),
                    true);
                return;
            }
            
            // 下坐骑
            player.stopRiding();
            
            // 传送到驾驶舱
            Vec3 pendragonPos = pendragon.position();
            PendragonCockpitTeleporter.teleportToCockpit(player, cockpitId, pendragonPos);
            
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.cockpit.entered"),
                true);
        }
    }
}
