/*
 * Plays another player's bracelet on or off animation on this client. The message carries the
 * player's entity id and the flag. handleClient looks the entity up in the client level and,
 * unless it is missing or is the local player, plays "ultra_bracelet_on" or "ultra_bracelet_off"
 * from the "jack_animation" set.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * S2C消息：Ultra手环动画同步
 * <p>
 * 服务端收到客户端请求后广播到所有追踪的客户端，
 * 让其他玩家也能看到手环开关动画。
 * </p>
 */
public record UltraBraceletAnimationSyncMessage(int playerId, boolean isOn) implements CustomPacketPayload {

    public static final Type<UltraBraceletAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("ultra_bracelet_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraBraceletAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public UltraBraceletAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    // The id travels as a fixed four-byte int rather than a VarInt, so encode and
                    // decode must keep writeInt and readInt paired.
                    int id = buf.readInt();
                    boolean isOn = buf.readBoolean();
                    return new UltraBraceletAnimationSyncMessage(id, isOn);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, UltraBraceletAnimationSyncMessage value) {
                    buf.writeInt(value.playerId);
                    buf.writeBoolean(value.isOn);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理
     * 播放远端玩家的手环动画
     */
    public static void handleClient(final UltraBraceletAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // An id not present in this client level gives null, and the next check returns.
        Player player = (Player) mc.level.getEntity(msg.playerId);
        // The local player is compared by reference with mc.player, not by id.
        if (player == null || player == mc.player) return; // 跳过本地玩家

        String animationName = msg.isOn ? "ultra_bracelet_on" : "ultra_bracelet_off";
        UltramanAnimationHelper.playNamed(player, "jack_animation", animationName);
    }
}
