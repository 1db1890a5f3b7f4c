/*
 * Carries a single on/off flag from client to server for the MAX galaxy effect. On receipt the
 * server wraps the flag and the sender's entity ID in a MaxGalaxyStateSyncMessage and sends it
 * both to players tracking the sender and to the sender. Only when the flag is true does it also
 * spawn a visual-only SummonRedOrbEntity above the sender. A false flag sends the sync but spawns
 * and removes nothing here.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SummonRedOrbEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * MAX 银河特效切换消息（客户端 -> 服务端）。
 * <p>
 * 服务端收到后将状态同步给追踪该玩家的客户端及其本人，
 * 开启时在玩家上方生成仅用于视觉效果的 SummonRedOrbEntity。
 */
public record MaxGalaxyToggleMessage(boolean active) implements CustomPacketPayload {

    public static final Type<MaxGalaxyToggleMessage> ID =
            new Type<>(UltramanMod.prefix("max_galaxy_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MaxGalaxyToggleMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public MaxGalaxyToggleMessage decode(RegistryFriendlyByteBuf buf) {
                    return new MaxGalaxyToggleMessage(buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MaxGalaxyToggleMessage value) {
                    buf.writeBoolean(value.active);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务端处理：广播状态并生成视觉效果实体。
     */
    public static void handleServer(MaxGalaxyToggleMessage msg, ServerPlayer sender) {
        if (sender == null) return;

        try {
            // 1. 广播给所有追踪该实体的客户端（含自己）
            MaxGalaxyStateSyncMessage syncMsg = new MaxGalaxyStateSyncMessage(sender.getId(), msg.active());
            PacketDistributor.sendToPlayersTrackingEntity(sender, syncMsg);
            // Players tracking the sender do not include the sender itself, so this second send is
            // what reaches the sender's own client.
            PacketDistributor.sendToPlayer(sender, syncMsg);

            // 2. 在玩家上方 20 格生成仅视觉模式的 SummonRedOrbEntity
            if (msg.active() && sender.level() instanceof ServerLevel serverLevel) {
                double spawnX = sender.getX();
                // Example: a player standing at Y 64 gets the orb at Y 84, directly above at the
                // same X and Z.
                double spawnY = sender.getY() + 20.0;
                double spawnZ = sender.getZ();

                // Each true message creates a new orb, so turning the effect on several times
                // spawns several orbs; nothing here removes them when the flag goes false.
                SummonRedOrbEntity orb = new SummonRedOrbEntity(
                        serverLevel, sender, null, spawnX, spawnY, spawnZ);
                orb.setVisualOnly(true);
                serverLevel.addFreshEntity(orb);
            }

        } catch (Throwable e) {
            // 静默忽略
        }
    }
}
