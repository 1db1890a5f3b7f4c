/*
 * Plays the Tiga morphology effects for one player on the receiving client. The payload is a
 * single int entity id. handleClient resolves it to a loaded player. It then runs three separate
 * try blocks in order: a change sound chosen by the player's type string, a glow through
 * UltramanTrueArmorRenderer and the "tiga_morphology" animation. A failure in one block does not
 * stop the later ones.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public record TigaMorphologyAnimationSyncMessage(int playerId) implements CustomPacketPayload {
    public static final Type<TigaMorphologyAnimationSyncMessage> ID =
            new Type<>(UltramanMod.prefix("tiga_morphology_animation_sync"));

    /**
     * The id is sent as a fixed 4-byte int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TigaMorphologyAnimationSyncMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public TigaMorphologyAnimationSyncMessage decode(RegistryFriendlyByteBuf buf) {
                    int playerId = buf.readInt();
                    return new TigaMorphologyAnimationSyncMessage(playerId);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TigaMorphologyAnimationSyncMessage value) {
                    buf.writeInt(value.playerId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Called directly, so it must be invoked on the client thread.
     */
    public static void handleClient(TigaMorphologyAnimationSyncMessage msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // The id may point to a missing entity or one that is not a player, and either case ends
        // the handler.
        Player targetPlayer = mc.level.getEntity(msg.playerId()) instanceof Player player ? player : null;
        if (targetPlayer == null) {
            return;
        }

        // 播放变身音效
        try {
            // This reads the client's copy of the player's attachment, so the chosen sound depends
            // on what has been synced to this client.
            UltramanEnergyData data = UltramanEnergyData.getData(targetPlayer);
            String ultramanType = data.getUltramanType();

            // 赛文不播放变身音效
            boolean isSeven = ultramanType != null && ultramanType.contains("seven");
            if (!isSeven) {
                SoundEvent changeSound;
                if (ultramanType != null && ultramanType.contains("trigger")) {
                    changeSound = ModSounds.TRIGGERCHANGE.get();
                } else {
                    // 其他类型默认用迪迦变身音效
                    changeSound = ModSounds.TIGACHANGE.get();
                }

                // The sound is played only on this client, at the player's position, at volume 1.0
                // and pitch 1.0, with no distance delay.
                mc.level.playLocalSound(
                        targetPlayer.getX(), targetPlayer.getY(), targetPlayer.getZ(),
                        changeSound,
                        SoundSource.PLAYERS,
                        1.0F,
                        1.0F,
                        false
                );
            }
        } catch (Throwable ignored) {
            // 忽略音效播放失败，不影响动画
        }

        // 触发迪迦变身瞬间发光效果
        try {
            // The glow is keyed by entity id rather than by the player object.
            UltramanTrueArmorRenderer.triggerTigaMorphologyGlow(msg.playerId());
        } catch (Throwable ignored) {
            // 忽略错误，不影响其他功能
        }

        // 播放变身动画（仅本地显示）
        try {
            // Unlike the two blocks above, which swallow errors silently, a failure here is
            // logged.
            UltramanAnimationHelper.playDirect(targetPlayer, "tiga_morphology");
        } catch (Throwable t) {
            UltramanMod.LOGGER.error("Failed to play Tiga morphology animation", t);
        }
    }
}
