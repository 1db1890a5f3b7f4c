/*
 * Client end of the Ultra Spark relay: the payload names an entity id, and the handler plays the
 * named Ultra Spark animation on that player's model.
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
 * <b>奥特光线动画同步消息 (S2C) / Ultra Spark animation sync (Server → Client)</b>
 * <p>
 * 服务器将玩家的奥特光线动画同步给当前客户端。
 */
public record UltraSparkAnimationSyncMessage(int playerId) implements CustomPacketPayload {

    public static final Type<UltraSparkAnimationSyncMessage> ID = new Type<>(UltramanMod.prefix("ultra_spark_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UltraSparkAnimationSyncMessage> CODEC = new StreamCodec<>() {
        @Override
        public UltraSparkAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
            // A fixed 4-byte int, which must match the writeInt in encode.
            int id = buf.readInt();
            return new UltraSparkAnimationSyncMessage(id);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, UltraSparkAnimationSyncMessage value) {
            buf.writeInt(value.playerId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 客户端处理奥特光线动画同步。
     */
    public static void handleClient(UltraSparkAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // getEntity returns null when the id is not loaded in this client's level.
        Player player = (Player) mc.level.getEntity(msg.playerId);
        // The local player is skipped, so the sender's own copy of the broadcast plays nothing
        // here and only other players' models animate.
        if (player != null && player != mc.player) {
            // 播放奥特光线动画
            UltramanAnimationHelper.playNamed(player, "jack_animation", "ultr_spark_up");
        }
    }
}
