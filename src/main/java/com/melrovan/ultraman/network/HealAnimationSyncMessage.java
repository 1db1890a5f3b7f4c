/*
 * Plays or stops the heal animation on a given player for each receiving client. The handler first
 * records the phase in the armor renderer's remote heal state. It then picks an animation file
 * from the player's type and maps the phase to a clip: 1 starts it, 2 plays the on state, and
 * anything else stops it. Errors during playback are logged rather than thrown.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * 治愈动画同步消息
 * 广播给追踪该玩家的客户端及其本人，播放治愈动画
 */
public record HealAnimationSyncMessage(int entityId, int phase) implements CustomPacketPayload {

    public static final Type<HealAnimationSyncMessage> ID = new Type<>(UltramanMod.prefix("heal_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HealAnimationSyncMessage> CODEC = StreamCodec.of(
            HealAnimationSyncMessage::encode,
            HealAnimationSyncMessage::decode
    );

    /**
     * Entity id is read before phase, in the same order encode writes them.
     */
    private static HealAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        int phase = buf.readVarInt();
        return new HealAnimationSyncMessage(entityId, phase);
    }

    private static void encode(RegistryFriendlyByteBuf buf, HealAnimationSyncMessage msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeVarInt(msg.phase);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(HealAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(msg.entityId);
        // Non-player entities return here, before the renderer state is touched.
        if (!(entity instanceof Player player)) return;

        // The renderer state is updated before the animation attempt, so it still records the
        // phase if playback below fails.
        UltramanTrueArmorRenderer.updateRemoteHealPhase(msg.entityId, msg.phase);

        try {
            String animFile = getAnimationFile(player);
            // Example: phase 1 plays heal.start with a fade of 2, phase 2 plays heal.on directly,
            // and phase 0 or any other value stops with a fade of 5.
            if (msg.phase == 1) {
                UltramanAnimationHelper.playNamedWithFade(player, animFile, "heal.start", 2);
            } else if (msg.phase == 2) {
                UltramanAnimationHelper.playNamed(player, animFile, "heal.on");
            } else {
                UltramanAnimationHelper.stopAnimation(player, 5);
            }
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play remote heal animation", e);
        }
    }

    /**
     * Returns "tiga_animation" when the type string contains "tiga", for example a type such as
     * "tiga_sky". A null type, any other type, or an exception while reading the data falls back
     * to "pose_animation".
     */
    private static String getAnimationFile(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType != null && ultramanType.contains("tiga")) {
                return "tiga_animation";
            }
        } catch (Exception e) {
        }
        return "pose_animation";
    }
}
