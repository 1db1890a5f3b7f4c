/*
 * Lets a client ask the server for the full state of another player. handleServer looks the target
 * id up in the sender's own level. If the id is a server player, it reads that player's
 * UltramanEnergyData and replies only to the requester with a series of messages. The transform
 * state and energy are always sent. Glitter mode, stone mode, glitter energy, and the flight
 * animation and pose are sent only when their conditions hold. When the target is not a server
 * player in the sender's level, nothing is sent.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 请求变身状态同步消息 向服务器请求目标玩家的完整状态
 * <p>Client → Server</p>
 */
public record RequestTransformSyncMessage(int targetEntityId) implements CustomPacketPayload {
    public static final Type<RequestTransformSyncMessage> ID =
            new Type<>(UltramanMod.prefix("request_transform_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTransformSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public RequestTransformSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int targetEntityId = buf.readVarInt();
                    return new RequestTransformSyncMessage(targetEntityId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, RequestTransformSyncMessage value) {
                    buf.writeVarInt(value.targetEntityId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器端：处理变身状态同步请求 向请求者发送目标玩家的完整状态
     */
    public static void handleServer(RequestTransformSyncMessage msg, ServerPlayer sender) {
        // Only a null sender ends handling here; no client-side check is made.
        if (sender == null) return;

        Level level = sender.level();
        // The lookup uses the sender's level, so a target in another dimension resolves to null
        // and gets no reply.
        Entity targetEntity = level.getEntity(msg.targetEntityId);
        if (targetEntity instanceof ServerPlayer target) {
            // Every message below takes its values from this same data object, read during this
            // one call.
            UltramanEnergyData data = UltramanEnergyData.getData(target);

            // 检查目标玩家是否正在空中飞行
            boolean isFlying = FlightPoseMessage.isPlayerFlying(target);

            // 发送完整的变身状态
            TransformStateSyncMessage syncMessage = new TransformStateSyncMessage(
                    target.getId(),
                    data.isTransformed(),
                    data.isFullScale(),
                    data.getUltramanType(),
                    data.isTransformed() && isFlying  // 只有变身且飞行时才同步飞行状态
            );
            // Sent with sendToPlayer to the requester alone, so the target and other trackers
            // receive nothing. The flying flag sent is false unless the target is also
            // transformed.
            PacketDistributor.sendToPlayer(sender, syncMessage);

            // 发送能量状态
            EnergySyncMessage energyMessage =
                    new EnergySyncMessage(target.getId(), data.getCurrentEnergy());
            // Energy is sent whether or not the target is transformed.
            PacketDistributor.sendToPlayer(sender, energyMessage);

            // 同步闪光模式状态（如果目标正在使用闪光形态）
            if (data.isTransformed() && data.isInGlitterMode()) {
                // For example, a target that is transformed and in glitter mode yields this
                // message with true and its pre-glitter type, while an untransformed target in
                // glitter mode yields none.
                GlitterModeSyncMessage glitterModeMsg = new GlitterModeSyncMessage(
                        target.getId(),
                        true,
                        data.getPreGlitterType()
                );
                PacketDistributor.sendToPlayer(sender, glitterModeMsg);
            }

            // 同步石化模式状态（如果目标正在石化状态）
            if (data.isTransformed() && data.isStoneMode()) {
                // Passes true together with the stone-mode timer value read from the data at the
                // time of the request.
                StoneModeMessage stoneModeMsg = new StoneModeMessage(
                        target.getId(),
                        true,
                        data.getStoneModeTimer()
                );
                PacketDistributor.sendToPlayer(sender, stoneModeMsg);
            }

            // 同步闪光能量状态
            if (data.getGlitterEnergy() > 0) {
                // Glitter energy does not depend on the transform state but is sent only when
                // above zero, so a value of zero produces no message.
                GlitterEnergySyncMessage glitterEnergyMsg = new GlitterEnergySyncMessage(
                        target.getId(),
                        data.getGlitterEnergy()
                );
                PacketDistributor.sendToPlayer(sender, glitterEnergyMsg);
            }

            // 同步飞行动画和姿态状态（如果目标正在空中飞行）
            if (data.isTransformed() && isFlying) {
                // Flight is replayed as two START messages, animation first and then pose, under
                // the same transformed-and-flying condition used for the state flag above.
                FlightAnimationSyncMessage flightMsg = new FlightAnimationSyncMessage(
                        target.getId(),
                        FlightAnimationMessage.State.START
                );
                PacketDistributor.sendToPlayer(sender, flightMsg);

                FlightPoseSyncMessage poseMsg = new FlightPoseSyncMessage(
                        target.getId(),
                        FlightPoseMessage.Action.START
                );
                PacketDistributor.sendToPlayer(sender, poseMsg);
            }

            UltramanMod.LOGGER.debug(
                    "Sent full sync for {} to {} (transformed={}, flying={})",
                    target.getName().getString(),
                    sender.getName().getString(),
                    data.isTransformed(),
                    isFlying);
        }
    }
}
