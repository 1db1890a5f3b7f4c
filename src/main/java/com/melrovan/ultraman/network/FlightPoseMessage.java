/*
 * A client-to-server flight pose change that also keeps the server's own record of which players
 * are flying. handleServer adds the sender's UUID to a concurrent set or removes it, depending on
 * the action, without any transformation check. It then relays the action with the sender's entity
 * id as a FlightPoseSyncMessage to tracking clients and to the sender. isPlayerFlying reads that
 * set, and clearPlayerFlying removes an entry.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public record FlightPoseMessage(Action action) implements CustomPacketPayload {

    public enum Action {
        START,
        STOP
    }

    // 服务器端维护正在飞行的玩家 UUID 集合，不依赖 entity.isFallFlying()
    private static final Set<UUID> SERVER_FLYING_PLAYERS = ConcurrentHashMap.newKeySet();

    /**
     * 判断指定玩家是否正在飞行
     */
    public static boolean isPlayerFlying(Player player) {
        return SERVER_FLYING_PLAYERS.contains(player.getUUID());
    }

    /**
     * 清理玩家飞行状态
     */
    public static void clearPlayerFlying(Player player) {
        // Besides a STOP message, this is the only removal from the set, so a UUID stays in it
        // until one of the two happens.
        SERVER_FLYING_PLAYERS.remove(player.getUUID());
    }

    public static final Type<FlightPoseMessage> ID = new Type<>(UltramanMod.prefix("flight_pose"));

    /**
     * The action is written with writeEnum and read with readEnum, so both sides must share the
     * same Action constants in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightPoseMessage> CODEC =
            StreamCodec.of(
                    (buf, message) -> buf.writeEnum(message.action),
                    buf -> new FlightPoseMessage(buf.readEnum(Action.class))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端处理：广播给追踪该玩家的客户端及发送者自己，同步飞行姿态。
     */
    public static void handleServer(FlightPoseMessage msg, ServerPlayer sender) {
        if (sender == null || sender.level().isClientSide()) {
            return;
        }

        // 按操作更新权威状态集合
        if (msg.action() == Action.START) {
            SERVER_FLYING_PLAYERS.add(sender.getUUID());
        } else {
            SERVER_FLYING_PLAYERS.remove(sender.getUUID());
        }

        FlightPoseSyncMessage syncMsg = new FlightPoseSyncMessage(sender.getId(), msg.action());
        PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);
        PacketDistributor.sendToPlayer(sender, syncMsg);
    }
}
