/*
 * A server-to-client broadcast of whether a given player is in the body-defense pose. Each client
 * stores the flag per entity id in a static map, which isRemotePlayerDefending exposes. The client
 * then plays or stops the chest_defense animation on that player, unless it is the local player.
 * clearRemoteState removes an entry so that later queries report false.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * 身体防御动画同步消息
 * 服务端广播给追踪该玩家的客户端及其本人，以便显示其身体防御动作
 */
public record BodyDefenseAnimationSyncMessage(int playerId, boolean playing) implements CustomPacketPayload {

    public static final Type<BodyDefenseAnimationSyncMessage> ID = new Type<>(UltramanMod.prefix("body_defense_animation_sync"));

    /**
     * Writes the id as a fixed four-byte int and then the boolean, in the record's field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BodyDefenseAnimationSyncMessage> CODEC = StreamCodec.composite(
            StreamCodec.of((buf, value) -> buf.writeInt(value), buf -> buf.readInt()),
            BodyDefenseAnimationSyncMessage::playerId,
            StreamCodec.of((buf, value) -> buf.writeBoolean(value), buf -> buf.readBoolean()),
            BodyDefenseAnimationSyncMessage::playing,
            BodyDefenseAnimationSyncMessage::new
    );

    // 存储远程玩家的身体防御状态
    private static final Map<Integer, Boolean> REMOTE_ANIMATION_STATE = new ConcurrentHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(BodyDefenseAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no level the whole message is discarded, including the state record. Otherwise the
        // state is stored before the entity lookup, so it is kept even when the player is not
        // loaded yet or is the local player. Only the animation step depends on those two checks.
        if (mc.level == null) {
            return;
        }

        // 记录远程玩家的身体防御状态
        REMOTE_ANIMATION_STATE.put(msg.playerId, msg.playing);

        // 尝试获取目标玩家
        Player targetPlayer = (Player) mc.level.getEntity(msg.playerId);
        if (targetPlayer == null) {
            return;
        }

        // 跳过本地玩家自己的动画
        if (mc.player != null && targetPlayer.getId() == mc.player.getId()) {
            return;
        }

        // 播放或停止身体防御动画
        if (msg.playing) {
            // Starting plays the named chest_defense animation from first_animation; stopping goes
            // through stopAnimation.
            UltramanAnimationHelper.playNamed(targetPlayer,
                    "player_animations/first_animation", "chest_defense");
        } else {
            UltramanAnimationHelper.stopAnimation(targetPlayer, 5);
        }
    }

    /**
     * 检查远程玩家是否正在进行身体防御
     */
    public static boolean isRemotePlayerDefending(int playerId) {
        // An id that was never recorded, or has been cleared, reads as false.
        return REMOTE_ANIMATION_STATE.getOrDefault(playerId, false);
    }

    /**
     * 清理远程玩家的身体防御状态
     */
    public static void clearRemoteState(int playerId) {
        REMOTE_ANIMATION_STATE.remove(playerId);
    }
}
