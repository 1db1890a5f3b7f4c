/*
 * Sends Thunder Sprint state from the server to clients. Each packet names a player by entity id,
 * with an active flag, the remaining ticks and the cooldown ticks. On receipt, the client finds
 * that player in its loaded level. It plays the Tiga "thunder_sprint" animation when the sprint is
 * active with time left. If the packet concerns the local player, it also pushes the cooldown into
 * KeyInputHandler.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.KeyInputHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 雷鸣疾走同步消息（从服务端发送到客户端）
 * 包含动画播放和冷却信息
 */
public record ThunderSprintSyncMessage(
        int playerId,          // 玩家 ID
        boolean active,        // 是否激活
        int remainingTicks,    // 剩余时间
        int cooldownTicks      // 冷却时间（仅对施法者本人生效）
) implements CustomPacketPayload {

    public static final Type<ThunderSprintSyncMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "thunder_sprint_sync")
    );

    /**
     * Field order must match on both sides: a var-int id, a boolean, then two fixed 4-byte ints.
     */
    public static final StreamCodec<FriendlyByteBuf, ThunderSprintSyncMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.playerId);
                buf.writeBoolean(msg.active);
                buf.writeInt(msg.remainingTicks);
                buf.writeInt(msg.cooldownTicks);
            },
            buf -> new ThunderSprintSyncMessage(
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ThunderSprintSyncMessage message, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // With no client level loaded yet, the packet is dropped.
            if (mc.level == null) return;

            // The player may not be loaded on this client, for example when out of range, and then
            // nothing happens.
            Entity entity = mc.level.getEntity(message.playerId);
            if (!(entity instanceof Player player)) return;

            // A packet that is active but has 0 remaining ticks plays no animation.
            if (message.active && message.remainingTicks > 0) {
                // 播放技能动画
                try {
                    // Animation errors are caught and logged, so the cooldown update below still
                    // runs.
                    UltramanAnimationHelper.playNamed(player, "tiga_animation", "thunder_sprint");
                } catch (Throwable error) {
                    UltramanMod.LOGGER.error("Failed to play Thunder Sprint animation for player {}",
                            player.getName().getString(), error);
                }
            }

            // 更新本地冷却状态（仅自己）
            if (player == mc.player && message.cooldownTicks > 0) {
                // Only the local player's own packet touches the key-input cooldown, and a value
                // of 0 leaves the stored cooldown as it was.
                KeyInputHandler.setThunderSprintCooldown(message.cooldownTicks);
            }
        });
    }
}
